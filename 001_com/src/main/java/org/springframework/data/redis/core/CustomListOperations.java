package org.springframework.data.redis.core;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 字符串有序队列操作接口
 */
public interface CustomListOperations<K, V> extends ListOperations<K, V> {
    /**
     * 多个列表的头部执行阻塞式的 pop 操作（超时为0）
     * @param keys 同时遍历
     */
    List<V> leftPop(final K[] keys);

    /**
     * 多个列表的头部执行阻塞式的 pop 操作
     * timeout为多个key总的等待时间，非单个等待时间
     */
    List<V> leftPop(final K[] keys, final long timeout, final TimeUnit unit);

    /**
     * 多个列表的尾部执行阻塞式的 pop 操作（超时为0）
     * @param keys 同时遍历
     */
    List<V> rightPop(final K[] keys);

    /**
     * 多个列表的尾部执行阻塞式的 pop 操作
     * timeout为多个key总的等待时间，非单个等待时间
     */
    List<V> rightPop(final K[] keys, final long timeout, final TimeUnit unit);

}
