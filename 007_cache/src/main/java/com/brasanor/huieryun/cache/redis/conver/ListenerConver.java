/*
 * Wraps a string subscription processor in an anonymous JedisPubSub, so each message Jedis
 * delivers on a subscribed channel is handed to it.
 */
package com.brasanor.huieryun.cache.redis.conver;

import com.brasanor.huieryun.cache.api.IRedisSubProcessor;

import redis.clients.jedis.JedisPubSub;

public class ListenerConver {

    public static JedisPubSub conver(final IRedisSubProcessor<String> processor) {
        return new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                // Only plain channel messages reach the processor; pattern-subscription callbacks
                // keep JedisPubSub's defaults.
                processor.process(channel, message);
            }
        };
    }
}
