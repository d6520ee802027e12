/*
 * Tests the etcd registry provider against a local server: put, get, prefix listing, delete and
 * watch, objects stored as JSON and YAML, ENC(...) values decoded with a key from the environment,
 * and a properties file registered into the group. Each test instance uses its own group, so keys
 * from other runs stay out of its listings. The class time limit ends a test that is stuck while
 * the client retries against an absent server.
 */
package com.brasanor.huieryun.registry.provider.etcd;

import com.brasanor.huieryun.registry.api.ConfigRegistration;
import com.brasanor.huieryun.registry.api.IRegistryService;
import com.brasanor.huieryun.registry.api.RegistryChangeListener;
import com.brasanor.huieryun.registry.api.RegistryServiceFactory;
import com.brasanor.huieryun.registry.vo.RegistryItemVo;
import com.brasanor.util.JacksonUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.mock.env.MockEnvironment;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The "etcd" registry provider against the local etcd (127.0.0.1:2379).
 * The etcd client retries while the server is away: the time limit makes the test fail then.
 */
@Timeout(10)
class EtcdRegistryServiceTest {

    private static final String ENDPOINT = "http://127.0.0.1:2379";

    /**
     * getPrefix returns keys as group + "/" + key, so a new group keeps each listing to this
     * test's keys.
     */
    private final String group = "registry-" + System.nanoTime();

    private final IRegistryService registry = RegistryServiceFactory.createRegistryService(
            IRegistryService.CONFIGSERVICE_ETCD, new String[]{ENDPOINT}, group);

    @Test
    void putGetPrefixDeleteAndWatch() throws Exception {
        assertTrue(registry instanceof EtcdRegistryService);
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        // Each event becomes one string in a queue that the test thread polls.
        registry.watch("db.url", new RegistryChangeListener() {
            @Override
            public void onUpdate(String group, String key, String value) {
                changes.add("update " + group + " " + key + " " + value);
            }

            @Override
            public void onDelete(String group, String key) {
                changes.add("delete " + group + " " + key);
            }
        });

        assertTrue(registry.put("db.url", "jdbc:mysql://127.0.0.1/test"));
        registry.put("db.user", "root");
        // "dbx" and "cache.host" fall outside the "db." prefix, so getPrefix must return only
        // db.url and db.user, in key order, each at version 1.
        registry.put("dbx", "other");
        registry.put("cache.host", "127.0.0.1");
        assertEquals("jdbc:mysql://127.0.0.1/test", registry.get("db.url"));
        assertNull(registry.get("missing"));

        RegistryItemVo[] items = registry.getPrefix("db.");
        assertThat(items).extracting(RegistryItemVo::getKey).containsExactly(group + "/db.url", group + "/db.user");
        assertThat(items).extracting(RegistryItemVo::getValue).containsExactly("jdbc:mysql://127.0.0.1/test", "root");
        assertThat(items).extracting(RegistryItemVo::getVersion).containsOnly(1L);
        assertThat(registry.getPrefix("nothing.")).isEmpty();

        // the watch is opened asynchronously: put again if the first put came before it
        String change = changes.poll(1, TimeUnit.SECONDS);
        // Up to four more puts, with one second of waiting each, which keeps the test within the
        // 10-second limit.
        for (int i = 0; i < 4 && change == null; i++) {
            registry.put("db.url", "jdbc:mysql://127.0.0.1/test");
            change = changes.poll(1, TimeUnit.SECONDS);
        }
        assertEquals("update " + group + " db.url jdbc:mysql://127.0.0.1/test", change);
        registry.delete("db.url");
        // Skips update events left over from the extra puts until the delete arrives, or null
        // after 5 seconds.
        do {
            change = changes.poll(5, TimeUnit.SECONDS);
        } while (change != null && change.startsWith("update"));
        assertEquals("delete " + group + " db.url", change);
        assertNull(registry.get("db.url"));
        assertEquals("root", registry.get("db.user"));
    }

