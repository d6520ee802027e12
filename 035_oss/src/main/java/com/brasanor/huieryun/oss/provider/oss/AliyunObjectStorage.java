/*
 * Adapts an Alibaba Cloud OSS client to the storage-service abstraction. init builds one shared
 * client from the registry config, and put, delete, exists and the get overloads use it, falling
 * back to the configured bucket when no bucket is given. Reads either fetch a full URL over HTTP
 * or fetch an object by key, then buffer the bytes in memory or hand the open stream to a
 * processor. Upload authorization comes as a signed POST policy from a short-lived client, or as
 * STS temporary credentials scoped by a bucket-filled policy template; batch downloads are
 * delegated to a Function Compute function. init must run first, because ossClient stays null
 * until then.
 */
package com.brasanor.huieryun.oss.provider.oss;

import cn.hutool.core.util.StrUtil;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.utils.BinaryUtil;
import com.aliyun.oss.common.utils.IOUtils;
import com.aliyun.oss.common.utils.LogUtils;
import com.aliyun.oss.internal.OSSUtils;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.MatchMode;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.PolicyConditions;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.fc.client.FunctionComputeClient;
import com.aliyuncs.fc.model.HttpAuthType;
import com.aliyuncs.fc.model.HttpMethod;
import com.aliyuncs.fc.request.HttpInvokeFunctionRequest;
import com.aliyuncs.fc.response.InvokeFunctionResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.aliyuncs.sts.model.v20150401.AssumeRoleRequest;
import com.aliyuncs.sts.model.v20150401.AssumeRoleResponse;
import com.brasanor.huieryun.oss.api.AbstractObjectStorageService;
import com.brasanor.huieryun.oss.api.IObjectInputStreamProcessor;
import com.brasanor.huieryun.oss.enums.ObjectStorageType;
import com.brasanor.huieryun.oss.provider.domain.BatchDownloadParam;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.util.HttpUtils;
import com.brasanor.huieryun.oss.vo.AliFuncRegistryVo;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.util.JacksonUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.CollectionUtils;

public class AliyunObjectStorage extends AbstractObjectStorageService {
    private static final Logger logger = LoggerFactory.getLogger(AliyunObjectStorage.class);

    /**
     * Shared client created by init and reused by every instance method except createPolicy,
     * createSts and getBatchFileUri.
     */
    private OSS ossClient = null;
    private final String policy = "{\"Statement\": [{\"Action\": [\"oss:GetObject\",\"oss:PutObject\",\"oss:DeleteObject\",\"oss:ListParts\",\"oss:AbortMultipartUpload\",\"oss:ListObjects\" ],\"Effect\": \"Allow\",\"Resource\": [\"acs:oss:*:*:{{bucketName}}/*\", \"acs:oss:*:*:{{bucketName}}\"]}],\"Version\": \"1\"}";

    /**
     * 获取Aliyun的oss对象，将返回为OSSClient，该Client是继承自OSS，你可以强制类型转换
     */
    @Deprecated
    public OSSClient getOSSClient() {
        // Returns null before init has run.
        return (OSSClient) ossClient;
    }

    /**
     * 获取Aliyun的oss对象，将OSS父类返回
     *
     * @return OSS
     */
    public OSS getOssClient() {
        return ossClient;
    }

    @Override
    public void init(OssRegistryVo ossRegistryVo, ThreadPoolTaskExecutor threadPool) {
        this.ossRegistryVo = ossRegistryVo;
        String endpoint = ossRegistryVo.getEndpoint();
        if (StringUtils.isNotEmpty(ossRegistryVo.getBucketName())) {
            // Strips the bucket-name-plus-dot text from the endpoint so the client gets the bare
            // regional endpoint, e.g. "demo.oss-cn-hangzhou.aliyuncs.com" becomes
            // "oss-cn-hangzhou.aliyuncs.com"; replaceAll treats that text as a regular expression
            // and removes every match.
            endpoint = endpoint.replaceAll(ossRegistryVo.getBucketName() + ".", "" );
        }
        ossClient = new OSSClientBuilder().build(endpoint, ossRegistryVo.getAccessKeyId(),
                ossRegistryVo.getAccessKeySecret());
        // threadPool and ossRegistryVo are not declared here, so both are fields inherited from
        // AbstractObjectStorageService.
        this.threadPool = threadPool;
    }

