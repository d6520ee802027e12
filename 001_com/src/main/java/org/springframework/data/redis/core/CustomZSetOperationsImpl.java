/*
 * Adds sorted-set range commands whose bounds arrive as strings: each method serializes the key,
 * runs one connection command through the template's execute, and deserializes member replies.
 * Methods using getRange parse the bounds as numbers into a half-open interval, while the
 * zrangeByScore overloads pass the strings unparsed and removeRange treats them as member bounds.
 */
package org.springframework.data.redis.core;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Set;

import org.springframework.data.redis.connection.RedisZSetCommands.Limit;
import org.springframework.data.redis.connection.RedisZSetCommands.Range;
import org.springframework.data.redis.connection.RedisZSetCommands.Tuple;

/**
 * 有序集合实现增强方法
 */
public class CustomZSetOperationsImpl<K, V> extends DefaultZSetOperations<K, V> implements CustomZSetOperations<K, V>{
    CustomZSetOperationsImpl(RedisTemplate<K, V> template) {
        super(template);
    }

    @Override
    public Long count(K key, String min, String max) {
        byte[] rawKey = rawKey(key);

        // getRange runs inside the callback, so a non-numeric bound surfaces as a RuntimeException
        // from execute; with min "5" and max "10" the count covers scores from 5 up to but not
        // including 10.
        return execute((RedisCallback<Long>)redisConnection ->{
            Range range = getRange(min, max);
            return redisConnection.zCount(rawKey, range);
        });
    }

    @Override
    public Set<V> zrangeByScore(K key, String min, String max) {
        byte[] rawKey = rawKey(key);

        // The bounds reach the connection as given, without getRange's parsing or its exclusive
        // upper bound.
        Set<byte[]> rawValues =execute(connection -> connection.zRangeByScore(rawKey, min, max));

        return deserializeValues(rawValues);
    }

    @Override
    public Set<V> zrangeByScore(K key, String min, String max, int offset, int count) {
        byte[] rawKey = rawKey(key);

        Set<byte[]> rawValues = execute(connection -> connection.zRangeByScore(rawKey, min, max, offset, count));

        return deserializeValues(rawValues);
    }

    @Override
    public Set<TypedTuple<V>> rangeByScoreWithScores(K key, String min, String max) {
        byte[] rawKey = rawKey(key);

        Range range = getRange(min, max);

        Set<Tuple> rawValues = execute(connection -> connection.zRangeByScoreWithScores(rawKey, range));

        return deserializeTupleValues(rawValues);
    }

    /**
     * 解析分数区间：包含最小值，不包含最大值
     */
    private Range getRange(String min, String max){
        // Both bounds are parsed with the default locale's NumberFormat, so the accepted decimal
        // separator follows that locale; a parse failure is rethrown unchecked with the offending
        // value in its message.
        Range range = Range.range();

        try {
            range.gte(NumberFormat.getInstance().parse(min));
        } catch (ParseException e) {
            throw new RuntimeException("参数值类型错误，请输入数字类型的字符串: 参数值="+ min, e);
        }

        try {
            range.lt(NumberFormat.getInstance().parse(max));
        } catch (ParseException e) {
            throw new RuntimeException("参数值类型错误，请输入数字类型的字符串: 参数值="+ max, e);
        }

        return range;
    }

    @Override
    public Set<TypedTuple<V>> rangeByScoreWithScores(K key, String min, String max, long offset, long count) {
        byte[] rawKey = rawKey(key);

        Set<Tuple> rawValues = execute(connection ->{
            Range range = getRange(min, max);

            Limit limit = Limit.limit();
            // Limit takes int values, so the long offset and count are narrowed with intValue.
            limit.offset(new Long(offset).intValue());
            limit.count(new Long(count).intValue());

            return connection.zRangeByScoreWithScores(rawKey, range, limit);
        });

        return deserializeTupleValues(rawValues);
    }

    @Override
    public Long removeRangeByScore(K key, String min, String max) {
        byte[] rawKey = rawKey(key);

        return execute((RedisCallback<Long>)redisConnection ->{
            Range range = getRange(min, max);
            return redisConnection.zRemRangeByScore(rawKey, range);
        });
    }

    @Override
    public Long removeRange(K key, final String start, final String end) {
        byte[] rawKey = rawKey(key);

        return execute((RedisCallback<Long>) redisConnection -> {
            // A lexicographic range over member strings, start inclusive and end exclusive, used
            // by ZREMRANGEBYLEX instead of scores.
            Range range = Range.range();
            range.gte(start);
            range.lt(end);
            return redisConnection.zRemRangeByLex(rawKey, range);
        });
    }
}
