/*
 * Starts RootContextConfig's REST routes on a random port and calls them over HTTP through
 * TestRestTemplate. Aliyun OSS is the main provider and Huawei OBS is the alternate, chosen per
 * request by the ossType header. Before the context starts, settings are loaded into etcd under a
 * group unique to this run. The same group is passed to the application as a dynamic property, and
 * the settings point simple file storage at a temp directory the tests read directly. The tests
 * cover the config and STS routes, batch zipping, simple-storage upload, resize, exists and
 * delete, refusal of paths outside the storage root, and the SimpleFileStorage client over those
 * routes.
 */
package com.brasanor.huieryun.oss.rest;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.api.ObjectStorageFactory;
import com.brasanor.huieryun.oss.config.root.RootContextConfig;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.huieryun.registry.api.ConfigRegistration;
import com.brasanor.huieryun.registry.api.IRegistryService;
import com.brasanor.huieryun.registry.api.RegistryServiceFactory;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.rest.RestResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RootContextConfig带来的路由：设置由ConfigRegistration放入etcd（.ci/services，127.0.0.1:2379）；
 * 阿里云OSS为主配置（S3Proxy前端127.0.0.1:9011），华为OBS经请求头ossType切换；STS、IAM、函数计算经stubs的替身
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "huieryun.ossregistryvo.ossType=AliyunOSS",
        "huieryun.ossregistryvo.endpoint=http://127.0.0.1:9011",
        "huieryun.ossregistryvo.accessKeyId=huieryun",
        "huieryun.ossregistryvo.accessKeySecret=huieryun-secret",
        "huieryun.ossregistryvo.bucketName=huieryun-oss",
        "huieryun.ossregistryvo.dir=routes/",
        "huieryun.ossregistryvo.acl=private",
        "huieryun.ossregistryvo.roleArn=acs:ram::1234567890:role/oss-upload",
        "huieryun.ossregistryvo.subAccessKeyId=huieryun-sub",
        "huieryun.ossregistryvo.subAccessKeySecret=huieryun-sub-secret",
        "huieryun.ossregistryvo.aliFuncRegistryVo.regionName=cn-hangzhou",
        "huieryun.ossregistryvo.aliFuncRegistryVo.accountId=1234567890",
        "huieryun.ossregistryvo.aliFuncRegistryVo.accessKey=huieryun",
        "huieryun.ossregistryvo.aliFuncRegistryVo.accessSecretKey=huieryun-secret",
        "huieryun.ossregistryvo.aliFuncRegistryVo.serviceName=oss",
        "huieryun.ossregistryvo.aliFuncRegistryVo.functionName=batch-zip",
        "spring.autoconfigure.exclude=com.brasanor.huieryun.lock.autoconfigure.LockAutoConfiguration",
        "huieryun.obs.ossregistryvo.ossType=HuaweiOBS",
        "huieryun.obs.ossregistryvo.endpoint=http://127.0.0.1:9010",
        "huieryun.obs.ossregistryvo.accessKeyId=huieryun",
        "huieryun.obs.ossregistryvo.accessKeySecret=huieryun-secret",
        "huieryun.obs.ossregistryvo.bucketName=huieryun-obs"})
class ObjectStorageRoutesTest {

    // The nanoTime suffix gives each run its own etcd group, so settings from earlier runs cannot
    // be read.
    private static final String GROUP = "objectstorage-" + System.nanoTime();

    // The directory is static because the static @BeforeAll method needs it. All tests in the
    // class share it.
    @TempDir
    static Path fileHome;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(RootContextConfig.class)
    static class App {
    }

    @DynamicPropertySource
    static void registryGroup(DynamicPropertyRegistry registry) {
        // Passes the run's group to the application, so it reads the settings registered below.
        registry.add("brasanor.registry.group", () -> GROUP);
    }

