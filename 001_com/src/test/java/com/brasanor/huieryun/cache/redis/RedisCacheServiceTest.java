/*
 * Integration tests for IRedisCacheService against the Redis server and the cachetest group set in
 * the properties, sharing their Spring context with RedisCacheAutoConfigurationTest. Each test
 * calls the service with short keys under svc: and checks the results, the stored state, or events
 * that arrive on callbacks. Raw keys that come back from Redis are expected in the form
 * cachetest-dev:svc:..., and string values in JSON quotes. Every test starts after a pattern
 * delete of svc:*, so the tests do not depend on each other or on earlier runs.
 */
package com.brasanor.huieryun.cache.redis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.cache.api.IRedisCacheService;
import com.brasanor.huieryun.cache.api.model.GeoRadiusParam;
import com.brasanor.huieryun.cache.api.model.GeoRadiusResponse;
import com.brasanor.huieryun.cache.api.model.GeoUnit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The rules behind the cache service operations (same context as RedisCacheAutoConfigurationTest).
 */
@SpringBootTest(classes = RedisCacheAutoConfigurationTest.App.class, properties = {
        "huieryun.cacheregistryvo.host=127.0.0.1", "huieryun.cacheregistryvo.port=6379",
        "huieryun.cacheregistryvo.maxTotal=4", "huieryun.cacheregistryvo.groupName=cachetest"})
class RedisCacheServiceTest {

    @Autowired
    private IRedisCacheService cache;

    @BeforeEach
    void clean() {
        // Without this pattern delete, data left from an earlier run would remain: incr would not
        // return 1, the lists would not start empty, and the limiter keys would already hold
        // counts.
        cache.delCacheByPattern("svc:*");
    }

    @Test
    void countersGoUpAndDown() {
        // Trace: a missing key counts as 0, so incr gives 1, +5 gives 6, -1 gives 5 and -2 gives
        // 3.
        assertEquals(1L, cache.incr("svc:n"));
        assertEquals(6L, cache.incrBy("svc:n", 5));
        assertEquals(5L, cache.decr("svc:n"));
        assertEquals(3L, cache.decrBy("svc:n", 2));
    }

    @Test
    void multiKeyBlockingPopsTakeFromTheFirstNonEmptyList() {
        cache.rpush("svc:l2", Arrays.asList("x", "y"));
        // svc:l1 is empty, so blpop takes the head "x" of svc:l2. The reply pairs the qualified
        // key with the value in its stored, quoted form.
        assertEquals(Arrays.asList("cachetest-dev:svc:l2", "\"x\""), cache.blpop(1, new String[]{"svc:l1", "svc:l2"}));
        // brpop takes from the tail. After "x" has been taken, "y" is the only element left.
        assertEquals(Arrays.asList("cachetest-dev:svc:l2", "\"y\""), cache.brpop(1, new String[]{"svc:l1", "svc:l2"}));
        // Both lists are now empty, so after the 1-second wait the result is expected to be an
        // empty list, not null.
        assertTrue(cache.brpop(1, new String[]{"svc:l1", "svc:l2"}).isEmpty());
    }

