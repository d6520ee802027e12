/*
 * Memcached-backed cache provider that implements the key/value part of the shared cache service
 * and rejects the Redis-style structures. Each supported operation opens a fresh binary-protocol
 * client through getMemcachedClient and runs one command on a key built by combineKey. It then
 * waits for the result and closes the client in a finally block through shutdown(client).
 * Subclasses change how connections are made by overriding getMemcachedClient, which reads the
 * registry data that init hands to the parent, so init must run before any operation. Hash, list,
 * sorted-set, pub/sub, HyperLogLog, transaction and scan methods throw RuntimeException.
 */
package com.brasanor.huieryun.cache.provider;

import com.brasanor.huieryun.cache.api.AbstractCacheService;
import com.brasanor.huieryun.cache.api.IRedisSubProcessor;
import com.brasanor.huieryun.cache.vo.CacheRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.internal.OperationFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.ScanResult;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;

/**
 * memcache 缓存的实现
 */
public class MemCached extends AbstractCacheService {

    private static final Logger logger = LoggerFactory.getLogger(MemCached.class);

    /**
     * Only delegates to the parent; subclasses call super.init first so the registry data is in
     * place before they build anything from it.
     */
    @Override
    public void init(String group,CacheRegistryVo cacheRegistryVo) {
        super.init(group,cacheRegistryVo);
    }

    /**
     * Builds a new client on every call. Only the first element of the registry's address array is
     * parsed, though AddrUtil accepts several space- or comma-separated host:port entries within
     * that one string. An IOException becomes a BusinessRuntimeException carrying only its
     * message, so callers see no cause chain.
     */
    protected MemcachedClient getMemcachedClient() {
        MemcachedClient client = null;
        try {
            client = new MemcachedClient(
                    new ConnectionFactoryBuilder()
                            .setProtocol(ConnectionFactoryBuilder.Protocol.BINARY)
                            .build(),
                    AddrUtil.getAddresses(cacheRegistryVo.getAddresses()[0]));
            return client;
        } catch (IOException e) {
            logger.error("创建Memcached缓存实例出错: {}", cacheRegistryVo, e);
            throw new BusinessRuntimeException(e.getMessage());
        }
    }

    /**
     * Stores the value unconditionally under the group-qualified key and blocks until the server
     * answers. seconds follows memcached expiry rules, where 0 means no expiry. Any failure,
     * including connection or serialization errors, is logged and reported as false rather than
     * thrown.
     */
    @Override
    public boolean setCache(String group,String key, Object value, int seconds) {
        MemcachedClient client = null;
        try {
            client = getMemcachedClient();
            OperationFuture<Boolean> add = client.set(combineKey(group,key), seconds, value);
            return add.get();
        } catch (Exception e) {
            logger.error("设置缓存出错: key {}, value {}", key, value, e);
            return false;
        }finally {
            // Runs even when getMemcachedClient threw before assigning client, which is why
            // shutdown(client) accepts null.
            this.shutdown(client);
        }
    }

    /**
     * clz is not consulted. The object comes back as the client's transcoder decoded it, and the
     * cast to T is unchecked, so a type mismatch surfaces as a ClassCastException at the caller,
     * not here. A missing key and any error both yield null.
     */
    @Override
    public <T> T getCache(String group,String key, Class<T> clz) {
        MemcachedClient client = null;
        try {
            client = getMemcachedClient();
            Object obj = client.get(combineKey(group,key));
            return (T)obj;
        } catch (Exception e) {
            logger.error("读取缓存出错: key {}", key, e);
            return null;
        }finally {
            this.shutdown(client);
        }
    }

    /**
     * Same lookup as the Class overload; the TypeReference is ignored and the cast is likewise
     * unchecked.
     */
    @Override
    public <T> T getCache(String group,String key, TypeReference<T> clz) {
        MemcachedClient client = null;
        try {
            client = getMemcachedClient();
            Object obj = client.get(combineKey(group,key));
            return (T)obj;
        } catch (Exception e) {
            logger.error("读取缓存出错: key {}", key, e);
            return null;
        }finally {
            this.shutdown(client);
        }
    }