    /** 配置中心的内容，如运维用ConfigRegistration从属性文件放入 */
    @BeforeAll
    static void registerSettings() throws Exception {
        // Plain properties text. The filehome entry points simple storage at the temp directory,
        // which the upload test then checks on disk.
        String settings = "huieryun.ossregistryvo.ossType=AliyunOSS\n"
                + "huieryun.ossregistryvo.endpoint=http://127.0.0.1:9011\n"
                + "huieryun.ossregistryvo.bucketName=huieryun-oss\n"
                + "huieryun.ossregistryvo.acl=private\n"
                + "huieryun.ossregistry.appId=app1\n"
                + "huieryun.ossregistry.dir=routes/\n"
                + "huieryun.objectstorage.simpleobjectstorage.filehome=" + fileHome + "\n";
        IRegistryService registry = RegistryServiceFactory.createRegistryService(IRegistryService.CONFIGSERVICE_ETCD,
                new String[]{"http://127.0.0.1:2379"}, GROUP);
        // This runs in @BeforeAll, before the Spring context is built for the test instance, so
        // the settings are already in etcd when the application reads them.
        new ConfigRegistration().registration(new ByteArrayInputStream(settings.getBytes(StandardCharsets.UTF_8)), GROUP, registry);
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private IObjectStorageService objectStorageService;

    @LocalServerPort
    private int port;

    // Builds headers that select the provider for a single request.
    private static HttpHeaders ossType(String type) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("ossType", type);
        return headers;
    }