    @Test
    void objectsAsJsonAndYaml() {
        Map<String, Object> value = new HashMap<>();
        value.put("host", "127.0.0.1");
        value.put("port", 6379);
        // Stored as JSON: read as String it equals the JSON text, and read as Map it equals the
        // original map.
        registry.putObject("redis", value);
        assertEquals(value, registry.getObject("redis", Map.class));
        assertEquals(JacksonUtil.toJson(value), registry.getObject("redis", String.class));
        assertNull(registry.getObject("missing", Map.class));

        registry.putObjectAsYaml("redis.yaml", value);
        // Written as block-style YAML without braces or type tags.
        assertThat(registry.get("redis.yaml")).contains("host: 127.0.0.1").doesNotContain("{").doesNotContain("!!");
        assertEquals(value, registry.getMapByYaml("redis.yaml"));
        assertEquals(value, registry.getObjectByYaml("redis.yaml", Map.class));

        registry.put("more.yaml", "port: 6380\nuser: root\n");
        // Several keys are merged in order, and the missing one is skipped. A later key overrides
        // an earlier one, so port 6380 replaces 6379 while host is kept.
        Map<String, Object> merged = registry.getMapByYaml(new String[]{"redis.yaml", "missing.yaml", "more.yaml"});
        assertEquals(6380, merged.get("port"));
        assertEquals("root", merged.get("user"));
        assertEquals("127.0.0.1", merged.get("host"));
    }

    @Test
    void registryFromTheEnvironmentDecodesCipherValues() throws Exception {
        MockEnvironment env = new MockEnvironment()
                .withProperty("brasanor.registry.provider", "etcd")
                .withProperty("brasanor.registry.endpoints", ENDPOINT)
                .withProperty("brasanor.registry.group", group)
                .withProperty("brasanor.registry.cipherKey", "0123456789abcdef");
        // Built from environment properties; the cipherKey lets get decode ENC(...) values.
        IRegistryService fromEnv = RegistryServiceFactory.createRegistryService(env);
        // Encrypts with AES/ECB and the same key, then Base64-encodes, to build the value the
        // registry should decode.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
        String secret = Base64.getEncoder().encodeToString(cipher.doFinal("s3cret".getBytes(StandardCharsets.UTF_8)));

        fromEnv.put("db.password", "ENC(" + secret + ")");
        fromEnv.put("db.user", "root");
        assertEquals("s3cret", fromEnv.get("db.password"));
        assertEquals("root", fromEnv.get("db.user"));
        // without a key the stored text comes back as it is
        assertEquals("ENC(" + secret + ")", registry.get("db.password"));
    }

    @Test
    void configRegistrationStoresAPropertiesFile() throws Exception {
        // Has a comment line, an empty line and a line without '=', none of which should become
        // keys.
        String file = "# comment\n\nsms.url=http://127.0.0.1/sms\nnot a pair\n"
                + "huieryun.ossregistryvo.endpoint=http://127.0.0.1:9000\n"
                + "huieryun.ossregistryvo.bucket=b1\n"
                + "huieryun.ossregistryvo.sts.roleArn=r1\n";
        new ConfigRegistration().registration(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)), group, registry);

        assertEquals("http://127.0.0.1/sms", registry.get("sms.url"));
        // The three huieryun.ossregistryvo keys are stored as one object nested by dots, so
        // sts.roleArn becomes a map inside. That is why only two keys exist in the group.
        Map<?, ?> vo = registry.getObject("huieryun.ossregistryvo", Map.class);
        assertEquals("http://127.0.0.1:9000", vo.get("endpoint"));
        assertEquals("b1", vo.get("bucket"));
        assertEquals("r1", ((Map<?, ?>) vo.get("sts")).get("roleArn"));
        assertEquals(2, registry.getPrefix("").length);
    }
}
