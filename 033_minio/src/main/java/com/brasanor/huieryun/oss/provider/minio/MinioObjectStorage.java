/*
 * Connects the shared object storage service to a MinIO server. init builds one MinioClient from
 * the registry settings and creates the configured bucket if it is missing. Every later call uses
 * that client and those settings, so init must run first. Deletes, reads, existence checks and
 * signing accept either a bare object name or a full URL, which getObjectName reduces to a key
 * under the configured dir. Signing produces browser POST form fields or presigned GET URLs that
 * expire after a number of hours. Failures are logged and become null, false or no effect rather
 * than exceptions, except for createSts.
 */
package com.brasanor.huieryun.oss.provider.minio;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.oss.api.AbstractObjectStorageService;
import com.brasanor.huieryun.oss.api.IObjectInputStreamProcessor;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.util.FileContentTypeUtil;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetPresignedObjectUrlArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PostPolicy;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.http.Method;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.StringUtils;

/**
 * minio 对象存储
 */
public class MinioObjectStorage extends AbstractObjectStorageService {

    /**
     * Static, so one logger is shared by all instances; getLogger hands it to the base class.
     */
    protected static final Logger logger = LoggerFactory.getLogger(MinioObjectStorage.class);

    /**
     * 斜杠
     */
    protected static final String BACKSLASH = "/";

    /**
     * <pre>
     * Minio Client
     * </pre>
     */
    protected MinioClient minioClient = null;

    /**
     * Stores the registry settings before anything else, because every other method reads the
     * default bucket, endpoint and dir from them.
     */
    @Override
    public void init(OssRegistryVo ossRegistryVo, ThreadPoolTaskExecutor threadPool) {
        this.threadPool = threadPool;
        this.ossRegistryVo = ossRegistryVo;
        minioClient = MinioClient.builder().endpoint(ossRegistryVo.getEndpoint())
                .credentials(ossRegistryVo.getAccessKeyId(), ossRegistryVo.getAccessKeySecret()).build();

        // Bucket creation failure is only logged, so init still completes and later calls fail one
        // by one instead.
        try {
            this.makeBucket(ossRegistryVo.getBucketName());
        } catch (Exception e) {
            logger.warn("makeBucket fail", e);
        }

    }