    /**
     * Returns the server's delete outcome, so deleting an absent key reports false, the same value
     * used for errors.
     */
    @Override
    public boolean delCache(String group,String key) {
        MemcachedClient client = null;
        try {
            client = getMemcachedClient();
            OperationFuture<Boolean> delete = client.delete(combineKey(group,key));
            return delete.get();
        } catch (Exception e) {
            logger.error("删除缓存出错: key {}", key, e);
            return false;
        }finally {
            this.shutdown(client);
        }
    }
    /**
     * Stores only when the key is absent, so false can mean the key already exists as well as an
     * error. The key comes from combineKey(key) with no group argument, unlike setCache.
     */
    @Override
    public boolean add(String key, Object value, int seconds) {
        MemcachedClient client = null;
        try {
            client = getMemcachedClient();
            OperationFuture<Boolean> add = client.add(combineKey(key), seconds, value);
            return add.get();
        } catch (Exception e) {
            logger.error("新增缓存出错: key {}, value {}",key, value, e);
            return false;
        }finally {
            this.shutdown(client);
        }
    }

    /**
     * Counter that adds 1 per call; when the key is absent, the client stores initValue and
     * returns it. Once the count reaches 1000000, that value is still returned, but the key is
     * deleted, so the next call starts again from initValue. Errors are rethrown as
     * RuntimeException, unlike the other operations here, which return false or null.
     */
    @Override
    public Long incrByWithException(String key, long initValue) {

        MemcachedClient client = null;
        Long v = null;
        try {
            client = getMemcachedClient();
            // The reassigned, combined key is also what appears in the error log and exception
            // message.
            key = combineKey(key);

            v = client.incr(key, 1, initValue);
            // Example: with initValue 1 and the stored counter at 999999, incr gives 1000000,
            // which is returned while the key is removed; the next call recreates the key with 1.
            if (v >= 1000000) {
                client.delete(key);
            } else if (v <= 0) {
                client.delete(key);
                v = Math.abs(v);
            } else if (v == initValue) {
                v = initValue;
            }
        } catch (Exception e) {
            logger.error("incr缓存出错: key={}", key, e);
            throw new RuntimeException("incr缓存出错: key=" + key, e);
        } finally {
            this.shutdown(client);
        }
        return v;
    }

    @Override
    public Long incrByWithException(String key, long increment, long seconds) {
        return null;
    }

    @Override
    public Double incrByWithException(String key, double increment, long seconds) {
        return null;
    }

