/*
 * Stores and serves objects on a MinIO server through one MinioClient, which init creates along
 * with the configured bucket when that bucket does not yet exist. Almost every failure is logged
 * and turned into a null or false result instead of an exception, so callers must check return
 * values; createSts throws UnsupportedOperationException. The upload overloads converge on the
 * stream version, which buffers the whole input to learn its length and returns the object URL.
 * The creatPoliy overloads default missing arguments to the stored registry and a null content
 * type before building a browser POST policy, while getFileUrlWithQureyParamter presigns a GET
 * URL.
 */
package com.brasanor.huieryun.oss.provider;

import cn.hutool.core.io.IoUtil;

import com.brasanor.huieryun.oss.api.AbstractObjectStorageService;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import io.minio.MinioClient;
import io.minio.PostPolicy;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidArgumentException;
import io.minio.errors.InvalidBucketNameException;
import io.minio.errors.InvalidEndpointException;
import io.minio.errors.InvalidExpiresRangeException;
import io.minio.errors.InvalidPortException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.NoResponseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Minio对象存储服务
 */
public class MinioObjectStorage extends AbstractObjectStorageService {

    private static final Logger logger = LoggerFactory.getLogger(AliyunObjectStorage.class);

    private static final String BACKSLASH = "/";
    /**
     * Null until init constructs it. init swallows construction errors, so this field can stay
     * null after init.
     */
    private MinioClient minioClient = null;

    @Override
    public void init(OssRegistryVo ossRegistryVo) {
        this.ossRegistryVo = ossRegistryVo;
        // Errors from creating the client or the bucket are logged as warnings and never
        // propagate, so init returns normally even against an unreachable server.
        try {
            String endpoint = ossRegistryVo.getEndpoint();
            String accessKey = ossRegistryVo.getAccessKeyId();
            String secretKey = ossRegistryVo.getAccessKeySecret();
            this.minioClient = new MinioClient(endpoint, accessKey, secretKey);
            // 检查存储桶是否已经存在，不存在则创建
            this.makeBucket(ossRegistryVo.getBucketName());
        } catch (InvalidEndpointException e) {
            logger.warn("endPoint is not available", e);
        } catch (InvalidPortException e) {
            logger.warn("port is not available", e);
        } catch (Exception e) {
            logger.warn("init fail", e);
        }
    }

    @Override
    public String put(String bucketName, String objectName, InputStream inputstream) {
        try {
            // The whole stream is read into memory so that its exact size can be passed to
            // putObject.
            byte[] bytes = IoUtil.readBytes(inputstream);
            minioClient.putObject(bucketName, objectName, new ByteArrayInputStream(bytes), Long.valueOf(bytes.length), null, null, null);
            // On success the result is the object's URL as built by the client. Any failure is
            // logged and yields null.
            return minioClient.getObjectUrl(bucketName, objectName);
        } catch (Exception e) {
            logger.warn("put fail", e);
        }
        return null;
    }

    @Override
    public String put(String group, String key, String fileUrl) {
        // fileUrl is opened as a path on the local file system, and try-with-resources closes it
        // after the upload.
        try (InputStream in = IoUtil.toStream(new File(fileUrl))) {
            return this.put(group, key, in);
        } catch (IOException e) {
            logger.warn("put fail", e);
        }
        return null;
    }

    @Override
    public void delete(String group, String key) {
        try {
            // Failures, including a missing object or bucket, are only logged.
            minioClient.removeObject(group, key);
        } catch (Exception e) {
            logger.warn("delete fail", e);
        }
    }

    @Override
    public boolean exists(String group, String key) {
        try {
            // statObject throws when the object is absent, which this method reports as false. Any
            // other error, such as a lost connection, also yields false.
            minioClient.statObject(group, key);
            return true;
        } catch (Exception e) {
            logger.warn("exists fail", e);
        }
        return false;
    }

    /**
     * The shorter overloads chain down to the four-argument form, filling in the stored registry
     * and a null content type.
     */
    @Override
    public Map<String, String> creatPoliy() {
        return this.creatPoliy(this.ossRegistryVo);
    }

    @Override
    public Map<String, String> creatPoliy(String fileType) {
        return this.creatPoliy(this.ossRegistryVo, fileType);
    }

    @Override
    public Map<String, String> creatPoliy(OssRegistryVo ossRegistryVo) {
        return this.creatPoliy(ossRegistryVo, null);
    }

