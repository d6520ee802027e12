/*
 * Adapts the MinIO-based storage to Amazon S3 by building a MinIO client that uses virtual-host
 * style addressing, and by adding a form upload URL to the policy data from the parent class. Call
 * init first, because it sets the client, thread pool and registry fields.
 */
package com.brasanor.huieryun.oss.provider.aws;

import com.brasanor.huieryun.oss.provider.minio.MinioObjectStorage;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import io.minio.MinioClient;

import java.util.Map;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class AmazonS3ObjectStorage extends MinioObjectStorage {

    public void init(OssRegistryVo ossRegistryVo, ThreadPoolTaskExecutor threadPool) {
        this.threadPool = threadPool;
        this.ossRegistryVo = ossRegistryVo;

        String endpoint = ossRegistryVo.getEndpoint();
        boolean customDomain = endpoint.startsWith("https://" + ossRegistryVo.getBucketName());
        if (customDomain){//endpoint 以桶名开头时去掉桶名前缀，由虚拟端点补回
            endpoint = endpoint.replaceAll("https://"+ossRegistryVo.getBucketName()+".", "https://");
        }

        this.minioClient = MinioClient.builder().endpoint(endpoint)
                .credentials(ossRegistryVo.getAccessKeyId(), ossRegistryVo.getAccessKeySecret()).region(ossRegistryVo.getRegionName()).build();

        this.minioClient.enableVirtualStyleEndpoint();// 启用虚拟端点 ： [bucketname].endpoint ， https://bucketname.s3.us-east-2.amazonaws.com

    }

    @Override
    public Map<String, String> createPolicy(OssRegistryVo ossRegistryVo, String fileType) {
        Map<String, String> formData = super.createPolicy(ossRegistryVo, fileType);
        // A null result from the parent is passed through without adding form-action.
        if (formData == null) return null;
        String formAction = getFormAction(ossRegistryVo);
        formData.put("form-action", formAction);
        return formData;
    }

    protected String getFormAction(OssRegistryVo ossRegistryVo) {
        String formAction = ossRegistryVo.getEndpoint();
        boolean customDomain = formAction.startsWith("https://" + ossRegistryVo.getBucketName());
        if (customDomain){
            return formAction;
        }
        formAction = formAction + "/" + ossRegistryVo.getBucketName();
        return formAction;
    }
}