    /**
     * 释放资源
     */
    public void shutdown(MemcachedClient client) {
        // Null arises when client creation threw before assignment; skipping it lets every finally
        // block call this unconditionally.
        if (null != client) {
            client.shutdown();
        }
    }
    /**
     * No persistent variant exists on this provider; this and the structure methods that follow
     * fail with a RuntimeException.
     */
    @Override
    public boolean setPersistCache(String group,String key, Object value) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public <T> void lpush(String group,String key, List<T> value, int seconds) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public <T> void rpush(String group,String key, List<T> value, int seconds) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public <T> List<T> getList(String group,String key, Integer from, Integer to, Class<T> clz) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public <T> void hset(String group,String key, String field, T value, int seconds) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public <T> T hget(String group,String key, String field, Class<T> clz) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public <T> List<T> hget(String group,String key, String field, TypeReference<List<T>> typeReference){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public <K, V> Map<K, V>  hgetMap(String group,String key, String field, TypeReference<Map<K, V>> typeReference){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public boolean hdel(String group,String key, String[] field) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    /**
     * The hincrBy overloads throw with a message naming the method instead of the generic
     * unsupported text.
     */
    @Override
    public Long hincrBy(String key, String field, int count) {
        throw new RuntimeException("MemCached hincrBy 出错");
    }

    @Override
    public Long hincrBy(String group,String key, String field, int count) {
        throw new RuntimeException("MemCached hincrBy 出错");
    }
    @Override
    public Long hincrBy(String key, String field, Long count){
        throw new RuntimeException("MemCached hincrBy 出错");
    }

    @Override
    public Long hincrBy(String group,String key, String field, Long count){
        throw new RuntimeException("MemCached hincrBy 出错");
    }

    @Override
    public boolean expire(String group,String key, int seconds) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Set<String> getKeys(String group,String pattern) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    /**
     * Sorted-set operations, including zscan and the score-returning ranges, all throw.
     */
    @Override
    public Long zadd(String group,String key, Map<String, Long> scoreMembers) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Set<String> zrange(String group,String key, Long start, Long end) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Set<String> zrevrange(String group,String key, Long start, Long end) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Long zrem(String group,String key, List<String> members) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Long zcard(String group,String key) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Long zscore(String group,String key,  String members) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Long zcount(String group,String key, Long min, Long max) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Long zcount(String group,String key, String min, String max) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public ScanResult<Tuple> zscan(String key, String cursor) {
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public ScanResult<Tuple> zscan(String group,String key, String cursor) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Long zadd(String group,String key, Map<String, Long> scoreMembers, int seconds) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Map<Long, String> zrangeWithScores(String group,String key, Long start, Long end) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Map<Long, String> zrevrangeWithScores(String group,String key, Long start, Long end){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    /**
     * Only incrByWithException(key, initValue) supports counters on this provider; this variant
     * throws.
     */
    @Override
    public Long incrBy(String key, long count , long initValue){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public Long setnx(String group,String key, String value){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public Transaction multi(){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    /**
     * The no-argument shutdown throws; connections are released per call by shutdown(client)
     * instead.
     */
    @Override
    public void shutdown(){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    /**
     * watch and unwatch throw with a not-implemented message, as multi also throws.
     */
    @Override
    public String watch(String... key){
        throw new RuntimeException("暂未实现watch");
    }
    @Override
    public void unwatch(){
        throw new RuntimeException("暂未实现unwatch");
    }
    /**
     * hgetAll and hscan throw in both the grouped and ungrouped forms.
     */
    @Override
    public Map<String, String> hgetAll(String key){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public Map<String, String> hgetAll(String group,String key){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, String
            cursor){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String group,String key, String cursor){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    /**
     * Each group-less hmget overload forwards to its group version using getGroup(), which then
     * throws, so every hmget variant fails.
     */
    @Override
    public List<String> hmget(String key, String[] fields){
        return hmget(getGroup(),key,fields);
    }
    @Override
    public List<String> hmget(String group,String key, String[] fields){
        throw new RuntimeException("MemCached调用hmget方法时出错");
    }
    @Override
    public <T> Map<String,T> hmget(String key, String[] fields, Class<T> clazz){
        return hmget(getGroup(),key,fields,clazz);
    }
    @Override
    public <T> Map<String, T>  hmget(String group,String key, String[] fields, Class<T> clazz){
        throw new RuntimeException("MemCached调用hmget方法时出错");
    }

    @Override
    public <T> Map<String, List<T>>  hmget(String key, String[] fields, TypeReference<List<T>> typeReference){
        return hmget(getGroup(),key,fields,typeReference);
    }

    @Override
    public <T> Map<String, List<T>>  hmget(String group,String key, String[] fields, TypeReference<List<T>> typeReference){
        throw new RuntimeException("MemCached调用hmget方法时出错");
    }

    @Override
    public Set<String> hkeys(String key) {
        throw new RuntimeException("MemCached调用hkeys方法时出错");
    }

    @Override
    public Set<String> hkeys(final String group,final String key) {
        throw new RuntimeException("MemCached调用hkeys方法时出错");
    }

    /**
     * Remaining time to live cannot be read through this provider; the call throws.
     */
    @Override
    public long getToLiveTime(final String group,final String key) {
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public boolean mset(final String group,final Map<String, String> dataMap){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public boolean hmset(String key, Map<String, String> dataMap){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public boolean hmset(String group,String key, Map<String, String> dataMap){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    /**
     * Pub/sub, including key-expiry subscription, is unavailable here, and each of these methods
     * throws immediately.
     */
    @Override
    public void subscribe(String group,String channel, IRedisSubProcessor<String> processor) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public void publish(String group,String channel, String message) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    /**
     * The HyperLogLog operations pfadd, pfcount and pfmerge all throw.
     */
    @Override
    public boolean pfadd(String group,String key, String[] elements){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public long pfcount(String group,String key){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public long pfcount(String group,String[] keys){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public boolean pfmerge(String group,String destKey, String[] sourceKeys){
        throw new RuntimeException("MemCached不支持该方法！");
    }
    @Override
    public Set<String> delCacheByPattern(String group,String pattern){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public void subscribeKeyExpiredEvent(IRedisSubProcessor<String> lis) {
        throw new RuntimeException("MemCached不支持该方法！");
    }

    /**
     * Hash increments that report errors also throw, as the hincrBy overloads do.
     */
    @Override
    public Long hincrByWithException(String group,String key, String field,Long value){
        throw new RuntimeException("MemCached不支持该方法！");
    }

    @Override
    public Double hincrByWithException(String group,String key, String field,Double value){
        throw new RuntimeException("MemCached不支持该方法！");
    };

    /**
     * Multi-key reads throw even though single-key getCache works, so reading several keys means
     * one getCache call per key.
     */
    @Override
    public <T> List<T> mget(String group,final String[] keys,Class<T> clz){
        throw new RuntimeException("MemCached不支持该方法！");
    };
    @Override
    public <T> List<T> mget(String group,final String[] keys,TypeReference<T> clz){
        throw new RuntimeException("MemCached不支持该方法！");
    };

}