    @Override
    public String put(String bucketName, String objectName, InputStream inputStream) {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        // The object name is mapped to its stored key by the inherited getSaveFileUri; exists
        // applies the same mapping, so a name given to put can be checked with exists.
        String fileUri = this.getSaveFileUri(objectName);
        ossClient.putObject(bucketName, fileUri, inputStream);
        // Returns the URL that the inherited getUploadFileUrl builds from the bucket and the
        // mapped key, not the raw object name.
        return this.getUploadFileUrl(bucketName, fileUri);
    }


    @Override
    public void delete(String bucketName, String objectName) {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        // objectName is passed as the key exactly as given, with no getSaveFileUri mapping.
        ossClient.deleteObject(bucketName, objectName);
    }


    @Override
    public boolean exists(String bucketName, String objectName) {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        return ossClient.doesObjectExist(bucketName, this.getSaveFileUri(objectName));
    }

    @Override
    public OutputStream get(String fileURI) {
        // The prefix test uses the CDN host when one is configured, otherwise the endpoint; a URI
        // that does not start with that prefix is read as a key in the configured bucket.
        String host = ossRegistryVo.getEndpoint();
        String cdnHost = ossRegistryVo.getCdnHost();
        if (StringUtils.isNotEmpty(cdnHost)) {
            host = cdnHost;
        }
        OutputStream outputStream = null;
        if (fileURI.startsWith(host)) {
            outputStream = this.getOutputStreamByUrl(fileURI);
        } else {
            outputStream = getOutputStreamByKey(fileURI);
        }
        return outputStream;
    }


    /**
     * Downloads a full URL over HTTP; any exception is logged and null is returned, and the
     * connection is disconnected in finally in either case.
     */
    private OutputStream getOutputStreamByUrl(String fileUrl) {
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            URL endpointUrl = new URL(fileUrl);
            connection = HttpUtils.createHttpConnection(endpointUrl, "GET", null);
            InputStream is = connection.getInputStream();
            // The whole body is copied into memory before finally disconnects, so the returned
            // stream stays usable after the connection is gone.
            outputStream = getByteArrayOutputStream(is);
        } catch (Exception e) {
            logger.error("error getOutputStreamByUrl : ", e);
            return outputStream;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return outputStream;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; a read error becomes a
     * ClientException, and the input is closed in every case, with close errors only logged.
     */
    private ByteArrayOutputStream getByteArrayOutputStream(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (IOException e) {
            logger.error("Unable to read filename: ", e);
            throw new ClientException("Unable to read filename", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                logger.warn("Unable to close InputStream :", e);
            }
        }
        return out;
    }


    private OutputStream getOutputStreamByKey(String key) {
        // This overload always reads from the configured bucket.
        OSSObject ossObject = ossClient.getObject(new GetObjectRequest(ossRegistryVo.getBucketName(), key));
        return getOutputStreamByKey(ossObject);

    }

    /**
     * Buffers an OSS object's content in 8192-byte chunks; closing a ByteArrayOutputStream has no
     * effect, so the returned stream still holds all bytes after finally closes it.
     */
    private OutputStream getOutputStreamByKey(OSSObject ossObject) {
        OutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = ossObject.getObjectContent().read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException ex) {
            LogUtils.logException("Cannot read object content stream: ", ex);
            // Read failures are rethrown as ClientException with the SDK's localized
            // "CannotReadContentStream" message.
            throw new ClientException(OSSUtils.OSS_RESOURCE_MANAGER.getString("CannotReadContentStream"), ex);
        } finally {
            IOUtils.safeClose(outputStream);
            IOUtils.safeClose(ossObject.getObjectContent());
        }
        return outputStream;
    }


