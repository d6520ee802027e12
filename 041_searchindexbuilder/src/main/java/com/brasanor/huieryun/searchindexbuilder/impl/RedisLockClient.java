/*
 * Keeps one Boolean flag in Redis under a fixed key that marks an index build in progress: lock
 * sets it, unlock clears it and isLock reads it.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

/**
 * 检查初始化索引库状态
 *
 */
public class RedisLockClient {

    private BooleanRedisTemplate redisTemplate;

    public RedisLockClient(BooleanRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * 返回索引库初始化状态
     * <p>
     * true为初始化中，false为非初始化中
     *
     * @return
     */
    public Boolean isLock() {
        // A missing key counts as not locked.
        if (redisTemplate.hasKey("huieryun.searchindexbuilder.indicesInitFlag")) {
            return redisTemplate.opsForValue().get("huieryun.searchindexbuilder.indicesInitFlag");
        } else {
            return false;
        }
    }

    /**
     * 获取lock，true获取成功，false获取失败
     *
     * @return
     */
    public Boolean lock() {
        // GETSET writes true and returns the old value in one atomic Redis step. A missing key
        // (null) or false means this caller took the flag; true means someone else holds it.
        Boolean previous = redisTemplate.opsForValue().getAndSet("huieryun.searchindexbuilder.indicesInitFlag", true);
        return previous == null || !previous;
    }

    /**
     * 解除锁
     */
    public void unlock() {
        // Clears the flag by writing false rather than deleting the key; lock treats false the
        // same as a missing key.
        redisTemplate.opsForValue().set("huieryun.searchindexbuilder.indicesInitFlag", false);
    }

}