    @Test
    void configAndStsRoutes() throws Exception {
        Map<?, ?> config = (Map<?, ?>) rest.getForObject("/v1/huieryun/objectstorage/config", RestResponse.class).getData();
        assertEquals("AliyunOSS", config.get("ossType"));
        assertEquals("private", config.get("acl"));

        Map<?, ?> aliyun = (Map<?, ?>) rest.exchange("/v1/huieryun/objectstorage/policy/app1/sts", HttpMethod.GET,
                new HttpEntity<>(ossType("AliyunOSS")), RestResponse.class).getBody().getData();
        // The map is passed as the failure message, so a wrong reply is printed in full.
        assertTrue(aliyun.get("accessKeyId").toString().startsWith("STS."), aliyun.toString());
        assertEquals("huieryun-oss", aliyun.get("bucketName"));

        Map<String, Object> body = new HashMap<>();
        body.put("token", "huawei-user-token");
        body.put("durationSecond", 900);
        // Huawei STS takes a POST body with a user token and a duration of 900 seconds.
        Map<?, ?> huawei = (Map<?, ?>) rest.exchange("/v1/huieryun/objectstorage/policy/sts", HttpMethod.POST,
                new HttpEntity<>(body, ossType("HuaweiOBS")), RestResponse.class).getBody().getData();
        assertFalse(huawei.get("securitytoken").toString().isEmpty(), huawei.toString());
        // each call releases its connection to IAM
        long openFiles = Files.list(Paths.get("/proc/self/fd")).count();
        for (int i = 0; i < 20; i++) {
            rest.exchange("/v1/huieryun/objectstorage/policy/sts", HttpMethod.POST, new HttpEntity<>(body, ossType("HuaweiOBS")), String.class);
        }
        assertTrue(Files.list(Paths.get("/proc/self/fd")).count() < openFiles + 10);

        // 无token时华为IAM不可用：路由不捕获异常
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, rest.exchange("/v1/huieryun/objectstorage/policy/sts", HttpMethod.POST,
                new HttpEntity<>(new HashMap<>(), ossType("HuaweiOBS")), String.class).getStatusCode());
        // 切回主配置
        rest.exchange("/v1/huieryun/objectstorage/policy/app1/sts", HttpMethod.GET, new HttpEntity<>(ossType("AliyunOSS")), String.class);
    }

    @Test
    void batchRouteZipsTheFiles() throws Exception {
        objectStorageService.put(null, "one.txt", "one".getBytes(StandardCharsets.UTF_8));
        objectStorageService.put(null, "two.txt", "two".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> body = new HashMap<>();
        body.put("sourceFileUriList", Arrays.asList("routes/one.txt", "routes/two.txt"));
        // The route returns a URI rather than the archive. The archive is fetched from that URI as
        // bytes.
        String uri = rest.postForObject("/v1/huieryun/objectstorage/batch/uri", body, RestResponse.class).getData().toString();

        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(rest.getForObject(java.net.URI.create(uri), byte[].class)))) {
            // Each entry is read in 256-byte chunks until read stops returning a positive count,
            // then stored under its entry name.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                for (int n; (n = zip.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                entries.put(entry.getName(), new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        assertEquals("one", entries.get("routes/one.txt"));
        assertEquals("two", entries.get("routes/two.txt"));
    }

    @Test
    void simpleStorageRoutesUploadResizeAndDelete() throws Exception {
        // A 256x200 image, so the resize to 128x100 below is a visible change in both dimensions.
        BufferedImage image = new BufferedImage(256, 200, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("group", "pics");
        form.add("key", "logo.png");
        // The filename override makes the multipart form send this part as a file. A plain
        // ByteArrayResource has no filename and would be sent as an ordinary field.
        form.add("file", new ByteArrayResource(png.toByteArray()) {
            @Override
            public String getFilename() {
                return "logo.png";
            }
        });
        // A result code of "0" marks a successful upload.
        assertEquals("0", rest.postForObject("/v1/simplestorage/files/upload", form, RestResponse.class).getResultCode());
        // The upload is stored byte for byte at filehome/group/key.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(fileHome.resolve("pics/logo.png")));

        assertArrayEquals(png.toByteArray(), rest.getForObject("/v1/simplestorage/files/download?group=pics&key=logo.png", byte[].class));
        BufferedImage small = ImageIO.read(new ByteArrayInputStream(
                rest.getForObject("/v1/simplestorage/files/download?group=pics&key=logo.png@128w_100h", byte[].class)));
        assertEquals(128, small.getWidth());
        assertEquals(100, small.getHeight());
        assertEquals("true", rest.getForObject("/v1/simplestorage/files/exists?group=pics&key=logo.png", String.class).trim());

        rest.delete("/v1/simplestorage/files/delete?group=pics&key=logo.png");
        ResponseEntity<String> gone = rest.getForEntity("/v1/simplestorage/files/exists?group=pics&key=logo.png", String.class);
        assertEquals(HttpStatus.NOT_FOUND, gone.getStatusCode());
        // After the delete, exists answers 404 with the body false, and download also gives 404.
        assertEquals("false", gone.getBody().trim());
        assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/v1/simplestorage/files/download?group=pics&key=logo.png", String.class).getStatusCode());
    }

    @Test
    void keysLeavingTheFileHomeAreRefused() throws Exception {
        // The file is written one level above filehome. Both group ".." and key
        // pics/../../outside.txt resolve to it.
        Files.write(fileHome.getParent().resolve("outside.txt"), "secret".getBytes(StandardCharsets.UTF_8));
        ResponseEntity<String> response = rest.getForEntity("/v1/simplestorage/files/download?group=..&key=outside.txt", String.class);
        // The request must fail, and the body must not leak the file's contents.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.getStatusCode());
        assertFalse(String.valueOf(response.getBody()).contains("secret"));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR,
                rest.getForEntity("/v1/simplestorage/files/exists?group=pics&key=../../outside.txt", String.class).getStatusCode());
    }

    @Test
    void simpleFileStorageProviderWorksOverTheRoutes() {
        OssRegistryVo vo = new OssRegistryVo();
        vo.setOssType("SimpleFileStorage");
        // The client points at this server's own routes, so it uses the same storage the routes
        // serve.
        vo.setEndpoint("http://127.0.0.1:" + port + "/v1/simplestorage/files");
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(vo);

        // Both the InputStream and byte[] put overloads are used, and the second upload is read
        // back through the route.
        service.put("docs", "a.txt", new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)));
        service.put("docs", "b.txt", "second".getBytes(StandardCharsets.UTF_8));
        assertTrue(service.exists("docs", "a.txt"));
        assertEquals("second", rest.getForObject("/v1/simplestorage/files/download?group=docs&key=b.txt", String.class));
        service.delete("docs", "a.txt");
        service.delete("docs", "b.txt");
        assertFalse(service.exists("docs", "a.txt"));
        assertFalse(service.exists("docs", "b.txt"));
        // an upload the server answers with an error status fails
        vo.setEndpoint("http://127.0.0.1:" + port + "/v1/simplestorage/nofiles");
        // No route serves /nofiles, so the upload gets an error status, which the client is
        // expected to turn into BusinessRuntimeException.
        assertThrows(BusinessRuntimeException.class, () -> ObjectStorageFactory.createObjectStorage(vo).put("docs", "c.txt", new byte[1]));
    }
}
