/*
 * Combines all operation interfaces into one cache contract and adds the type constants that
 * CacheFactory matches registry types against. It also declares transaction and shutdown calls.
 * The list-based eval overloads both delegate to the abstract eval with Object.class as the result
 * type.
 */
package com.brasanor.huieryun.cache.api;

import java.util.List;

/**
 * 缓存接口
 */
public interface ICacheService extends IBaseOperations, IKeyOperations, IValueOperations, IListOperations, ISetOperations, IZSetOperations, IHashOperations, IGeoOperations, IHyperLogLogOperations {
    /**
     * CacheFactory compares these constants against the upper-cased registry type, so they must
     * stay upper case.
     */
    String TYPE_REDIS = "REDIS";
    String TYPE_MEMCACHED = "MEMCACHED";
    String TYPE_ALIYUN_REDIS = "ALIYUN_REDIS";
    String TYPE_ALIYUN_MEMCACHE = "ALIYUN_MEMCACHE";

    void multi();

    void shutdown();

    void watch(String... keys);

    void unwatch();

    /**
     * 该方法不建议直接调用，有存在多余参数或参数不足的风险
     *
     * @return 脚本执行结果
     */
    default Object eval(final String script, final List<String> keys, final List<String> args) {
        // Converts args to an array and asks for an Object result. A null args list throws
        // NullPointerException.
        return eval(script, Object.class, keys, args.toArray());
    }

    /**
     * 该方法不建议直接调用，有存在多余参数或参数不足的风险
     *
     * @return 脚本执行结果
     */
    default Object eval(final String script, final List<String> keys, final Object[] args) {
        return eval(script, Object.class, keys, args);
    }

    /**
     * 该方法不建议直接调用，有存在多余参数或参数不足的风险
     *
     * @param asResultType 支持Json(Redis lua脚本使用cjson,字段顺序乱掉)，其他复杂类型请使用String类型，然后Json.parse
     * @return 脚本执行结果
     */
    <T> T eval(final String script, Class<T> asResultType, final List<String> keys, final Object[] args);
}
