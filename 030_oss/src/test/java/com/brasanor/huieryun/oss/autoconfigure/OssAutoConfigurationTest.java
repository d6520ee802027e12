package com.brasanor.huieryun.oss.autoconfigure;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.provider.minio.MinioObjectStorage;
import com.brasanor.rest.RestResponse;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 自动配置（spring.factories）带来的上传授权与下载地址路由，MinIO经S3Proxy（.ci/services，127.0.0.1:9000）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "huieryun.ossregistryvo.ossType=MinIO",
        "huieryun.ossregistryvo.endpoint=http://127.0.0.1:9000",
        "huieryun.ossregistryvo.accessKeyId=huieryun",
        "huieryun.ossregistryvo.accessKeySecret=huieryun-secret",
        "huieryun.ossregistryvo.bucketName=huieryun-routes",
        "huieryun.ossregistryvo.dir=up/",
        "huieryun.ossregistryvo.acl=public-read",
        "huieryun.ossregistryvo.extProperty.pictures=huieryun-pictures",
        "spring.autoconfigure.exclude=com.brasanor.huieryun.lock.autoconfigure.LockAutoConfiguration"})
class OssAutoConfigurationTest {

    // Minimal boot class, so auto-configuration alone supplies both the storage bean and the
    // routes under test.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private IObjectStorageService objectStorageService;

    @Test
    void policyUploadsAndAuthorizedUrlDownloads() throws Exception {
        // The rest of the test assumes that ossType=MinIO in the properties produced the MinIO
        // provider.
        assertTrue(objectStorageService instanceof MinioObjectStorage);
        // fileType=text asks for a policy for text uploads. The type reference lets the data come
        // back as a string map.
        ResponseEntity<RestResponse<Map<String, String>>> policy = rest.exchange("/v1/huieryun/objectstorage/policy/app1/getpolicy?fileType=text",
                HttpMethod.GET, null, new ParameterizedTypeReference<RestResponse<Map<String, String>>>() {
                });
        Map<String, String> fields = policy.getBody().getData();
        // form-action is the upload URL, not a form field, so it is removed before the other
        // entries become text parts. For this config it is the endpoint plus the bucket, in path
        // style.
        String action = fields.remove("form-action");
        assertEquals("http://127.0.0.1:9000/huieryun-routes", action);

        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        fields.forEach(form::addTextBody);
        // The key carries the configured up/ dir, and Content-Type text/plain suits fileType=text.
        // The file part is added last because S3 form uploads ignore fields that come after it.
        form.addTextBody("key", "up/policy.txt").addTextBody("acl", "public-read").addTextBody("Content-Type", "text/plain")
                .addBinaryBody("file", "uploaded by form".getBytes(StandardCharsets.UTF_8));
        HttpPost post = new HttpPost(action);
        post.setEntity(form.build());
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
            // 204 with no body is the S3 default answer to a successful form POST.
            assertEquals(204, response.getStatusLine().getStatusCode());
        }

        // fileURI is /bucket/key, here /huieryun-routes/up/policy.txt. The returned URL is fetched
        // below with no credentials of its own.
        String url = rest.getForObject("/v1/huieryun/objectstorage/policy/app1/get-authorized-file-url?fileURI=/huieryun-routes/up/policy.txt",
                RestResponse.class).getData().toString();
        assertArrayEquals("uploaded by form".getBytes(StandardCharsets.UTF_8), rest.getForObject(java.net.URI.create(url), byte[].class));
        // Cleanup passes the bare name without up/, the same form the provider tests use for put
        // and get.
        objectStorageService.delete(null, "policy.txt");
    }

    @Test
    void bucketKeyPicksTheBucketOfExtProperty() {
        // pictures is an extProperty key, so the policy should name huieryun-pictures instead of
        // the default huieryun-routes.
        RestResponse<?> policy = rest.getForObject("/v1/huieryun/objectstorage/policy/app1/getpolicy?bucketKey=pictures", RestResponse.class);
        String encoded = ((Map<?, ?>) policy.getData()).get("policy").toString();
        // The policy field holds the policy JSON in Base64, so decoding it shows which bucket the
        // policy allows.
        String json = new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        assertTrue(json.contains("huieryun-pictures"), json);

        // 既不是配置的bucket也不在extProperty里的bucketKey不授权
        RestResponse<?> unknown = rest.getForObject("/v1/huieryun/objectstorage/policy/app1/getpolicy?bucketKey=huieryun-other", RestResponse.class);
        // The refusal is read from the body's resultCode, expected to be 10001, and not from an
        // exception.
        assertEquals("10001", unknown.getResultCode());
    }
}
