/*
 * Integration tests for the second storage provider built by the same factory: plain object
 * operations, a signed browser-upload policy that is then used for a real multipart POST,
 * role-based temporary credentials, and batch download that returns the listed objects as one zip.
 * registryVo gives the shared starting configuration, download fetches a URL and asserts a 200
 * status, and unzip turns a zip body into a map from entry name to text.
 */
package com.brasanor.huieryun.oss.provider.oss;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.api.ObjectStorageFactory;
import com.brasanor.huieryun.oss.provider.domain.BatchDownloadParam;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.AliFuncRegistryVo;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 阿里云OSS提供类：存储经stubs的上传前端到不校验签名的S3Proxy（127.0.0.1:9011 → 9001），
 * STS和函数计算经stubs的替身（.ci/services，名字由.ci/hosts解析）
 */
class AliyunObjectStorageTest {

    /**
     * Each call returns a new object, so the STS and batch tests can add fields without leaking
     * them into other tests.
     */
    static OssRegistryVo registryVo() {
        OssRegistryVo vo = new OssRegistryVo();
        vo.setOssType("AliyunOSS");
        vo.setEndpoint("http://127.0.0.1:9011");
        vo.setAccessKeyId("huieryun");
        vo.setAccessKeySecret("huieryun-secret");
        vo.setBucketName("huieryun-oss");
        vo.setDir("it/");
        vo.setAcl("public-read");
        return vo;
    }

    static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode(), url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies only the n bytes each read returned, until read reports the end of the
            // stream.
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

        // put returns the object's URL in path style: endpoint, then bucket, then the dir-prefixed
        // key.
        assertEquals("http://127.0.0.1:9011/huieryun-oss/it/a.txt", service.put(null, "a.txt", new ByteArrayInputStream(first)));
        service.put(null, "b.txt", second);

        assertArrayEquals(first, ((ByteArrayOutputStream) service.get("it/a.txt", null)).toByteArray());
        // get and delete take the full it/ key, but exists is called with the bare name here, and
        // the test expects it to resolve under the configured dir.
        assertTrue(service.exists(null, "b.txt"));
        assertArrayEquals(second, download(service.getFileUrlWithQureyParamter("it/b.txt", 1)));

        service.delete(null, "it/a.txt");
        service.delete(null, "it/b.txt");
        assertFalse(service.exists(null, "a.txt"));
        assertFalse(service.exists(null, "b.txt"));
    }

    @Test
    void policyIsSignedWithTheKeyAndLetsAFormUpload() throws Exception {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo());
        Map<String, String> fields = service.createPolicy(registryVo(), null);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("huieryun-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(fields.get("policy").getBytes(StandardCharsets.UTF_8))), fields.get("signature"));
        String policy = new String(Base64.getDecoder().decode(fields.get("policy")), StandardCharsets.UTF_8);
        // A JSON writer may escape slashes as \/, so they are unescaped before searching for the
        // starts-with condition that limits uploaded keys to the it/ prefix.
        assertTrue(policy.replace("\\/", "/").contains("[\"starts-with\",\"$key\",\"it/\"]"), policy);
        // expire is in epoch seconds; requiring more than 3500 seconds ahead means the policy must
        // stay valid for close to an hour.
        assertTrue(Long.parseLong(fields.get("expire")) > Instant.now().plusSeconds(3500).getEpochSecond());

        // The returned fields are renamed to the form field names the upload expects: accessid
        // becomes OSSAccessKeyId and signature becomes Signature. The key starts with the returned
        // dir, so it satisfies the policy's prefix condition.
        MultipartEntityBuilder form = MultipartEntityBuilder.create()
                .addTextBody("OSSAccessKeyId", fields.get("accessid")).addTextBody("policy", fields.get("policy"))
                .addTextBody("Signature", fields.get("signature")).addTextBody("key", fields.get("dir") + "form.txt")
                .addBinaryBody("file", "posted".getBytes(StandardCharsets.UTF_8));
        // Posting to host plus /bucket addresses the bucket in path style, the same form as the
        // URL returned by put.
        HttpPost post = new HttpPost(fields.get("host") + "/huieryun-oss");
        post.setEntity(form.build());
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
            // Integer division by 100 accepts any 2xx status; for example, 200 and 204 both give
            // 2.
            assertEquals(2, response.getStatusLine().getStatusCode() / 100);
        }
        // Reading the object back through the service proves that the form upload landed under
        // it/form.txt.
        assertArrayEquals("posted".getBytes(StandardCharsets.UTF_8), ((ByteArrayOutputStream) service.get("it/form.txt", null)).toByteArray());
        service.delete(null, "it/form.txt");
    }

    @Test
    void stsAssumesTheRoleForTheBucket() {
        OssRegistryVo vo = registryVo();
        // The role ARN and the sub-account keys are the inputs for assuming the role; the null
        // case below removes only the ARN.
        vo.setRoleArn("acs:ram::1234567890:role/oss-upload");
        vo.setSubAccessKeyId("huieryun-sub");
        vo.setSubAccessKeySecret("huieryun-sub-secret");
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(vo);

        Map<String, String> sts = service.createSts(vo, new TempSignCreateParam().setDurationSecond(1000L));
        // The temporary key id must carry the STS. prefix, and the map also names the bucket and
        // the dir the credentials cover.
        assertTrue(sts.get("accessKeyId").startsWith("STS."), sts.toString());
        assertFalse(sts.get("securityToken").isEmpty());
        assertEquals("huieryun-oss", sts.get("bucketName"));
        assertEquals("it/", sts.get("ossFile"));

        // STS拒绝（缺角色）时返回null，路由据此回答“授权错误”
        vo.setRoleArn(null);
        assertNull(service.createSts(vo, new TempSignCreateParam()));
    }

    @Test
    void batchDownloadZipsTheFilesThroughFunctionCompute() throws Exception {
        OssRegistryVo vo = registryVo();
        AliFuncRegistryVo func = new AliFuncRegistryVo();
        func.setRegionName("cn-hangzhou");
        func.setAccountId("1234567890");
        func.setAccessKey("huieryun");
        func.setAccessSecretKey("huieryun-secret");
        func.setServiceName("oss");
        func.setFunctionName("batch-zip");
        vo.setAliFuncRegistryVo(func);
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(vo);
        // The objects land under it/zip/ because put adds the dir prefix; the batch request lists
        // those full keys.
        service.put(null, "zip/one.txt", "one".getBytes(StandardCharsets.UTF_8));
        service.put(null, "zip/two.txt", "two".getBytes(StandardCharsets.UTF_8));

        BatchDownloadParam param = new BatchDownloadParam();
        param.setSourceFileUriList(Arrays.asList("it/zip/one.txt", "it/zip/two.txt"));
        // getBatchFileUri returns a URL to a zip, and its entries are named by full object key,
        // not by bare file name.
        Map<String, String> entries = unzip(download(service.getBatchFileUri(param)));
        assertEquals("one", entries.get("it/zip/one.txt"));
        assertEquals("two", entries.get("it/zip/two.txt"));

        // Giving a directory instead of a list must yield exactly the same entries.
        param.setSourceFileUriList(null);
        param.setSourceFileDir("it/zip/");
        assertEquals(entries, unzip(download(service.getBatchFileUri(param))));
    }

    /**
     * ZipInputStream.read stops at the end of the current entry, so each inner loop collects one
     * entry's bytes; a repeated entry name would overwrite the earlier text in the map.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                entries.put(entry.getName(), new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
