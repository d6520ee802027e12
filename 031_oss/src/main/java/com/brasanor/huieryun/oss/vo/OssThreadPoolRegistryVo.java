/*
 * Empty placeholder for thread-pool settings.
 */
package com.brasanor.huieryun.oss.vo;

import com.brasanor.vo.BaseVo;

/**
 * 对象存储服务线程池配置（各实现尚未使用线程池）
 */
public class OssThreadPoolRegistryVo extends BaseVo {
    private static final long serialVersionUID = 1L;
}
