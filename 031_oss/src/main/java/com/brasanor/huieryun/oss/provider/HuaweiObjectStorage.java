/*
 * Stores, deletes, checks and downloads objects in OBS buckets through an ObsClient, and hands out
 * signed GET headers or URLs, browser POST-upload form fields and temporary credentials. init must
 * run first: it keeps the registry settings and builds the shared client that the put, delete,
 * exists, keyed-get and GET-signing methods use. Those methods fall back to the registry's bucket
 * when no group is given. Downloads are buffered fully in memory, either by key through the client
 * or by a plain HTTP GET for full URLs. creatPoliy builds its own short-lived client from the
 * settings it is passed, and createSts calls the IAM token endpoint directly over HTTP.
 */
package com.brasanor.huieryun.oss.provider;

import com.alibaba.fastjson.JSON;
import com.aliyun.oss.common.utils.IOUtils;
import com.aliyun.oss.internal.OSSUtils;
import com.brasanor.huieryun.oss.api.AbstractObjectStorageService;
import com.brasanor.huieryun.oss.provider.amazonaws.util.HttpUtils;
import com.brasanor.huieryun.oss.provider.domain.HuaweiStsResponse;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.HttpMethodEnum;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PostSignatureRequest;
import com.obs.services.model.PostSignatureResponse;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HuaweiObjectStorage extends AbstractObjectStorageService {
    private static final Logger logger = LoggerFactory.getLogger(HuaweiObjectStorage.class);

    /**
     * Null until init runs, so init must come before any method that uses the client.
     */
    private ObsClient obsClient;

    @Override
    public String put(String group, String key, byte[] bytes) {
        // Wraps the array in a stream and reuses the stream-based put, so a blank group falls back
        // to the registry bucket here too.
        return this.put(group, key, new ByteArrayInputStream(bytes));
    }

    @Override
    public String put(String group, String key, InputStream inputstream) {
        // A null, empty or whitespace-only group means the default bucket from the registry
        // settings.
        if (StringUtils.isBlank(group)) {
            group = ossRegistryVo.getBucketName();
        }
        PutObjectResult result = obsClient.putObject(group, key, inputstream);
        // Returns the ETag that the service reports for the stored object, not the key or a URL.
        return result.getEtag();
    }

    @Override
    public String put(String group, String key, String fileUrl) {
        try {
            // The content is read from the URL through the stream-based put; an IOException while
            // opening it is logged and rethrown unchecked.
            InputStream inputStream = new URL(fileUrl).openStream();

            return this.put(group, key, inputStream);
        } catch (IOException e) {
            logger.error("Unable to read filename: ", e);
            throw new RuntimeException("Unable to read filename: " + e.getMessage());
        }
    }

    @Override
    public void delete(String group, String key) {
        if (StringUtils.isBlank(group)) {
            group = ossRegistryVo.getBucketName();
        }
        obsClient.deleteObject(group, key);
    }

    @Override
    public boolean exists(String group, String key) {
        if (StringUtils.isBlank(group)) {
            group = ossRegistryVo.getBucketName();
        }
        return obsClient.doesObjectExist(group, key);
    }

    /**
     * 文件下载接口
     *
     * @param fileURI 文件key或文件url（含 huaweicloud.com 时按url下载）
     */
    @Override
    public OutputStream get(String fileURI) {
        OutputStream outputStream = null;

        // A URI that contains the cloud domain is treated as a full URL and fetched over HTTP;
        // anything else is a key in the registry's default bucket, e.g. docs/a.pdf is read from
        // that bucket under that key.
        if (fileURI.indexOf("huaweicloud.com") != -1) {
            outputStream = this.getOutputStreamByUrl(fileURI);
        } else {
            outputStream = this.get(fileURI, ossRegistryVo.getBucketName());
        }

        return outputStream;
    }

    /**
     * Buffers the body of a plain GET made through HttpUtils; any exception is logged and yields
     * null instead of throwing, and the connection is disconnected whenever one was created.
     */
    private OutputStream getOutputStreamByUrl(String fileUrl) {
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            URL endpointUrl = new URL(fileUrl);
            connection = HttpUtils.createHttpConnection(endpointUrl, "GET", null);
            InputStream is = connection.getInputStream();
            outputStream = this.getByteArrayOutputStream(is);
        } catch (Exception e) {
            logger.error("error getOutputStreamByUrl : ", e);
        } finally {
            if (connection != null) connection.disconnect();
        }

        return outputStream;

    }

    /**
     * Copies the stream into memory in 1 KB chunks and closes the input in every case; a read
     * failure becomes an unchecked exception, while a close failure is only logged.
     */
    private ByteArrayOutputStream getByteArrayOutputStream(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int lenght = 0;
        try {
            while ((lenght = is.read(buffer)) != -1) {
                out.write(buffer, 0, lenght);
            }
            out.flush();
        } catch (IOException e) {
            logger.error("Unable to read filename: ", e);
            throw new RuntimeException("Unable to read filename", e);
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                logger.warn("Unable to close InputStream :", e);
            }
        }
        return out;
    }

    @Override
    public Map<String, String> createGetFileSignerHeader(String fileURI) {
        // Expiry is configured in hours and the signer takes seconds, so an expire hour of 2 gives
        // 7200 seconds; only the headers that the signed GET on this key in the default bucket
        // must carry are returned.
        TemporarySignatureRequest req = new TemporarySignatureRequest(HttpMethodEnum.GET, ossRegistryVo.getExpireHour() * 3600);
        req.setBucketName(ossRegistryVo.getBucketName());
        req.setObjectKey(fileURI);
        TemporarySignatureResponse res = obsClient.createTemporarySignature(req);
        return res.getActualSignedRequestHeaders();

    }

    @Override
    public String getFileUrlWithQureyParamter(String fileURI, int expiresIn) {
        // expiresIn counts hours, not seconds: a value of 1 signs the URL for 3600 seconds.
        TemporarySignatureRequest req = new TemporarySignatureRequest(HttpMethodEnum.GET, expiresIn * 3600);
        req.setBucketName(ossRegistryVo.getBucketName());
        req.setObjectKey(fileURI);
        TemporarySignatureResponse res = obsClient.createTemporarySignature(req);
        return res.getSignedUrl();
    }

    /**
     * 文件下载接口
     *
     * @param key        文件路径
     * @param bucketName 存储桶名称
     */
    @Override
    public OutputStream get(String key, String bucketName) {
        // The bucket is the second argument here, the reverse of put, delete and exists, and it is
        // not defaulted when blank.
        ObsObject obsObject = obsClient.getObject(bucketName, key);
        return getOutputStreamByKey(obsObject);
    }

    /**
     * Reads the object body into memory in 8 KB chunks; closing a ByteArrayOutputStream leaves its
     * bytes readable, and the object's content stream is closed whether or not the read succeeds.
     */
    private OutputStream getOutputStreamByKey(ObsObject ossObject) {
        OutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = ossObject.getObjectContent().read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
        } catch (IOException ex) {
            logger.error("Cannot read object content stream: ", ex);
            throw new RuntimeException(OSSUtils.OSS_RESOURCE_MANAGER.getString("CannotReadContentStream"), ex);
        } finally {
            IOUtils.safeClose(outputStream);
            IOUtils.safeClose(ossObject.getObjectContent());
        }
        return outputStream;
    }

    @Override
    public Map<String, String> creatPoliy(OssRegistryVo ossRegistryVo, String fileType) {

        // Built from the passed settings rather than the field set by init, and closed in the
        // finally block once the signature is made.
        ObsClient obsClient = new ObsClient(ossRegistryVo.getAccessKeyId(), ossRegistryVo.getAccessKeySecret(), ossRegistryVo.getEndpoint());

        PostSignatureRequest request = new PostSignatureRequest();

        Map<String, Object> formParams = new HashMap<>();

        formParams.put("x-obs-acl", ossRegistryVo.getAcl());
        // The same ACL and optional content type go into the signed form parameters and into the
        // returned fields, so the upload form sends the values the policy was signed with.
        if (StringUtils.isNoneBlank(fileType)) formParams.put("content-type", fileType);

        request.setFormParams(formParams);

        // Seconds derived from the configured hours, as for the GET signatures.
        request.setExpires(ossRegistryVo.getExpireHour() * 3600);

        Map<String, String> respMap = new LinkedHashMap<String, String>();
        String formAction = "https://" + ossRegistryVo.getBucketName() + "." + ossRegistryVo.getEndpoint();
        respMap.put("form-action", formAction);
        try {
            PostSignatureResponse response = obsClient.createPostSignature(request);

            respMap.put("x-obs-acl", ossRegistryVo.getAcl());
            if (StringUtils.isNoneBlank(fileType)) respMap.put("content-type", fileType);
            // The returned key is the configured directory string as it is; with no directory, no
            // key field is returned.
            if (StringUtils.isNoneBlank(ossRegistryVo.getDir())) {
                respMap.put("key", ossRegistryVo.getDir());
            }
            respMap.put("policy", response.getPolicy());
            // Only the access key ID goes into the map; the secret is used to build the client and
            // is not returned.
            respMap.put("AccessKeyId", ossRegistryVo.getAccessKeyId());
            respMap.put("signature", response.getSignature());
        } catch (ObsException e1) {
            logger.error("Compute Signature Failure:", e1);
            throw new RuntimeException("Compute Signature Failure:", e1);
        } finally {
            try {
                obsClient.close();
            } catch (IOException e) {
                // A close failure is logged at info level and does not change the returned map.
                logger.info("", e);
            }
        }

        return respMap;
    }

    @Override
    public void init(OssRegistryVo ossRegistryVo) {
        // Calling init again replaces both the settings and the shared client.
        this.ossRegistryVo = ossRegistryVo;
        this.obsClient = new ObsClient(ossRegistryVo.getAccessKeyId(), ossRegistryVo.getAccessKeySecret(), ossRegistryVo.getEndpoint());
    }

    /**
     * Request body template for token-based temporary credentials; createSts swaps {{token}} and
     * {{duration}} in by plain text replacement.
     */
    private static String STS_URL = "https://iam.myhuaweicloud.com/v3.0/OS-CREDENTIAL/securitytokens";
    private static String STS_REQ = "{\n" +
            "    \"auth\": {\n" +
            "        \"identity\": {\n" +
            "            \"methods\": [\n" +
            "                \"token\"\n" +
            "            ],\n" +
            "            \"token\": {\n" +
            "                \"id\": \"{{token}}\",\n" +
            "                \"duration-seconds\": {{duration}}\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "}";

    @Override
    public Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam) {
        final Long durationSecond;
        // A missing or non-positive duration falls back to 60 seconds, e.g. 0 becomes 60 while 900
        // stays 900.
        if (tempSignCreateParam != null && tempSignCreateParam.getDurationSecond() > 0) {
            durationSecond = tempSignCreateParam.getDurationSecond();
        } else {
            durationSecond = 60L;
        }
        String srcToken = tempSignCreateParam.getToken();
        if (StringUtils.isBlank(srcToken)) {
            throw new RuntimeException("tempSignCreateParam.token could not be blank");
        }
        // 转义 token，避免破坏 JSON 请求体
        String escapedToken = JSON.toJSONString(srcToken);
        // toJSONString yields a quoted JSON string, so cutting the first and last character leaves
        // only the escaped content for the template's own quotes, e.g. the token ab"c becomes
        // ab\"c.
        escapedToken = escapedToken.substring(1, escapedToken.length() - 1);
        String reqBody = STS_REQ.replace("{{token}}", escapedToken).replace("{{duration}}", durationSecond.toString());

        // A new HTTP client is made for each call; it and the response are closed quietly in the
        // finally block whatever the outcome.
        CloseableHttpClient client = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(STS_URL);
        StringEntity entity = null;
        try {
            // The StringEntity constructor declares a checked encoding exception, which is
            // rethrown unchecked.
            entity = new StringEntity(reqBody);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        httpPost.setEntity(entity);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");
        CloseableHttpResponse response = null;
        try {
            try {
                response = client.execute(httpPost);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Only status 200 is accepted; any other status, or a missing response or status line,
            // ends in the failure exception below, while a 200 with no body returns null.
            if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity respEntity = response.getEntity();
                if (respEntity != null) {
                    try {
                        String responseBody = EntityUtils.toString(respEntity);
                        // Returns the credential map from the parsed response as it is; its keys
                        // are those that HuaweiStsResponse exposes.
                        HuaweiStsResponse parse = JSON.parseObject(responseBody, HuaweiStsResponse.class);
                        return parse.getCredential();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                return null;
            }
            throw new RuntimeException("http req fail, url=" + STS_URL);
        } finally {
            HttpClientUtils.closeQuietly(response);
            HttpClientUtils.closeQuietly(client);
        }
    }

}
