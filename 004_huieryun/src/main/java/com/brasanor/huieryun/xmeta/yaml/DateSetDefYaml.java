package com.brasanor.huieryun.xmeta.yaml;

/**
 * 数据集定义
 */
public class DateSetDefYaml {
}
