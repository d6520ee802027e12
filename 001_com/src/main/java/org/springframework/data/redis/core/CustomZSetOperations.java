package org.springframework.data.redis.core;

import java.util.Set;

/**
 * 增强有序集合接口方法
 */
public interface CustomZSetOperations<K, V> extends ZSetOperations<K, V> {
    /**
     * 计算在有序集合中指定区间分数的成员数
     */
    Long count(K key, String min, String max);

    /**
     * 正序遍历有序集合,(获取指定分数范围的元素).
     * @param min 最小分数
     * @param max 最大分数
     */
    Set<V> zrangeByScore(K key, String min, String max);

    /**
     * 正序遍历有序集合,(获取指定分数范围的元素).
     * @param min 最小分数
     * @param max 最大分数
     * @param offset 排名开始位置
     * @param count 在偏移位置的后多少位
     */
    Set<V> zrangeByScore(K key, String min, String max, int offset, int count);

    /**
     * 正序遍历并携带scores
     */
    Set<TypedTuple<V>> rangeByScoreWithScores(K key, String min, String max);

    /**
     * 正序遍历并携带scores
     * @param min 最小分数
     * @param max 最大分数
     * @param offset 排名开始位置
     * @param count 在偏移位置的后多少位
     */
    Set<TypedTuple<V>> rangeByScoreWithScores(K key, String min, String max, long offset, long count);

    /**
     * 有序集合中删除指定分数区间的全部元素
     */
    Long removeRangeByScore(K key, String min, String max);

    /**
     * Removes members in the lexicographic range from start (included) to end (excluded). Scores
     * are ignored, so this only makes sense when all members share one score.
     */
    Long removeRange(K key, String start, String end);

}
