/*
 * Adds blocking pops across several lists: each pop method returns an empty list for a null or
 * empty key array, converts the timeout to seconds, serializes the keys, runs BLPOP or BRPOP
 * through the template's execute and deserializes the reply. The one-argument overloads pass 0,
 * which Redis treats as waiting with no limit.
 */
package org.springframework.data.redis.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.springframework.util.CollectionUtils;

/**
 * 队列操作方法实现扩展
 */
public class CustomListOperationsImpl<K, V> extends DefaultListOperations<K, V> implements CustomListOperations<K, V>{
    CustomListOperationsImpl(RedisTemplate<K, V> template) {
        super(template);
    }

    @Override
    public List<V> leftPop(K[] keys) {
        return leftPop(keys, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public List<V> leftPop(K[] keys, long timeout, TimeUnit unit) {
        if(Objects.isNull(keys) || keys.length == 0){
            return new ArrayList<V>(0);
        }

        int tm = (int) TimeoutUtils.toSeconds(timeout, unit);

        byte[][] rawKeys = rawKeys(Arrays.asList(keys));

        // As in Redis, the reply holds the key that was popped from followed by the popped value,
        // so the returned list carries both.
        List<byte[]> rawValues = execute(connection -> connection.bLPop(tm, rawKeys));

        // A timeout yields no elements, and callers get a new empty list rather than null.
        if(CollectionUtils.isEmpty(rawValues)){
            return new ArrayList<V>(0);
        }

        return deserializeValues(rawValues);
    }

    @Override
    public List<V> rightPop(K[] keys) {
        return rightPop(keys, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public List<V> rightPop(K[] keys, long timeout, TimeUnit unit) {
        if(Objects.isNull(keys) || keys.length == 0){
            return new ArrayList<V>(0);
        }

        int tm = (int) TimeoutUtils.toSeconds(timeout, unit);

        byte[][] rawKeys = rawKeys(Arrays.asList(keys));

        List<byte[]> rawValues = execute(connection -> connection.bRPop(tm, rawKeys));

        if(CollectionUtils.isEmpty(rawValues)){
            return new ArrayList<V>(0);
        }

        return deserializeValues(rawValues);
    }
}
