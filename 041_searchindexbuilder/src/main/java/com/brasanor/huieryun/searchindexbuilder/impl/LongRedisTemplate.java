/*
 * RedisTemplate preset for String keys and Long values: keys and hash keys use
 * StringRedisSerializer, and values and hash values use LongRedisSerializer.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import org.springframework.data.redis.connection.DefaultStringRedisConnection;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class LongRedisTemplate extends RedisTemplate<String, Long> {

	public LongRedisTemplate() {
		StringRedisSerializer stringSerializer = new StringRedisSerializer();
		setKeySerializer(stringSerializer);
		setHashKeySerializer(stringSerializer);

		LongRedisSerializer longSerializer = new LongRedisSerializer();
		setValueSerializer(longSerializer);
		setHashValueSerializer(longSerializer);
	}

	public LongRedisTemplate(JedisConnectionFactory connectionFactory) {
		// Calls the no-arg constructor first, so the serializers are set before the connection
		// factory.
		this();
		setConnectionFactory(connectionFactory);
	}

	/**
	 * Wraps each connection in DefaultStringRedisConnection so it also offers the String-based
	 * connection methods.
	 */
	protected RedisConnection preProcessConnection(RedisConnection connection, boolean existingConnection) {
		return new DefaultStringRedisConnection(connection);
	}

}
