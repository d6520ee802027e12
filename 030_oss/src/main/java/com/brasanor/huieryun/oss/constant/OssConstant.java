package com.brasanor.huieryun.oss.constant;

import com.brasanor.huieryun.oss.vo.OssRegistryVo;

/**
 * Mutable global state shared by all requests. registryVo stays null until OssAutoConfiguration is
 * constructed.
 */
public class OssConstant {
    /** 应用ID */
    public static String APP_ID = "appId";
    /** 应用目录 */
    public static String DIR = "dir";
    /**
     * 服务连接配置，for 动态切换服务配置
     * <p>
     * registryVo new OssProperties OR minioOssProperties OR huaweiOssProperties
     * OR awsOssProperties OR jdCloudOssProperties
     */
    public static OssRegistryVo registryVo = null;
}
