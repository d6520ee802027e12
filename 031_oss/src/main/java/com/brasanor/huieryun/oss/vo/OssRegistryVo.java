/*
 * Holds object storage connection settings read by ObjectStorageFactory and the providers;
 * expireHour defaults to 1 hour, and equality ignores BaseVo fields.
 */
package com.brasanor.huieryun.oss.vo;

import com.brasanor.vo.BaseVo;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 对象存储服务的连接配置
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class OssRegistryVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    /** ObjectStorageType的名称，不区分大小写 */
    private String ossType;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    /** 上传目录（对象名前缀） */
    private String dir;
    private String acl;
    private String cdnHost;
    private String regionName;
    /** STS：角色及子账号 */
    private String roleArn;
    private String subAccessKeyId;
    private String subAccessKeySecret;
    /** 授权有效时间，单位小时 */
    private int expireHour = 1;
    /** 扩展属性，如bucketKey到桶名的映射 */
    private Map<String, Object> extProperty;
    /** 批量下载所用的函数计算配置 */
    private AliFuncRegistryVo aliFuncRegistryVo;
}
