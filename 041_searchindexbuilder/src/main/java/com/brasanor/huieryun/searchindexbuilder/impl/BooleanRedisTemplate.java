/*
 * RedisTemplate for String keys and Boolean values: keys and hash keys use a string serializer,
 * values and hash values use BooleanRedisSerializer, and every connection is wrapped as a string
 * connection.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import org.springframework.data.redis.connection.DefaultStringRedisConnection;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class BooleanRedisTemplate extends RedisTemplate<String, Boolean> {

	public BooleanRedisTemplate() {
		StringRedisSerializer stringSerializer = new StringRedisSerializer();
		setKeySerializer(stringSerializer);
		setHashKeySerializer(stringSerializer);

		BooleanRedisSerializer booleanSerializer = new BooleanRedisSerializer();
		setValueSerializer(booleanSerializer);
		setHashValueSerializer(booleanSerializer);
	}

	/**
	 * Runs the default serializer setup first, then binds the factory and calls
	 * afterPropertiesSet, so the template is ready without a container initializing it.
	 */
	public BooleanRedisTemplate(RedisConnectionFactory connectionFactory) {
		this();
		setConnectionFactory(connectionFactory);
		afterPropertiesSet();
	}

	/**
	 * Wrapping the raw connection in DefaultStringRedisConnection lets callbacks use String-based
	 * commands.
	 */
	protected RedisConnection preProcessConnection(RedisConnection connection, boolean existingConnection) {
		return new DefaultStringRedisConnection(connection);
	}

}
