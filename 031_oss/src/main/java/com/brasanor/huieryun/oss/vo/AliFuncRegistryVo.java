/*
 * Holds function-compute settings for batch download; generated equals and hashCode ignore BaseVo
 * fields.
 */
package com.brasanor.huieryun.oss.vo;

import com.brasanor.vo.BaseVo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 阿里云函数计算配置（批量下载）
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AliFuncRegistryVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    private String regionName;
    private String accountId;
    private String accessKey;
    private String accessSecretKey;
    private String serviceName;
    private String functionName;
}
