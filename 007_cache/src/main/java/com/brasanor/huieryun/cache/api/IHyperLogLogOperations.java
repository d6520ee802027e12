package com.brasanor.huieryun.cache.api;

/**
 * Redis HyperLogLog 常用操作
 * 在 Redis 里面，每个 HyperLogLog 键只需要花费 12 KB 内存，就可以计算接近 2^64 个不同元素的基数。这和计算基数时，元素越多耗费内存就越多的集合形成鲜明对比。
 * 但是，因为 HyperLogLog 只会根据输入元素来计算基数，而不会储存输入元素本身，所以 HyperLogLog 不能像集合那样，返回输入的各个元素。
 */
public interface IHyperLogLogOperations extends IBaseOperations{

    /**
     * 将任意数量的元素添加到指定的HyperLogLog里面, Time complexity: O(1) to add every element.
     * @param key  key
     * @param elements    元素
     * @return     boolean
     */
    default boolean pfadd(String key, final String[] elements){
        // All elements are added under the default group.
        return pfadd(getDefaultGroup(), key, elements);
    }

    /**
     * 将任意数量的元素添加到指定的HyperLogLog里面, Time complexity: O(1) to add every element.
     * @param group 分组
     * @param key   key
     * @param elements     元素
     * @return      boolean
     */
    boolean pfadd(String group, String key, final String[] elements);


    /**
     * 返回指定HyperLogLog的近似基数。时间复杂度：在单个键的情况下为O(1)，或者在多个键的情况下为O(N)，其中N是给定键的数量（每个结构常数时间）
     * @param key   key
     * @return      long
     */
    default long pfcount(final String key){
        // Counts one HyperLogLog under the default group.
        return pfcount(getDefaultGroup(), key);
    }

    /**
     * 返回指定HyperLogLog的近似基数。时间复杂度：在单个键的情况下为O(1)，或者在多个键的情况下为O(N)，其中N是给定键的数量（每个结构常数时间）
     * @param group  分组
     * @param key    key
     * @return       long
     */
    long pfcount(String group, final String key);

    /**
     * 返回指定HyperLogLog的近似基数。时间复杂度：在单个键的情况下为O(1)，或者在多个键的情况下为O(N)，其中N是给定键的数量（每个结构常数时间）
     * @param keys   keys
     * @return       long
     */
    default long pfcount(final String[] keys){
        // In Redis, counting several keys returns the estimated cardinality of their union, not a
        // sum of the separate counts.
        return pfcount(getDefaultGroup(), keys);
    }

    /**
     * 返回指定HyperLogLog的近似基数。时间复杂度：在单个键的情况下为O(1)，或者在多个键的情况下为O(N)，其中N是给定键的数量（每个结构常数时间
     * @param group  分组
     * @param keys   keys数组
     * @return       long
     */
    long pfcount(String group, final String[] keys);


    /**
     * 将多个HyperLogLog合并为一个HyperLogLog
     * @param destkey  key
     * @param sourcekeys keys
     * @return boolean
     */
    default boolean pfmerge(String destkey, final String[] sourcekeys){
        // The destination and all source keys are resolved against the default group.
        return pfmerge(getDefaultGroup(), destkey, sourcekeys);
    }

    /**
     * 将多个HyperLogLog合并为一个HyperLogLog
     * @param group 分组
     * @param destkey key
     * @param sourcekeys keys
     * @return boolean
     */
    boolean pfmerge(final String group, String destkey, final String[] sourcekeys);
}
