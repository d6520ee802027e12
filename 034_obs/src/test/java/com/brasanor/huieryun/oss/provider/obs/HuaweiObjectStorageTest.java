/*
 * Integration tests that build an object storage service from a registry object through the
 * factory and check it end to end. The first test uploads, reads, checks existence, downloads
 * through a signed URL and deletes against a running storage endpoint. The other two check a
 * signed form policy and a temporary credential exchange. registryVo supplies the configuration
 * each test starts from, and download fetches a URL over HTTP and returns its body.
 */
package com.brasanor.huieryun.oss.provider.obs;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.api.ObjectStorageFactory;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 华为OBS提供类，经S3Proxy（.ci/services，127.0.0.1:9010）
 */
class HuaweiObjectStorageTest {

    /**
     * Builds a new object on every call, so a test can change a field such as the endpoint without
     * affecting other tests; ossType selects the provider the factory returns.
     */
    static OssRegistryVo registryVo() {
        OssRegistryVo vo = new OssRegistryVo();
        vo.setOssType("HuaweiOBS");
        vo.setEndpoint("http://127.0.0.1:9010");
        vo.setAccessKeyId("huieryun");
        vo.setAccessKeySecret("huieryun-secret");
        vo.setBucketName("huieryun-obs");
        vo.setDir("it/");
        vo.setAcl("public-read");
        return vo;
    }

    static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Asserts a 200 status before reading, so a rejected signed URL fails here with the URL in
        // the message instead of returning an error body.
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
    void putsReadsSignsAndDeletes() throws Exception {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo());
        byte[] first = "first file".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second file".getBytes(StandardCharsets.UTF_8);

        // Only the file name is passed, yet the reads below use it/a.txt, so the test expects put
        // to prefix the configured dir; both the stream and byte array overloads are exercised.
        service.put(null, "a.txt", new ByteArrayInputStream(first));
        service.put(null, "b.txt", second);

        assertArrayEquals(first, ((ByteArrayOutputStream) service.get("it/a.txt", null)).toByteArray());
        assertTrue(service.exists(null, "it/b.txt"));
        // The signed URL must be fetchable without credentials and return exactly the uploaded
        // bytes.
        assertArrayEquals(second, download(service.getFileUrlWithQureyParamter("it/b.txt", 1)));

        service.delete(null, "it/a.txt");
        service.delete(null, "it/b.txt");
        assertFalse(service.exists(null, "it/a.txt"));
    }

    @Test
    void policyIsSignedWithTheKey() throws Exception {
        OssRegistryVo vo = registryVo();
        vo.setEndpoint("https://obs.test");
        Map<String, String> fields = ObjectStorageFactory.createObjectStorage(vo).createPolicy(vo, "image/");
        assertEquals("https://obs.test", fields.get("form-action"));
        assertEquals("it/", fields.get("key"));
        assertEquals("huieryun", fields.get("AccessKeyId"));

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("huieryun-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The signature must be the Base64 HMAC-SHA1 of the Base64 policy text itself, not of the
        // decoded JSON, keyed with the access key secret.
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(fields.get("policy").getBytes(StandardCharsets.UTF_8))), fields.get("signature"));
        String policy = new String(Base64.getDecoder().decode(fields.get("policy")), StandardCharsets.UTF_8);
        // The decoded policy must carry the configured ACL and the content-type passed as
        // createPolicy's second argument.
        assertTrue(policy.contains("\"x-obs-acl\":\"public-read\"") && policy.contains("\"content-type\":\"image/\""), policy);
    }

    @Test
    void stsTradesTheTokenAtIam() {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo());
        Map<String, String> credential = service.createSts(registryVo(), new TempSignCreateParam().setToken("user-token").setDurationSecond(900L));
        assertFalse(credential.get("access").isEmpty());
        assertFalse(credential.get("securitytoken").isEmpty());
        Instant expires = Instant.parse(credential.get("expires_at"));
        // The expiry must fall between 800 and 1000 seconds from now, a 100 second margin either
        // side of the requested 900.
        assertTrue(expires.isAfter(Instant.now().plusSeconds(800)) && expires.isBefore(Instant.now().plusSeconds(1000)), expires.toString());

        // Without a token the exchange must fail with a RuntimeException.
        assertThrows(RuntimeException.class, () -> service.createSts(registryVo(), new TempSignCreateParam()));
    }
}
