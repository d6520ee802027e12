package com.brasanor.huieryun.oss.provider.minio;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.api.ObjectStorageFactory;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * MinIO提供类，经S3Proxy（.ci/services，127.0.0.1:9000）
 */
class MinioObjectStorageTest {

    /**
     * Path-style settings: endpoint plus bucket huieryun-minio, dir it/ and public-read objects.
     * Unlike the Amazon S3 settings, no region is set.
     */
    static OssRegistryVo registryVo() {
        OssRegistryVo vo = new OssRegistryVo();
        vo.setOssType("MinIO");
        vo.setEndpoint("http://127.0.0.1:9000");
        vo.setAccessKeyId("huieryun");
        vo.setAccessKeySecret("huieryun-secret");
        vo.setBucketName("huieryun-minio");
        vo.setDir("it/");
        vo.setAcl("public-read");
        return vo;
    }

    /**
     * Asserts 200 before reading, since getInputStream throws on error statuses and would hide the
     * URL in the failure.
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
    void putsReadsSignsAndDeletes(@TempDir Path tmp) throws Exception {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo());
        byte[] first = "first file".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second file".getBytes(StandardCharsets.UTF_8);
        // A real file on disk for the put overload that takes a location string.
        Path third = Files.write(tmp.resolve("c.txt"), "third file".getBytes(StandardCharsets.UTF_8));

        assertEquals("http://127.0.0.1:9000/huieryun-minio/it/a.txt", service.put(null, "a.txt", new ByteArrayInputStream(first)));
        service.put(null, "b.txt", second);
        // The third argument is a file: URI string, and the content read back below must equal the
        // file on disk.
        service.put(null, "c.txt", third.toUri().toString());

        assertArrayEquals(first, ((ByteArrayOutputStream) service.get("a.txt", null)).toByteArray());
        // The one-argument get takes the full key including it/, while get(key, null) takes the
        // bare name.
        assertArrayEquals(second, ((ByteArrayOutputStream) service.get("it/b.txt")).toByteArray());
        assertArrayEquals(Files.readAllBytes(third), ((ByteArrayOutputStream) service.get("c.txt", null)).toByteArray());
        assertTrue(service.exists(null, "a.txt"));
        // The signed URL is fetched with no credentials and must return the uploaded bytes.
        assertArrayEquals(second, download(service.getFileUrlWithQureyParamter("b.txt", 1)));

        // Each delete must make exists false straight away.
        for (String key : new String[]{"a.txt", "b.txt", "c.txt"}) {
            service.delete(null, key);
            assertFalse(service.exists(null, key));
        }
        // Once the object is deleted, get returns null and does not throw.
        assertNull(service.get("a.txt", null));
    }

    @Test
    void policyLetsABrowserFormUpload() throws Exception {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo());
        // createPolicy is given text/, and the form's Content-Type text/plain starts with it.
        Map<String, String> fields = service.createPolicy("text/");
        assertEquals("http://127.0.0.1:9000/huieryun-minio", fields.remove("form-action"));

        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        fields.forEach(form::addTextBody);
        // The key carries the it/ dir because the form goes straight to the storage, not through
        // the provider.
        form.addTextBody("key", "it/form.txt").addTextBody("acl", "public-read").addTextBody("Content-Type", "text/plain")
                .addBinaryBody("file", "posted".getBytes(StandardCharsets.UTF_8));
        HttpPost post = new HttpPost("http://127.0.0.1:9000/huieryun-minio");
        post.setEntity(form.build());
        // 204 means the storage accepted the form together with these policy fields.
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
            assertEquals(204, response.getStatusLine().getStatusCode());
        }
        // Reading back by the bare name form.txt finds it/form.txt, the key the form used.
        assertArrayEquals("posted".getBytes(StandardCharsets.UTF_8), ((ByteArrayOutputStream) service.get("form.txt", null)).toByteArray());
        service.delete(null, "form.txt");
    }
}
