package com.brasanor.huieryun.cache.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.cache.api.CacheFactory;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.cache.api.IRedisCacheService;
import com.brasanor.huieryun.cache.redis.config.RedisFactoryUtils;
import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;

/**
 * The deprecated public factory builds its own connection to 127.0.0.1:6379.
 */
class CacheFactoryTest {

    /**
     * Only the type varies between tests; host and port stay fixed, with the port passed as the
     * text "6379".
     */
    private static CacheRegistryVo registry(String type) {
        CacheRegistryVo vo = new CacheRegistryVo();
        vo.setType(type);
        vo.setHost("127.0.0.1");
        vo.setPort("6379");
        return vo;
    }

    @Test
    void factoryBuildsAWorkingRedisCache() {
        // The first argument becomes the cache's default group, and the getCache call below names
        // that same group explicitly to read the key back.
        ICacheService cache = CacheFactory.createRedisCache("factory", registry("redis"));
        assertTrue(cache instanceof IRedisCacheService);
        assertEquals("factory", cache.getDefaultGroup());
        cache.setCache("k", "v", 30);
        assertEquals("v", cache.getCache("factory", "k", String.class));
        assertTrue(cache.delCache("k"));
    }

    @Test
    void sentinelAddressesAreTheMasterNameThenTheSentinelNodes() {
        CacheRegistryVo vo = registry("redis");
        // In SENTINEL mode the first address is taken as the master name and the rest as sentinel
        // host:port pairs, as the two assertions below expect.
        vo.setWorkModel("SENTINEL");
        vo.setAddresses(new String[]{"mymaster", "127.0.0.1:26379"});
        RedisSentinelConfiguration sentinel = RedisFactoryUtils.getConnectionFactory(vo).getSentinelConfiguration();
        assertEquals("mymaster", sentinel.getMaster().getName());
        assertEquals(Collections.singletonList("127.0.0.1:26379"),
                sentinel.getSentinels().stream().map(Object::toString).collect(Collectors.toList()));
    }

    @Test
    void factoryRefusesTypesItDoesNotOffer() {
        assertThrows(IllegalArgumentException.class, () -> CacheFactory.createCache("factory", registry("MEMCACHED")));
        // A null type must fail with the same IllegalArgumentException as an unknown one, not with
        // some other exception.
        assertThrows(IllegalArgumentException.class, () -> CacheFactory.createCache("factory", registry(null)));
    }
}
