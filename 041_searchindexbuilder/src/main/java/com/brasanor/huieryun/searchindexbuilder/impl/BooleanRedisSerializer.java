/*
 * Stores a Boolean in Redis as one byte: 1 for true, 0 for false or null. Reading gives true only
 * when the first byte is 1, and false for null or empty input, so a stored null reads back as
 * false.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class BooleanRedisSerializer implements RedisSerializer<Boolean> {



	@Override
	public byte[] serialize(Boolean t) throws SerializationException {
		if(null == t){
			return new byte[] {0};
		}
		if(t){
			return new byte[] {1};
		}else{
			return new byte[] {0};
		}
	}

	@Override
	public Boolean deserialize(byte[] bytes) throws SerializationException {
		if(null == bytes || bytes.length == 0){
			return false;
		}
		return bytes[0] == 1;
	}

}
