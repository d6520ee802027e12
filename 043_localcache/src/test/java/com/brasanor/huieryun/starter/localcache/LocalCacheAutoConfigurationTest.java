/*
 * Tests Spring's @Cacheable and @CacheEvict on a two-level cache, with Caffeine as the local level
 * and Redis as the remote level, including sync between nodes. UserService counts its real calls,
 * so an unchanged count proves a cache hit. The local level is reached by casting the Spring cache
 * to LocalCache, and the remote level through ICacheService under the key users:<id>. Expiry and
 * eviction from another node are observed by polling the local level. The other node is a separate
 * JVM that runs OtherNode.
 */
package com.brasanor.huieryun.starter.localcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.localcache.api.ILocalCacheService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Import;

/**
 * @Cacheable on the two-level cache (Caffeine + Redis on 127.0.0.1:6379) and the cross-node sync.
 */
@SpringBootTest(classes = LocalCacheAutoConfigurationTest.App.class, properties = {
        "huieryun.cacheregistryvo.host=127.0.0.1", "huieryun.cacheregistryvo.port=6379",
        "huieryun.cacheregistryvo.groupName=localcache",
        "huieryun.localcacheregistryvo.remoteCache=true", "huieryun.localcacheregistryvo.localCache.type=caffeine"})
class LocalCacheAutoConfigurationTest {

    // Cache name. Remote entries are expected under this name, a colon, and the id.
    private static final String CACHE = "users";

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(UserService.class)
    static class App {
    }

    public static class User {
        public String id;
        public String name;
    }

    static class UserService {
        /**
         * Counts only calls that reach the method body. Cache hits leave it unchanged.
         */
        private final AtomicInteger calls = new AtomicInteger();

        public int calls() {
            return calls.get();
        }

        @Cacheable(cacheNames = CACHE, key = "#id")
        public User find(String id) {
            calls.incrementAndGet();
            User user = new User();
            user.id = id;
            user.name = "name-" + id;
            return user;
        }

        @CacheEvict(cacheNames = CACHE, key = "#id")
        public void evict(String id) {
        }
    }

    @Autowired
    private UserService service;

    @Autowired
    private CacheManager cacheManager;

    @Autowired
    private ICacheService cacheService;

    @BeforeEach
    void clear() {
        // Each test starts with an empty cache, so entries from an earlier test cannot turn a miss
        // into a hit.
        cacheManager.getCache(CACHE).clear();
    }

    private ILocalCacheService local() {
        // Relies on the manager returning a LocalCache for this name. The cast fails otherwise.
        return ((LocalCache) cacheManager.getCache(CACHE)).getLocalCacheService();
    }

    // Polls up to 50 times, 100 ms apart (about 5 seconds), then returns one last check of the
    // condition.
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    void secondCallIsServedFromTheLocalLevel() {
        int before = service.calls();
        User first = service.find("1");
        // The same instance must come back, so the local level holds the object itself and the
        // method runs only once.
        assertSame(first, service.find("1"));
        assertEquals(before + 1, service.calls());
        assertNotNull(cacheService.getCache(CACHE + ":1", User.class));
    }

    @Test
    void remoteLevelRefillsTheLocalLevelWithTheReturnType() {
        int before = service.calls();
        service.find("2");
        // Only the local level is emptied, so the next find has to come from Redis. It must be
        // rebuilt as a User without calling the method, then refill the local level so the
        // following call returns the same object.
        local().deleteAllCacheValues();
        User fromRedis = service.find("2");
        assertEquals("name-2", fromRedis.name);
        assertSame(fromRedis, service.find("2"));
        assertEquals(before + 1, service.calls());
    }

    @Test
    void evictRemovesBothLevels() {
        User first = service.find("3");
        service.evict("3");
        // Local entries are keyed by the id alone, remote ones by cache name and id.
        assertNull(local().getCache("3", User.class));
        assertNull(cacheService.getCache(CACHE + ":3", User.class));
        // After eviction the method runs again and returns a new instance.
        assertNotSame(first, service.find("3"));
    }

    @Test
    void expiredRemoteKeyEvictsTheLocalLevel() throws InterruptedException {
        service.find("4");
        // After a 1-second remote expiry, the expired-key event is expected to remove the local
        // entry as well.
        cacheService.expire(CACHE + ":4", 1);
        assertEquals(true, waitFor(() -> local().getCache("4", User.class) == null));
        // a key holding colons is neither split into a group and a key nor cut short
        service.find("4:1:2");
        cacheService.expire(CACHE + ":4:1:2", 1);
        assertEquals(true, waitFor(() -> local().getCache("4:1:2", User.class) == null));
    }

    @Test
    void evictOnAnotherNodeReachesThisNodesLocalLevel() throws Exception {
        service.find("5");
        assertNotNull(local().getCache("5", User.class));
        // both nodes must have different publisher ids (worker ids); try again on the rare clash
        for (int i = 0; i < 3 && LocalCacheManager.COMMON_SRC.equals(evictOnOtherNode("5")); i++) {
            service.find("5");
        }
        assertEquals(true, waitFor(() -> local().getCache("5", User.class) == null));
    }

    private String evictOnOtherNode(String key) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Starts a second JVM with the same classpath, passing the group, the cache name and the
        // key. Merging stderr into stdout lets one reader drain all output, so the child cannot
        // block on a full pipe.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), OtherNode.class.getName(),
                cacheService.getDefaultGroup(), CACHE, key).redirectErrorStream(true).start();
        String publisher = null;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                // If several publisher= lines are printed, the last one is kept.
                if (line.startsWith("publisher=")) {
                    publisher = line.substring("publisher=".length());
                }
            }
        }
        // Output is read to the end before waiting. If the process is still running after 30
        // seconds, exitValue throws.
        process.waitFor(30, TimeUnit.SECONDS);
        assertEquals(0, process.exitValue());
        return publisher;
    }
}
