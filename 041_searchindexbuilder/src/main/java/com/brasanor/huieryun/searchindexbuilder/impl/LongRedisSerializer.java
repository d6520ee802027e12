/*
 * Redis serializer that stores a Long as its decimal text in UTF-8 and parses it back, e.g. 42 is
 * stored as the bytes of "42".
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import java.nio.charset.StandardCharsets;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class LongRedisSerializer implements RedisSerializer<Long> {

	@Override
	public byte[] serialize(Long t) throws SerializationException {
		if (null == t) {
			return null;
		}
		return t.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public Long deserialize(byte[] bytes) throws SerializationException {
		// Null or empty bytes read as null; non-numeric text makes Long.valueOf throw
		// NumberFormatException.
		if (null == bytes || bytes.length == 0) {
			return null;
		}
		return Long.valueOf(new String(bytes, StandardCharsets.UTF_8));
	}

}
