/*
 * Runs the AmazonS3 provider against an S3-compatible server reached as s3.test:9002, with the
 * bucket addressed as a virtual host. One test covers put from a stream and from bytes, get,
 * exists, a signed download URL and delete. The other shows that the JDCloudS3 type yields the
 * same class and that its POST policy fields let a plain multipart form upload a file. Keys passed
 * to the service are bare names, and the provider adds the it/ dir.
 */
package com.brasanor.huieryun.oss.provider.aws;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.api.ObjectStorageFactory;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Amazon S3提供类（虚拟主机方式的桶），经S3Proxy（.ci/services，s3.test:9002，名字由.ci/hosts解析）
 */
class AmazonS3ObjectStorageTest {

    /**
     * Settings shared by both types, where only ossType differs. dir it/ is the prefix the
     * provider puts in front of keys.
     */
    static OssRegistryVo registryVo(String ossType) {
        OssRegistryVo vo = new OssRegistryVo();
        vo.setOssType(ossType);
        vo.setEndpoint("http://s3.test:9002");
        vo.setRegionName("us-east-1");
        vo.setAccessKeyId("huieryun");
        vo.setAccessKeySecret("huieryun-secret");
        vo.setBucketName("huieryun-aws");
        vo.setDir("it/");
        vo.setAcl("public-read");
        return vo;
    }

    /**
     * Fetches a URL with no credentials of its own and returns the body. The status is asserted
     * first, with the URL as the message, since getInputStream throws on error statuses.
     */
    static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode(), url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    void putsReadsSignsAndDeletesThroughVirtualHostBuckets() throws Exception {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo("AmazonS3"));
        byte[] first = "first file".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second file".getBytes(StandardCharsets.UTF_8);

        service.put(null, "a.txt", new ByteArrayInputStream(first));
        service.put(null, "b.txt", second);

        // get with a null second argument returns the content as a ByteArrayOutputStream, hence
        // the cast.
        assertArrayEquals(first, ((ByteArrayOutputStream) service.get("a.txt", null)).toByteArray());
        assertTrue(service.exists(null, "b.txt"));
        String url = service.getFileUrlWithQureyParamter("b.txt", 1);
        assertTrue(url.startsWith("http://huieryun-aws.s3.test:9002/it/b.txt?"), url);
        assertArrayEquals(second, download(url));

        service.delete(null, "a.txt");
        service.delete(null, "b.txt");
        assertFalse(service.exists(null, "a.txt"));
        assertFalse(service.exists(null, "b.txt"));
    }

    @Test
    void jdCloudTypeUsesTheSameProviderAndPolicyUploads() throws Exception {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo("JDCloudS3"));
        assertEquals(AmazonS3ObjectStorage.class, service.getClass());
        // The no-argument createPolicy returns the form fields plus form-action, the upload
        // target. That target is path style, even though signed URLs use the virtual host.
        Map<String, String> fields = service.createPolicy();
        String action = fields.remove("form-action");
        assertEquals("http://s3.test:9002/huieryun-aws", action);

        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        fields.forEach(form::addTextBody);
        // The raw form bypasses the provider, so the key must already include it/. The service
        // later reads the file back by the bare name form.txt.
        form.addTextBody("key", "it/form.txt").addTextBody("acl", "public-read")
                .addBinaryBody("file", "posted".getBytes(StandardCharsets.UTF_8));
        HttpPost post = new HttpPost(action);
        post.setEntity(form.build());
        // 204 is the S3 default answer to a successful form POST.
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
            assertEquals(204, response.getStatusLine().getStatusCode());
        }
        assertArrayEquals("posted".getBytes(StandardCharsets.UTF_8), ((ByteArrayOutputStream) service.get("form.txt", null)).toByteArray());
        service.delete(null, "form.txt");
    }
}
