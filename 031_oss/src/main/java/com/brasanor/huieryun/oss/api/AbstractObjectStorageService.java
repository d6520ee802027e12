/*
 * Implements the provider-independent parts of object storage. The byte, path and callback
 * overloads are reduced to the provider's stream put and get methods, the policy overloads fall
 * back to the configured settings, and helpers build object names and public URLs from
 * ossRegistryVo. Subclasses must set ossRegistryVo before these helpers or the no-argument
 * createPolicy run.
 */
package com.brasanor.huieryun.oss.api;

import com.brasanor.huieryun.oss.provider.domain.BatchDownloadParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.StreamUtils;

/**
 * 对象存储服务的公共部分
 */
public abstract class AbstractObjectStorageService implements IObjectStorageService {

    /**
     * Shared configuration read by createPolicy and the name and URL helpers.
     */
    protected OssRegistryVo ossRegistryVo;

    protected ThreadPoolTaskExecutor threadPool;

    @Override
    public String put(String bucketName, String objectName, byte[] bytes) {
        // The whole array is wrapped in memory, so the stream's length is known up front.
        return put(bucketName, objectName, new ByteArrayInputStream(bytes));
    }

    @Override
    public String put(String bucketName, String objectName, String fileUrl) {
        // A value with "://" is opened as a URL, anything else as a local file; the stream is
        // closed either way and IO failures become BusinessRuntimeException.
        try (InputStream inputStream = fileUrl.contains("://") ? new URL(fileUrl).openStream() : new FileInputStream(fileUrl)) {
            // 读入内存，使各实现按available()取得完整长度
            return put(bucketName, objectName, StreamUtils.copyToByteArray(inputStream));
        } catch (IOException e) {
            throw new BusinessRuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void get(String objectName, String bucketName, IObjectInputStreamProcessor processor) {
        // A null result means nothing was fetched, and the processor is not called.
        OutputStream outputStream = get(objectName, bucketName);
        if (outputStream == null) {
            return;
        }
        try {
            // Requires the provider to return a ByteArrayOutputStream; the contents are copied
            // into a new input stream, and processor failures are wrapped.
            processor.process(new ByteArrayInputStream(((ByteArrayOutputStream) outputStream).toByteArray()));
        } catch (Exception e) {
            throw new BusinessRuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public Map<String, String> createPolicy() {
        // Each policy overload ends in createPolicy(registryVo, fileType), with the configured
        // settings and a null file type by default.
        return createPolicy(ossRegistryVo);
    }

    @Override
    public Map<String, String> createPolicy(String fileType) {
        return createPolicy(ossRegistryVo, fileType);
    }

    @Override
    public Map<String, String> createPolicy(OssRegistryVo registryVo) {
        return createPolicy(registryVo, null);
    }

    @Override
    public String getBatchFileUri(BatchDownloadParam batchDownloadParam) {
        // Providers that support batch download must override this.
        throw new UnsupportedOperationException("暂不支持该方法！");
    }

    @Override
    public Logger getLogger() {
        // Named after the runtime subclass, so log lines show the concrete provider.
        return LoggerFactory.getLogger(getClass());
    }

    /**
     * 保存的对象名：加上配置的目录前缀（已带前缀时不变）
     */
    protected String getSaveFileUri(String objectName) {
        String dir = ossRegistryVo.getDir();
        // With dir "img/", "a.png" becomes "img/a.png" and "img/a.png" is left as is; dir is
        // joined as given, with no slash added.
        if (StringUtils.isBlank(dir) || objectName.startsWith(dir)) {
            return objectName;
        }
        return dir + objectName;
    }

    /**
     * 上传后文件的访问地址：有cdnHost时用cdnHost，否则用endpoint；endpoint不含桶名时加上桶名
     */
    protected String getUploadFileUrl(String bucketName, String fileUri) {
        if (StringUtils.isNotBlank(ossRegistryVo.getCdnHost())) {
            // A trailing slash is dropped before joining: cdnHost "cdn/" and "img/a.png" give
            // "cdn/img/a.png".
            return StringUtils.removeEnd(ossRegistryVo.getCdnHost(), "/") + "/" + fileUri;
        }
        String endpoint = StringUtils.removeEnd(ossRegistryVo.getEndpoint(), "/");
        // Endpoint "host/" and bucket "b" give "host/b/img/a.png"; an endpoint already containing
        // "b." is kept as is.
        if (!endpoint.contains(bucketName + ".")) {
            endpoint = endpoint + "/" + bucketName;
        }
        return endpoint + "/" + fileUri;
    }
}
