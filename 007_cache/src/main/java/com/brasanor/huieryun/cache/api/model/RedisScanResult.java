/*
 * Pairs a scan cursor kept as raw bytes with the result list of that step; within the shown code,
 * only the constructor sets them.
 */
package com.brasanor.huieryun.cache.api.model;

import java.util.List;

public class RedisScanResult<T> {

	private byte[] cursor;

	private List<T> results;

	public RedisScanResult(byte[] cursor, List<T> results) {
		this.cursor = cursor;
		this.results = results;
	}

}
