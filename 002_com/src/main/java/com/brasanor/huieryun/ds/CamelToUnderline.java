package com.brasanor.huieryun.ds;

/**
 * 驼峰、下划线转换
 *
 *
 */
@Deprecated
public class CamelToUnderline extends com.brasanor.eo.CamelToUnderline {
}
