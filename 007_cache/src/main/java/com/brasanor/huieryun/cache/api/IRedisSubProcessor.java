/*
 * Callback contract taking a channel name and a message of type T.
 */
package com.brasanor.huieryun.cache.api;

public interface IRedisSubProcessor<T> {

	void process(String channel, T message);
}