    private OutputStream getOutputStreamByKey(String key, String bucketName) {
        // Only a null or empty bucket name falls back to the configured one; unlike put, a name of
        // spaces is passed through.
        if (StringUtils.isEmpty(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        OSSObject ossObject = ossClient.getObject(new GetObjectRequest(bucketName, key));
        return getOutputStreamByKey(ossObject);

    }


    @Override
    public Map<String, String> createGetFileSignerHeader(String fileURI) {
        // Always throws; signed headers are not offered for Aliyun.
        throw new UnsupportedOperationException("暂不支持该方法！");
    }

    /**
     * 获取带参数的文件路径
     *
     * @param expiresIn 有效时间单位小时
     */
    @Override
    public String getFileUrlWithQureyParamter(String fileURI, int expiresIn) {
        // Converts hours to milliseconds in long arithmetic, because the 3600L literal widens the
        // product, e.g. 24 hours gives 86,400,000 ms with no int overflow.
        Date expiration = new Date(System.currentTimeMillis() + expiresIn * 3600L * 1000L);
        // fileURI must be an object key in the configured bucket; the presigned URL allows GET
        // until the expiration.
        URL url = ossClient.generatePresignedUrl(ossRegistryVo.getBucketName(), fileURI, expiration);
        return url.toString();
    }

    /**
     * Builds a browser POST-upload policy from the registry passed in, not this instance's, using
     * a throwaway client that finally always shuts down.
     */
    @Override
    public Map<String, String> createPolicy(OssRegistryVo ossRegistryVo, String fileType) {
        String dir = ossRegistryVo.getDir();

        OSS client = new OSSClientBuilder().build(ossRegistryVo.getEndpoint(),
                ossRegistryVo.getAccessKeyId(), ossRegistryVo.getAccessKeySecret());
        ZonedDateTime expireTime = ZonedDateTime.now().plusHours(ossRegistryVo.getExpireHour());
        PolicyConditions policyConds = new PolicyConditions();
        // 1024 * 1024 * 1000 设置为1000MB
        policyConds.addConditionItem(PolicyConditions.COND_CONTENT_LENGTH_RANGE, 0, 1048576000);
        // Only keys beginning with dir are accepted, so uploads are confined to that directory
        // prefix.
        policyConds.addConditionItem(MatchMode.StartWith, PolicyConditions.COND_KEY, dir);
        try {
            String postPolicy = client.generatePostPolicy(Date.from(expireTime.toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant()), policyConds);
            byte[] binaryData = postPolicy.getBytes("utf-8");
            // The policy is Base64 of its UTF-8 bytes, while the signature is calculated over the
            // raw policy JSON.
            String encodedPolicy = BinaryUtil.toBase64String(binaryData);
            String postSignature = client.calculatePostSignature(postPolicy);

            Map<String, String> respMap = new LinkedHashMap<>();
            respMap.put("accessid", ossRegistryVo.getAccessKeyId());
            respMap.put("policy", encodedPolicy);
            respMap.put("signature", postSignature);
            respMap.put("dir", dir);
            respMap.put("host", ossRegistryVo.getEndpoint());
            // Expiry is given in epoch seconds by integer division, e.g. 5,000,999 ms becomes
            // 5000.
            respMap.put("expire", String.valueOf(expireTime.toInstant().toEpochMilli() / 1000));
            respMap.put("cdnHost", ossRegistryVo.getCdnHost());
            // extProperty is sent as JSON text, or as an empty string when absent.
            respMap.put("extProperty", ossRegistryVo.getExtProperty() == null ? "" :
                    JacksonUtil.toJson(ossRegistryVo.getExtProperty()));
            return respMap;
        } catch (UnsupportedEncodingException | ClientException e) {
            logger.error("Compute Signature Failure:", e);
            throw new RuntimeException("Compute Signature Failure:", e);
        } finally {
            client.shutdown();
        }
    }

    /**
     * 获取STS临时授权
     *
     * @param tempSignCreateParam tempSignCreateParam.getDurationSecond()有效时间，单位秒
     */
    @Override
    public Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam) {
        //构造default profile（参数留空，無需添加region ID）
        long durationSecond = tempSignCreateParam.getDurationSecond();
        // A zero or negative duration is replaced with 60 seconds.
        if (durationSecond <= 0) {
            durationSecond = 60;
        }
        // Registers the STS endpoint under the empty region id that getProfile below also uses, so
        // the client resolves STS through it.
        DefaultProfile.addEndpoint("", "Sts", "sts.aliyuncs.com");
        IClientProfile profile = DefaultProfile.getProfile("", registryVo.getSubAccessKeyId(), registryVo.getSubAccessKeySecret());
        DefaultAcsClient client = new DefaultAcsClient(profile);
        //构造请求，设置参数
        AssumeRoleRequest request = new AssumeRoleRequest();
        request.setSysMethod(MethodType.POST);
        request.setSysProtocol(ProtocolType.HTTPS);
        //指定角色Arn
        String roleArn = registryVo != null ? registryVo.getRoleArn() : null;
        // A missing roleArn for the ALIYUNOSS type is only logged; the request still goes out with
        // the blank value.
        if (ObjectStorageType.ALIYUNOSS.name().equals(registryVo.getOssType())
                && StringUtils.isBlank(roleArn)) {
            logger.error("无法读取stst 所需的角色信息 roleArn. 请确保配置已经配置了该内容.");
        }
        request.setRoleArn(roleArn);
        request.setRoleSessionName("external-username");
        // Fills the template with the registry's bucket, limiting the temporary credentials to
        // that bucket.
        String policyStr = policy.replace("{{bucketName}}", registryVo.getBucketName());
        request.setPolicy(policyStr);
        request.setDurationSeconds(durationSecond);
        AssumeRoleResponse response;
        try {
            response = client.getAcsResponse(request);
        } catch (com.aliyuncs.exceptions.ClientException e) {
            logger.error("授权错误,{} ", e.getMessage(), e);
            // On an STS client error, callers get null instead of a map.
            return null;
        }
        Map<String, String> respMap = new LinkedHashMap<>();
        respMap.put("accessKeyId", response.getCredentials().getAccessKeyId());
        respMap.put("accessKeySecret", response.getCredentials().getAccessKeySecret());
        respMap.put("securityToken", response.getCredentials().getSecurityToken());
        respMap.put("ossFile", registryVo.getDir());
        respMap.put("host", registryVo.getEndpoint());
        // host and endPoint carry the same endpoint value.
        respMap.put("endPoint", registryVo.getEndpoint());
        respMap.put("bucketName", registryVo.getBucketName());
        respMap.put("cdnHost", registryVo.getCdnHost());
        respMap.put("extProperty", registryVo.getExtProperty() == null ? "" :
                JacksonUtil.toJson(registryVo.getExtProperty()));
        return respMap;
    }

    @Override
    public OutputStream get(String key, String bucketName) {
        OutputStream outputStream = null;
        // Values that parse as http(s) URLs on an aliyuncs.com host are downloaded directly;
        // anything else is read as a key in the given bucket.
        if (isAliyunUrl(key)) {
            outputStream = this.getOutputStreamByUrl(key);
        } else {
            outputStream = getOutputStreamByKey(key, bucketName);
        }
        return outputStream;
    }

    /**
     * Streaming read: the processor gets the live stream and must consume it inside process,
     * because the connection or object content is closed as soon as process returns.
     */
    @Override
    public void get(String objectName, String bucketName, IObjectInputStreamProcessor processor) {
        if (StrUtil.isBlank(bucketName)) {
            bucketName = ossRegistryVo.getBucketName();
        }
        if (isAliyunUrl(objectName)) {
            // 通过请求路径获取
            HttpURLConnection connection = null;
            try {
                URL endpointUrl = new URL(objectName);
                connection = HttpUtils.createHttpConnection(endpointUrl, "GET", null);
                processor.process(connection.getInputStream());
            } catch (Throwable e) {
                logger.error("error getOutputStreamByUrl : ", e);
                throw new ClientException(OSSUtils.OSS_RESOURCE_MANAGER.getString("CannotReadContentStream"), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            // 通过objectName获取
            OSSObject ossObject = null;
            try {
                // The key is used as given, with no getSaveFileUri mapping.
                ossObject = ossClient.getObject(new GetObjectRequest(bucketName, objectName));
                processor.process(ossObject.getObjectContent());
            } catch (Throwable ex) {
                LogUtils.logException("Cannot read object content stream: ", ex);
                throw new ClientException(OSSUtils.OSS_RESOURCE_MANAGER.getString("CannotReadContentStream"), ex);
            } finally {
                if (ossObject != null) {
                    IOUtils.safeClose(ossObject.getObjectContent());
                }
            }
        }

    }

    private boolean isAliyunUrl(String value) {
        // A cheap substring test comes before URL parsing; a plain key such as
        // docs/aliyuncs.com.txt contains the substring but fails parsing and returns false.
        if (value.indexOf("aliyuncs.com") == -1) {
            return false;
        }
        try {
            URL url = new URL(value);
            String protocol = url.getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                return false;
            }
            String host = url.getHost().toLowerCase(Locale.ROOT);
            // The host must be exactly aliyuncs.com or end in .aliyuncs.com, so a host merely
            // containing that text elsewhere is rejected.
            return "aliyuncs.com".equals(host) || host.endsWith(".aliyuncs.com");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public String getBatchFileUri(BatchDownloadParam batchDownloadParam) {
        // 获取函数计算的配置信息
        AliFuncRegistryVo aliFuncRegistryVo = ossRegistryVo.getAliFuncRegistryVo();

        // 创建fcClient
        FunctionComputeClient fcClient = new FunctionComputeClient(aliFuncRegistryVo.getRegionName(),
                aliFuncRegistryVo.getAccountId(),
                aliFuncRegistryVo.getAccessKey(),
                aliFuncRegistryVo.getAccessSecretKey());

        // 创建触发请求
        HttpInvokeFunctionRequest request = new HttpInvokeFunctionRequest(aliFuncRegistryVo.getServiceName(),
                aliFuncRegistryVo.getFunctionName(),
                HttpAuthType.FUNCTION,
                HttpMethod.POST, null);

        // 封装参数
        Map<String, Object> params = new HashMap<>(16);
        // The function receives the endpoint and bucket of this instance's registry, plus either a
        // URI list or a directory.
        params.put("endpoint", ossRegistryVo.getEndpoint());
        params.put("bucketName", ossRegistryVo.getBucketName());

        // 如果传uri列表则按列表下载，否则传递目录
        List<String> sourceFileUriList = batchDownloadParam.getSourceFileUriList();
        // A non-empty URI list takes precedence, and the directory is sent only when the list is
        // null or empty.
        if (!CollectionUtils.isEmpty(sourceFileUriList)) {
            params.put("sourceFileUriList", sourceFileUriList.toArray());
        } else {
            params.put("sourceFileDir", batchDownloadParam.getSourceFileDir());
        }

        // 实例化jsonmaper对象, 转成json格式
        ObjectMapper objectMapper = new ObjectMapper();

        // 最终结果
        String batchFileUri = null;
        try {
            String payload = objectMapper.writeValueAsString(params);

            // Both the payload bytes and the decoded response use the platform default charset.
            request.setPayload(payload.getBytes());
            request.setHeader("Content-Type","application/json");
            InvokeFunctionResponse invokeResp = fcClient.invokeFunction(request);
            // The function's response body, as text, is returned as the batch file URI; any
            // failure is logged and leaves the result null.
            batchFileUri = new String(invokeResp.getContent());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return batchFileUri;
    }

    @Override
    public Logger getLogger() {
        // Exposes this class's logger to code typed against the abstract service.
        return logger;
    }

}
