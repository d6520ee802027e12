package com.brasanor.huieryun.cache.redis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.cache.api.IRedisCacheService;
import com.brasanor.huieryun.cache.redis.config.RedisAutoConfiguration;
import com.brasanor.huieryun.cache.redis.impl.RedisCacheServiceImpl;

import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.CustomRedisAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * huieryun.cacheregistryvo.* through the auto-configurations to the Redis cache service on 127.0.0.1:6379.
 */
@SpringBootTest(classes = RedisCacheAutoConfigurationTest.App.class, properties = {
        "huieryun.cacheregistryvo.host=127.0.0.1", "huieryun.cacheregistryvo.port=6379",
        "huieryun.cacheregistryvo.maxTotal=4", "huieryun.cacheregistryvo.groupName=cachetest"})
class RedisCacheAutoConfigurationTest {

    // Empty configuration class, so the test context is built by auto-configuration alone;
    // RedisCacheServiceTest reuses it.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    // Public fields in this order are what the JSON text asserted below expects: name first, then
    // count.
    public static class Item {
        public String name;
        public int count;
    }

    // Each run builds its own context from just these two auto-configurations, so the
    // @SpringBootTest properties do not apply there.
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(
            CustomRedisAutoConfiguration.class, RedisAutoConfiguration.class));

    @Autowired
    private IRedisCacheService cache;

    @Autowired
    private RedisProperties redisProperties;

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void settingsBecomeTheConnectionAndTheServiceKeepsJsonUnderTheDefaultGroup() {
        assertEquals("127.0.0.1", redisProperties.getHost());
        assertEquals(6379, redisProperties.getPort());
        // maxTotal=4 is expected to become the Lettuce pool's maxActive.
        assertEquals(4, redisProperties.getLettuce().getPool().getMaxActive());
        assertTrue(cache instanceof RedisCacheServiceImpl);
        // The default group is expected to be groupName followed by "-dev".
        assertEquals("cachetest-dev", cache.getDefaultGroup());

        Item item = new Item();
        item.name = "a";
        item.count = 2;
        cache.setCache("item", item, 60);
        // Reading the raw key through StringRedisTemplate checks two things at once: the stored
        // key is the group, a colon and the key, and the stored value is the object as JSON.
        assertEquals("{\"name\":\"a\",\"count\":2}", redis.opsForValue().get("cachetest-dev:item"));
        // The remaining time to live must lie between 1 and the 60 given, allowing for time spent
        // since the write.
        assertThat(cache.getToLiveTime("item")).isBetween(1L, 60L);
        Item back = cache.getCache("item", Item.class);
        assertEquals("a", back.name);
        assertEquals(2, back.count);
        assertTrue(cache.delCache("item"));
        assertFalse(cache.exists("item"));
    }

    @Test
    void addressesAndWorkModelsBecomeConnectionSettings() {
        // A single host:port address is split into host and port, and the ping checks that the
        // connection really reaches the server.
        runner.withPropertyValues("huieryun.cacheregistryvo.addresses=127.0.0.1:6379").run(context -> {
            LettuceConnectionFactory factory = context.getBean(LettuceConnectionFactory.class);
            assertEquals("127.0.0.1", factory.getHostName());
            assertEquals(6379, factory.getPort());
            assertEquals("PONG", factory.getConnection().ping());
        });
        // An address without a port is expected to fall back to 6379, and dbIndex=2 to select
        // database 2.
        runner.withPropertyValues("huieryun.cacheregistryvo.addresses=localhost", "huieryun.cacheregistryvo.dbIndex=2")
                .run(context -> {
                    LettuceConnectionFactory factory = context.getBean(LettuceConnectionFactory.class);
                    assertEquals("localhost", factory.getHostName());
                    assertEquals(6379, factory.getPort());
                    assertEquals(2, factory.getDatabase());
                });
        // In CLUSTER mode each comma-separated address is expected to become one cluster node, in
        // any order.
        runner.withPropertyValues("huieryun.cacheregistryvo.workModel=CLUSTER",
                "huieryun.cacheregistryvo.addresses=127.0.0.1:7001,127.0.0.1:7002").run(context -> {
            LettuceConnectionFactory factory = context.getBean(LettuceConnectionFactory.class);
            assertThat(factory.getClusterConfiguration().getClusterNodes().stream().map(Object::toString)
                    .collect(Collectors.toList())).containsExactlyInAnyOrder("127.0.0.1:7001", "127.0.0.1:7002");
        });
    }

    @Test
    void sentinelAddressesAreTheMasterNameThenTheSentinelNodes() {
        // The sentinel shape is checked at two levels: both RedisProperties.Sentinel and the
        // factory's sentinel configuration must hold the first address as the master name and the
        // rest as sentinel nodes.
        runner.withPropertyValues("huieryun.cacheregistryvo.workModel=SENTINEL",
                "huieryun.cacheregistryvo.addresses=mymaster,127.0.0.1:26379").run(context -> {
            RedisProperties.Sentinel sentinel = context.getBean(RedisProperties.class).getSentinel();
            assertEquals("mymaster", sentinel.getMaster());
            assertEquals(Collections.singletonList("127.0.0.1:26379"), sentinel.getNodes());
            RedisSentinelConfiguration configuration = context.getBean(LettuceConnectionFactory.class).getSentinelConfiguration();
            assertEquals("mymaster", configuration.getMaster().getName());
            assertThat(configuration.getSentinels().stream().map(Object::toString).collect(Collectors.toList()))
                    .containsExactly("127.0.0.1:26379");
        });
    }

    @Test
    void singleServerWithoutHostOrAddressesFailsAtStartup() {
        // With only a port, and neither host nor addresses, context startup must fail with an
        // IllegalArgumentException carrying exactly this message, which says that either url or
        // host+port must be configured.
        runner.withPropertyValues("huieryun.cacheregistryvo.port=6379").run(context -> {
            assertThat(context).hasFailed();
            assertThat(context.getStartupFailure()).hasRootCauseInstanceOf(IllegalArgumentException.class)
                    .hasRootCauseMessage("url或者host+port必须有一项配置！");
        });
    }
}
