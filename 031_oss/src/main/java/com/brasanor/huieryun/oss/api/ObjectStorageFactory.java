/*
 * Maps the configured storage type name to a provider class, loads it by reflection, and
 * initializes it with the given settings.
 */
package com.brasanor.huieryun.oss.api;

import com.brasanor.huieryun.oss.enums.ObjectStorageType;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import org.apache.commons.lang3.StringUtils;

/**
 * 按ossType创建对象存储服务（ossType不区分大小写，如MinIO、HuaweiOBS、AmazonS3）
 */
public class ObjectStorageFactory {

    public static IObjectStorageService createObjectStorage(OssRegistryVo registryVo) {
        // A null configuration or blank type fails before any class is loaded.
        if (registryVo == null || StringUtils.isBlank(registryVo.getOssType())) {
            throw new IllegalArgumentException("未指定ossType");
        }
        // Upper-casing makes the name case-insensitive ("MinIO" becomes MINIO); a name with no
        // constant makes valueOf throw IllegalArgumentException.
        ObjectStorageType type = ObjectStorageType.valueOf(registryVo.getOssType().toUpperCase());

        String className = null;
        switch (type) {
            case ALIYUNOSS:
                className = "com.brasanor.huieryun.oss.provider.oss.AliyunObjectStorage";
                break;
            case AMAZONS3:
            // Both S3-style types share one provider class.
            case JDCLOUDS3:
                className = "com.brasanor.huieryun.oss.provider.aws.AmazonS3ObjectStorage";
                break;
            case HUAWEIOBS:
                className = "com.brasanor.huieryun.oss.provider.obs.HuaweiObjectStorage";
                break;
            case MINIO:
                className = "com.brasanor.huieryun.oss.provider.minio.MinioObjectStorage";
                break;
            case LOCALFILESTORAGE:
                className = "com.brasanor.huieryun.oss.provider.LocalFileStorage";
                break;
            case SIMPLEFILESTORAGE:
                className = "com.brasanor.huieryun.oss.provider.SimpleFileStorage";
                break;
        }

        try {
            // Loading by name means a provider module is only needed at runtime for the type in
            // use; the class needs a public no-argument constructor.
            IObjectStorageService service = (IObjectStorageService) Class.forName(className).newInstance();
            // No thread pool is given, so providers created here get null.
            service.init(registryVo, null);
            return service;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new BusinessRuntimeException("无法实例化对象存储服务提供类：" + className, e);
        }
    }
}
