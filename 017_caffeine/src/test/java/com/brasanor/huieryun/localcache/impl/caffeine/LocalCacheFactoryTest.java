/*
 * Exercises LocalCacheFactory. Type caffeine yields a CaffeineCacheServiceImpl whose keys carry
 * the group name as a prefix, and the test walks it through single and bulk puts, typed gets,
 * deletes and clearing every group. An unrecognised type and a type whose provider is not
 * available fail with different exceptions.
 */
package com.brasanor.huieryun.localcache.impl.caffeine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.localcache.api.ILocalCacheService;
import com.brasanor.huieryun.localcache.api.LocalCacheFactory;
import com.brasanor.huieryun.localcache.vo.LocalCacheRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.github.benmanes.caffeine.cache.Cache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LocalCacheFactoryTest {

    private static LocalCacheRegistryVo registry(String type) {
        LocalCacheRegistryVo vo = new LocalCacheRegistryVo();
        vo.setType(type);
        return vo;
    }

    @Test
    void caffeineCachePutsGetsAndInvalidatesUnderTheGroup() {
        ILocalCacheService cache = LocalCacheFactory.createCache("orders", registry("caffeine"));
        assertTrue(cache instanceof CaffeineCacheServiceImpl);

        cache.setCache("a", "1");
        Map<String, Object> more = new HashMap<>();
        more.put("b", 2);
        more.put("c", "3");
        cache.setCacheValues(more);
        // Stored under group other, separate from the orders group the cache was created with.
        cache.setCache("other", "a", "x");

        assertEquals("1", cache.getCache("a", String.class));
        assertEquals("x", cache.getCache("other", "a", String.class));
        // A value stored as a String and read as Integer comes back null rather than throwing.
        assertNull(cache.getCache("a", Integer.class));
        @SuppressWarnings("unchecked")
        Cache<String, Object> nativeCache = (Cache<String, Object>) cache.getNativeCache();
        // The native Caffeine key is the group, a colon and the key: orders:a.
        assertEquals("1", nativeCache.getIfPresent("orders:a"));

        // Keys with no entry are left out of the result, so three keys give two entries.
        Map<String, String> values = cache.getCacheValues(new HashSet<>(Arrays.asList("a", "c", "missing")), String.class);
        assertEquals(2, values.size());
        assertEquals("1", values.get("a"));
        assertEquals("3", values.get("c"));

        cache.delCache("a");
        cache.delCacheValues(new HashSet<>(Arrays.asList("b")));
        cache.cleanUp();
        assertNull(cache.getCache("a", String.class));
        assertNull(cache.getCache("b", Integer.class));
        assertEquals("3", cache.getCache("c", String.class));

        // This also empties the other group, not just orders.
        cache.deleteAllCacheValues();
        assertNull(cache.getCache("other", "a", String.class));
    }

    @Test
    void unknownOrAbsentProviderFails() {
        // memcached is not a known type and gives IllegalArgumentException; guava is expected to
        // fail with BusinessRuntimeException instead.
        assertThrows(IllegalArgumentException.class, () -> LocalCacheFactory.createCache("g", registry("memcached")));
        assertThrows(BusinessRuntimeException.class, () -> LocalCacheFactory.createCache("g", registry("guava")));
    }
}
