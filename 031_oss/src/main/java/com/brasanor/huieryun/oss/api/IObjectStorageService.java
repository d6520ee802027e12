/*
 * Common contract for object storage providers: configure with init, then upload, download, check,
 * delete and sign objects.
 */
package com.brasanor.huieryun.oss.api;

import com.brasanor.huieryun.oss.provider.domain.BatchDownloadParam;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 对象存储服务，由ObjectStorageFactory按ossType创建
 */
public interface IObjectStorageService {

    /**
     * ObjectStorageFactory passes a null thread pool here.
     */
    void init(OssRegistryVo ossRegistryVo, ThreadPoolTaskExecutor threadPool);

    /**
     * 上传文件
     *
     * @return 文件访问地址（部分实现返回null）
     */
    String put(String bucketName, String objectName, InputStream inputstream);

    /**
     * The byte and path overloads are built on the stream put in AbstractObjectStorageService.
     */
    String put(String bucketName, String objectName, byte[] bytes);

    /**
     * 上传fileUrl所指的文件（http地址或本地路径）
     */
    String put(String bucketName, String objectName, String fileUrl);

    void delete(String bucketName, String objectName);

    boolean exists(String bucketName, String objectName);

    /**
     * Takes a full file URI, whereas the two-argument form takes the object name first and the
     * bucket second.
     */
    OutputStream get(String fileURI);

    OutputStream get(String objectName, String bucketName);

    /**
     * The base class fetches into memory with the two-argument get and passes the content to the
     * processor.
     */
    void get(String objectName, String bucketName, IObjectInputStreamProcessor processor);

    /**
     * 浏览器表单直传（POST）的授权字段
     */
    Map<String, String> createPolicy();

    Map<String, String> createPolicy(String fileType);

    Map<String, String> createPolicy(OssRegistryVo registryVo);

    Map<String, String> createPolicy(OssRegistryVo registryVo, String fileType);

    Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam);

    Map<String, String> createGetFileSignerHeader(String fileURI);

    /**
     * 带签名参数的下载地址
     *
     * @param expiresIn 有效时间，单位小时
     */
    String getFileUrlWithQureyParamter(String fileURI, int expiresIn);

    /**
     * The base class throws UnsupportedOperationException unless a provider overrides it.
     */
    String getBatchFileUri(BatchDownloadParam batchDownloadParam);

    Logger getLogger();
}