    @Test
    void sortedSetStringRangesCountFromMinInclusiveToMaxExclusive() {
        cache.zadd("svc:z", 1L, "a");
        cache.zadd("svc:z", 2L, "b");
        cache.zadd("svc:z", 3L, "c");
        // With scores a=1, b=2, c=3, the expected count of 2 means "3" is not counted when it is
        // passed as the max.
        assertEquals(2L, cache.zcount("svc:z", "1", "3"));
        // With "(1" as an exclusive min and "3" as the max, the test expects b and c.
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(cache.zrangeByScore("svc:z", "(1", "3").toArray()));
        // Only a (score 1) is expected to be removed, so b at score 2 stays. zrange below checks
        // that b and c remain.
        assertEquals(1L, cache.zremrangeByScore("svc:z", "1", "2"));
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(cache.zrange("svc:z").toArray()));
        // with scores: the map keeps the range's score order
        cache.zadd("svc:z", 16L, "d");
        // The range 3..16 holds c (3) and d (16). The map's keys are scores, and they must come
        // back in ascending order.
        assertEquals(Arrays.asList(3L, 16L), Arrays.asList(cache.zrangeByScoreWithScores("svc:z", 3, 16).keySet().toArray()));
    }

    @Test
    void setDifferenceTakesTheOtherSetsFromTheFirst() {
        String group = cache.getDefaultGroup();
        cache.sadd(group, "svc:a", Arrays.asList(1, 2, 3), 0);
        cache.sadd(group, "svc:b", Arrays.asList(2, 3, 4), 0);
        // Trace: {1,2,3} minus {2,3,4} is {1}. The Integer members come back as strings.
        assertEquals(Collections.singleton("1"), cache.sdiff(group, new String[]{"svc:a", "svc:b"}));
        // The return value is the size of the stored difference, which the next line reads back.
        assertEquals(1L, cache.sdiffstore(group, "svc:d", new String[]{"svc:a", "svc:b"}));
        assertEquals(Collections.singleton("1"), cache.smembers(group, "svc:d"));
    }

    @Test
    void periodLimitingLetsMaxCountThroughPerPeriod() {
        // Maximum 2 per period of 10: the first two calls pass and the third, inside the same
        // period, is refused.
        assertTrue(cache.periodLimiting("svc:limit", 2, 10));
        assertTrue(cache.periodLimiting("svc:limit", 2, 10));
        assertFalse(cache.periodLimiting("svc:limit", 2, 10));
    }

    @Test
    void periodLimitingLetsOnlyMaxCountThroughUnderConcurrency() throws Exception {
        // 16 tasks make 20 calls each, 320 in all, on a fresh key. Exactly 5 must pass, so the
        // check-and-count has to be atomic.
        ExecutorService threads = Executors.newFixedThreadPool(16);
        CountDownLatch start = new CountDownLatch(1);
        AtomicInteger passed = new AtomicInteger();
        CompletableFuture<?>[] calls = new CompletableFuture<?>[16];
        for (int t = 0; t < calls.length; t++) {
            calls[t] = CompletableFuture.runAsync(() -> {
                try {
                    // The latch holds every task until all are submitted, so the calls overlap as
                    // much as possible.
                    start.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < 20; i++) {
                    if (cache.periodLimiting("svc:burst", 5, 10)) {
                        passed.incrementAndGet();
                    }
                }
            }, threads);
        }
        start.countDown();
        // The 30-second cap makes a hung call fail the test instead of blocking it.
        CompletableFuture.allOf(calls).get(30, TimeUnit.SECONDS);
        threads.shutdown();
        assertEquals(5, passed.get());
    }

    @Test
    void deleteAndStoreOperationsReportAndCombineEachKeyOnce() {
        String group = cache.getDefaultGroup();
        cache.setCache("svc:d1", "v", 60);
        cache.setCache("svc:d2", "v", 60);
        // svc:none does not exist, so it is left out. The keys that were deleted come back
        // unqualified and in request order.
        assertEquals(Arrays.asList("svc:d1", "svc:d2"),
                cache.delCacheAndReturnKeys(group, Arrays.asList("svc:d1", "svc:none", "svc:d2")));

        cache.zadd("svc:z1", 1L, "m");
        cache.zadd("svc:z2", 2L, "m");
        // The union stores one member, m, with the scores summed: 1+2=3.
        assertEquals(1L, cache.zunionstore("svc:zu", new String[]{"svc:z1", "svc:z2"}));
        assertEquals(3L, cache.zscore("svc:zu", "m"));
        // The intersection also holds only m, again with the summed score 3.
        assertEquals(1L, cache.zinterstore("svc:zi", new String[]{"svc:z1", "svc:z2"}));
        assertEquals(3L, cache.zscore("svc:zi", "m"));
    }

    @Test
    void geoDistancesComeInTheRequestedUnit() {
        cache.geoadd("svc:geo", 13.361389, 38.115556, "Palermo");
        cache.geoadd("svc:geo", 15.087269, 37.502669, "Catania");
        // The same distance is checked in metres (about 166274.15) and in kilometres (166.27), so
        // the unit conversion is checked too.
        assertEquals(166274.15, cache.geodist("svc:geo", "Palermo", "Catania", GeoUnit.M), 0.1);
        assertEquals(166.27, cache.geodist("svc:geo", "Palermo", "Catania", GeoUnit.KM), 0.01);

        // From (15, 37) with a radius of 200 km, ascending order and count 1, the test expects
        // only the nearest member, Catania, at 56.44 km.
        List<GeoRadiusResponse> near = cache.georadius(cache.getDefaultGroup(), "svc:geo", 15, 37, 200, GeoUnit.KM,
                GeoRadiusParam.geoRadiusParam().withDist().withCoord().sortAscending().count(1));
        assertEquals(1, near.size());
        assertEquals("Catania", near.get(0).getMember());
        assertEquals(56.44, near.get(0).getDistance(), 0.01);
        assertEquals(15.087269, near.get(0).getCoordinate().getLongitude(), 0.0001);
    }

    @Test
    void hyperLogLogAndLuaWorkOnGroupKeys() {
        // "a" appears twice, so the estimated count is 2. pfadd returns true because the set
        // changed.
        assertTrue(cache.pfadd("svc:hll", new String[]{"a", "b", "a"}));
        assertEquals(2L, cache.pfcount("svc:hll"));
        cache.setCache("svc:lua", "v", 60);
        // The script reads KEYS[1] directly, so the service is expected to qualify svc:lua with
        // the group before the call. The value comes back in its quoted stored form.
        assertEquals("\"v\"", cache.eval("return redis.call('GET', KEYS[1])", String.class,
                Collections.singletonList("svc:lua"), new Object[0]));
    }

    @Test
    void publishedMessagesReachSubscribers() throws InterruptedException {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        cache.subscribe("svc:ch", (channel, message) -> received.add(channel + "=" + message));
        // Patterns are given already qualified. The callback receives the matched pattern, not the
        // concrete channel.
        cache.psubscribe((pattern, message) -> received.add(pattern + "=" + message), new String[]{"cachetest-dev:svc:p*"});
        cache.publish("svc:ch", "hello");
        assertEquals("cachetest-dev:svc:ch=hello", received.poll(3, TimeUnit.SECONDS));
        cache.publish("svc:p1", "world");
        assertEquals("cachetest-dev:svc:p*=world", received.poll(3, TimeUnit.SECONDS));
    }

    @Test
    void anExpiredKeyRaisesTheKeyExpiredEvent() throws InterruptedException {
        BlockingQueue<String> expired = new LinkedBlockingQueue<>();
        // Expirations from other keys in the same database can arrive too, so only this group's
        // svc: keys are queued.
        cache.subscribeKeyExpiredEvent((channel, key) -> {
            if (key.startsWith("cachetest-dev:svc:")) {
                expired.add(channel + "=" + key);
            }
        });
        cache.setCache("svc:short", "v", 1);
        // Redis publishes this event only when keyspace notifications for expired keys are enabled
        // on the server.
        assertEquals("__keyevent@0__:expired=cachetest-dev:svc:short", expired.poll(5, TimeUnit.SECONDS));
    }
}