    @Override
    public Map<String, String> creatPoliy(OssRegistryVo ossRegistryVo, String fileType) {
        try {
            // The true flag lets the upload key be any name that starts with the configured dir
            // rather than exactly that dir. The policy expires expireHour hours after this call.
            PostPolicy policy = new PostPolicy(ossRegistryVo.getBucketName(), ossRegistryVo.getDir(), true, DateTime.now().plusHours(ossRegistryVo.getExpireHour()));
            if (StringUtils.isNotBlank(fileType)) policy.setContentType(fileType);
            String formAction = ossRegistryVo.getEndpoint() + BACKSLASH + ossRegistryVo.getBucketName();
            Map<String, String> formData = minioClient.presignedPostPolicy(policy);
            formData.put("form-action", formAction);
            // The bucket entry that the client returns is removed, leaving the bucket named only
            // in the form-action path.
            formData.remove("bucket");

            return  formData;
        } catch (Exception e) {
            logger.error("creat poliy fail", e);
        }
        return null;
    }

    @Override
    public OutputStream get(String fileURI) {
        InputStream stream = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            stream = minioClient.getObject(ossRegistryVo.getBucketName(), fileURI);
            // Uses a 16 KB buffer. read returns -1 at the end of the object, which stops the loop.
            byte[] buf = new byte[16384];
            int length;
            while ((length = stream.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, length);
            }
            return out;
        } catch (InvalidKeyException | InvalidBucketNameException | NoSuchAlgorithmException | InsufficientDataException
                | NoResponseException | ErrorResponseException | InternalException | InvalidArgumentException
                | InvalidResponseException | IOException | XmlPullParserException e) {
            // Only the listed checked exceptions are caught and turned into a null result. The
            // finally block closes the object stream in either case and ignores close errors.
            logger.error("get by fileURI={}", fileURI, e);
        } finally {
            try {
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    @Override
    public Map<String, String> createGetFileSignerHeader(String fileURI) {
        try {
            // Unlike creatPoliy, this policy pins the exact key fileURI and sets no content type.
            // The returned form fields allow a POST to that one object until expireHour hours from
            // now.
            PostPolicy policy = new PostPolicy(ossRegistryVo.getBucketName(), fileURI,
                    DateTime.now().plusHours(ossRegistryVo.getExpireHour()));
            return minioClient.presignedPostPolicy(policy);
        } catch (InvalidKeyException | InvalidArgumentException | InvalidBucketNameException | NoSuchAlgorithmException
                | InsufficientDataException | NoResponseException | ErrorResponseException | InternalException
                | InvalidResponseException | IOException | XmlPullParserException e) {
            logger.error("create get file signerHeader fail", e);
        }
        return null;
    }

    @Override
    public String getFileUrlWithQureyParamter(String fileURI, int expiresIn) {
        try {
            // expiresIn is in hours, so 24 gives 86400 seconds. An expiry the client rejects
            // raises InvalidExpiresRangeException, and the method then returns null.
            return minioClient.presignedGetObject(ossRegistryVo.getBucketName(), fileURI, expiresIn * 3600);
        } catch (InvalidKeyException | InvalidBucketNameException | NoSuchAlgorithmException | InsufficientDataException
                | NoResponseException | ErrorResponseException | InternalException | InvalidExpiresRangeException | InvalidResponseException
                | IOException | XmlPullParserException e) {
            logger.error("get file url with qurey paramter fail", e);
        }
        return null;
    }

    @Override
    public OutputStream get(String bucketName, String objectName) {
        OutputStream outputStream = new ByteArrayOutputStream();
        // The first argument is used as the bucket. try-with-resources closes the object stream,
        // and any failure yields null rather than a partly filled stream.
        try (InputStream inputStream = minioClient.getObject(bucketName, objectName)) {
            IoUtil.copy(inputStream, outputStream);
        } catch (Exception e) {
            logger.error("get object fail", e);
            return null;
        }
        return outputStream;
    }

    /**
     * Throws to init, which logs the failure. An existing bucket is left untouched.
     */
    private void makeBucket(String bucketName) throws Exception {
        // 检查存储桶是否已经存在
        boolean isExist = minioClient.bucketExists(bucketName);
        if (!isExist) {
            // 创建一个存储桶
            minioClient.makeBucket(bucketName);
        }
    }

    /**
     * Returns null before init, or when init could not build the client.
     */
    public MinioClient getMinioClient() {
        return minioClient;
    }

    @Override
    public String put(String group, String key, byte[] bytes) {
        // Wraps the bytes in a stream, which the stream overload then reads back into an array
        // before the upload.
        return this.put(group, key, new ByteArrayInputStream(bytes));
    }

    @Override
    public Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam) {
        throw new UnsupportedOperationException("暂不支持该方法！");
    }
}
