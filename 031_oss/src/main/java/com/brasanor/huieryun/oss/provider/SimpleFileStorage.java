/*
 * Talks to a file server over plain HTTP, using the endpoint from the registry given to init, so
 * init must run before any request. Each upload, delete, exists or download call builds its URL
 * with getUrl, opens its own HTTP client for that one request and closes it on exit. Uploads throw
 * a business exception on IO errors or a status of 300 or more. Delete, exists and download only
 * log IO errors.
 */
package com.brasanor.huieryun.oss.provider;

import com.brasanor.huieryun.oss.api.AbstractObjectStorageService;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class SimpleFileStorage extends AbstractObjectStorageService {

    private static final Logger logger = LoggerFactory.getLogger(SimpleFileStorage.class);

    @Override
    public void init(OssRegistryVo ossRegistryVo, ThreadPoolTaskExecutor threadPool) {
        // The thread pool is not kept; only the registry is stored, and every later request reads
        // its endpoint.
        this.ossRegistryVo = ossRegistryVo;
    }

    @Override
    public String put(String group, String key, byte[] bytes) {
        // Wraps the array in an in-memory stream so byte uploads take the same multipart path as
        // stream uploads.
        InputStream inputstream = new ByteArrayInputStream(bytes);
        return put(group, key, inputstream);
    }

    @Override
    public String put(String group, String key, InputStream inputstream) {
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        // Browser-compatible mode writes part headers as a browser form would; the single part is
        // named file and carries the key as its file name.
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entityBuilder.addBinaryBody("file", inputstream, ContentType.APPLICATION_OCTET_STREAM, key);
        HttpEntity entity = entityBuilder.build();

        HttpPost post = new HttpPost(getUrl("upload", group, key));
        post.setEntity(entity);

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpResponse response = httpClient.execute(post);
            logger.info("上传文件响应码：{}", response.getStatusLine());
            // The body is drained before the status check so the connection is released. A 2xx
            // reply passes, while a 404 or 500 becomes a BusinessRuntimeException carrying the
            // status line.
            EntityUtils.consume(response.getEntity());
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new BusinessRuntimeException("上传文件失败：" + response.getStatusLine());
            }
        } catch (IOException e) {
            throw new BusinessRuntimeException(e.getMessage(), e);
        }
        return null;
    }

    private String getUrl(String ops, String group, String key) {
        String paramGroup = "group=" + group;
        String paramKey = "key=" + key;
        // With endpoint E, ops upload, group a and key b.txt this gives
        // E/upload?group=a&key=b.txt, with group and key placed in the query exactly as passed.
        return ossRegistryVo.getEndpoint() + "/" + ops + "?" + paramGroup + "&" + paramKey;
    }

    @Override
    public void delete(String group, String key) {
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpDelete httpDelete = new HttpDelete(getUrl("delete", group, key));

            HttpResponse httpResponse = httpClient.execute(httpDelete);
            logger.info("删除文件响应码：{}", httpResponse.getStatusLine());
            // The status is logged but not checked, so the caller gets no sign that a delete
            // failed.
            EntityUtils.consume(httpResponse.getEntity());
        } catch (IOException e) {
            logger.error("删除失败！group={},key={}", group, key, e);
        }
    }

    @Override
    public boolean exists(String group, String key) {
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpGet httpGet = new HttpGet(getUrl("exists", group, key));

            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity responseEntity = httpResponse.getEntity();
            if (responseEntity == null) {
                return false;
            }

            String value = EntityUtils.toString(responseEntity);

            // Only a body starting with the text true counts as present. Other text, a missing
            // entity or an IO error all yield false.
            if (value == null || !value.startsWith("true")) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            logger.error("判断文件失败！group={},key={}", group, key, e);
        }
        return false;
    }

    public void download(String group, String key) {
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpGet httpGet = new HttpGet(getUrl("download", group, key));

            HttpResponse response = httpClient.execute(httpGet);
            logger.info("下载文件响应码：{}", response.getStatusLine());
            // The body is read and thrown away, so the download's status is only logged.
            EntityUtils.consume(response.getEntity());
        } catch (IOException e) {
            logger.error("判断文件失败！group={},key={}", group, key, e);
        }
    }

    @Override
    public OutputStream get(String filename) {
        return null;
    }

    @Override
    public String put(String group, String key, String fileUrl) {
        return null;
    }

    @Override
    public Map<String, String> createGetFileSignerHeader(String fileURI) {
        return null;
    }

    @Override
    public String getFileUrlWithQureyParamter(String fileURI, int expiresIn) {
        return null;
    }

    @Override
    public OutputStream get(String key, String bucketName) {
        // The bucket name is ignored, and the call goes to the one-argument get.
        return get(key);
    }

    @Override
    public Map<String, String> createPolicy(OssRegistryVo registryVo, String fileType) {
        throw new UnsupportedOperationException("暂不支持该方法！");
    }

    @Override
    public Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam) {
        throw new UnsupportedOperationException("暂不支持该方法！");
    }
}