    @Override
    public String put(String bucketName, String objectName, InputStream inputstream) {
        // The stored key comes from the inherited getSaveFileUri, not from getObjectName as in the
        // read and delete paths.
        String fileURI = getSaveFileUri(objectName);
        if (StrUtil.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        String contentType = FileContentTypeUtil.getType(objectName);
        try {
            PutObjectArgs.Builder builder = PutObjectArgs.builder();
            // Content type is set only when FileContentTypeUtil recognises the name; otherwise the
            // client's default applies.
            if (contentType != null) {
                builder.contentType(contentType);
            }
            // Size -1 tells MinIO the length is unknown, so it streams the upload in parts of
            // MIN_MULTIPART_SIZE bytes.
            PutObjectArgs putObjectArgs = builder.bucket(bucketName).object(fileURI).stream(inputstream, -1, PutObjectArgs.MIN_MULTIPART_SIZE).build();
            minioClient.putObject(putObjectArgs);
            // Returns the public URL for the stored key, or null from the catch when any step
            // throws.
            return getUploadFileUrl(bucketName, fileURI);
        } catch (Exception e) {
            logger.warn("put fail", e);
            return null;
        }
    }

    @Override
    public void delete(String bucketName, String objectName) {
        if (StrUtil.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }

        try {
            // Errors from the server, including a missing object or bucket, are logged and
            // swallowed, so callers get no signal of failure.
            minioClient.removeObject(RemoveObjectArgs.builder().bucket(bucketName).object(this.getObjectName(objectName)).build());
        } catch (Exception e) {
            logger.warn("delete fail", e);
        }
    }

    @Override
    public boolean exists(String bucketName, String objectName) {
        if (StrUtil.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }

        try {
            // An object counts as existing when getObject returns without throwing; any exception,
            // a missing key included, yields false.
            return null != minioClient
                    .getObject(GetObjectArgs.builder().bucket(bucketName).object(this.getObjectName(objectName)).build());
        } catch (Exception e) {
            logger.warn("exists fail", e);
            return false;
        }
    }

    @Override
    public Map<String, String> createPolicy() {
        // All createPolicy overloads funnel into the two-argument form, filling in the instance
        // settings and a null fileType.
        return createPolicy(ossRegistryVo);
    }

    @Override
    public Map<String, String> createPolicy(String fileType) {
        return createPolicy(ossRegistryVo, fileType);
    }

    @Override
    public Map<String, String> createPolicy(OssRegistryVo ossRegistryVo) {
        return createPolicy(ossRegistryVo, null);
    }

    @Override
    public Map<String, String> createPolicy(OssRegistryVo ossRegistryVo, String fileType) {
        final String formAction;
        final Map<String, String> formData;
        try {
            // The policy expires expireHour hours from now; with expireHour 2 and a call at 10:00,
            // uploads are accepted until 12:00.
            PostPolicy policy =
                    new PostPolicy(ossRegistryVo.getBucketName(), ZonedDateTime.now().plusHours(ossRegistryVo.getExpireHour()));
            // 设置上传的路径
            if (StringUtils.hasText(ossRegistryVo.getDir())) {
                // A starts-with condition on key limits browser uploads to object names under the
                // configured dir.
                policy.addStartsWithCondition("key", ossRegistryVo.getDir());
            }
            if (org.apache.commons.lang3.StringUtils.isNotBlank(fileType)) {
                // With fileType "image/" the form only accepts Content-Type values beginning with
                // that prefix.
                policy.addStartsWithCondition("Content-Type", fileType);
            }
            policy.addEqualsCondition("acl", ossRegistryVo.getAcl());
            // The form posts to endpoint plus "/" plus bucket, so a client gets the target URL
            // together with the signed fields.
            formAction = ossRegistryVo.getEndpoint() + BACKSLASH + ossRegistryVo.getBucketName();
            formData = minioClient.getPresignedPostFormData(policy);
            formData.put("form-action", formAction);
            // The bucket field is removed because the bucket is already part of form-action.
            formData.remove("bucket");
        } catch (Exception e) {
            logger.error("creat poliy fail", e);
            return null;
        }
        return formData;
    }

    @Override
    public OutputStream get(String fileURI) {
        InputStream stream = null;
        // The whole object is buffered in memory, so large objects cost their full size in heap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            stream = minioClient
                    .getObject(GetObjectArgs.builder().bucket(ossRegistryVo.getBucketName()).object(this.getObjectName(fileURI)).build());
            byte[] buf = new byte[16384];
            int n;
            // read returns -1 at end of stream, ending the loop; each pass copies up to 16384
            // bytes.
            while ((n = stream.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            logger.error("get by fileURI={}", fileURI, e);
            return null;
        } finally {
            // Close errors are ignored, so a read that succeeded still returns its data.
            try {
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
        return out;
    }

    private String getObjectName(String fileURI) {
        String objectName = fileURI;

        // 去掉 endpoint
        if (objectName.startsWith(ossRegistryVo.getEndpoint())) {
            objectName = objectName.substring(ossRegistryVo.getEndpoint().length() + 1);
        }

        // 去掉 bucketName
        if (objectName.startsWith(ossRegistryVo.getBucketName())) {
            objectName = objectName.substring(ossRegistryVo.getBucketName().length() + 1);
        }

        // 去掉开头 /
        if (objectName.startsWith(BACKSLASH)) {
            objectName = objectName.substring(1);
        }

        // 前缀
        if (objectName.startsWith(ossRegistryVo.getDir())) {
            return objectName;
        }
        return ossRegistryVo.getDir() + objectName;
    }

    @Override
    public Map<String, String> createGetFileSignerHeader(String fileURI) {
        try {
            PostPolicy policy =
                    new PostPolicy(ossRegistryVo.getBucketName(), ZonedDateTime.now().plusHours(ossRegistryVo.getExpireHour()));
            // Unlike createPolicy, this signs form fields for exactly one key, the normalised name
            // of fileURI.
            policy.addEqualsCondition("key", this.getObjectName(fileURI));
            return minioClient.getPresignedPostFormData(policy);
        } catch (Exception e) {
            logger.error("create get file signerHeader fail", e);
        }
        return null;
    }

    @Override
    public String getFileUrlWithQureyParamter(String fileURI, int expiresIn) {
        try {
            String objectName = getObjectName(fileURI);
            GetPresignedObjectUrlArgs presignedObjectUrlArgs =
                    GetPresignedObjectUrlArgs.builder().method(Method.GET).bucket(ossRegistryVo.getBucketName()).object(objectName).expiry(expiresIn, TimeUnit.HOURS).build();
            return minioClient.getPresignedObjectUrl(presignedObjectUrlArgs);
        } catch (Exception e) {
            logger.error("get file url with qurey paramter fail", e);
            return null;
        }

    }

    @Override
    public OutputStream get(String objectName, String bucketName) {
        if (StrUtil.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        // Closing a ByteArrayOutputStream has no effect, so the buffer returned below still holds
        // the object bytes.
        OutputStream outputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            inputStream = minioClient
                    .getObject(GetObjectArgs.builder().bucket(bucketName).object(this.getObjectName(objectName)).build());
            IoUtil.copy(inputStream, outputStream);
        } catch (Exception e) {
            logger.error("get object fail", e);
            return null;
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return outputStream;
    }

    @Override
    public void get(String objectName, String bucketName, IObjectInputStreamProcessor processor) {
        if (StrUtil.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        InputStream inputStream = null;
        try {
            inputStream =
                    minioClient.getObject(GetObjectArgs.builder().bucket(bucketName).object(this.getObjectName(objectName)).build());
            // The stream is closed as soon as process returns, so the processor must finish
            // reading before then.
            processor.process(inputStream);
        } catch (Throwable e) {
            logger.error("get object fail", e);
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 创建存储Bucket
     * 
     * @param bucketName 存储bucket名称
     */
    private void makeBucket(String bucketName) throws Exception {
        // Check-then-create: the bucket is made only when the existence check says it is absent.
        boolean isExist =
                minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucketName).build());
        if (!isExist) {
            minioClient.makeBucket(MakeBucketArgs.builder().bucket(bucketName).build());
        }

    }

    /**
     * Null until init has built the client.
     */
    public MinioClient getMinioClient() {
        return minioClient;
    }

    @Override
    public Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam) {
        // Always throws, so this provider cannot issue temporary credentials.
        throw new UnsupportedOperationException("暂不支持该方法！");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
