/*
 * Builds the optional GEORADIUS flags as an insertion-ordered map in which a key with a null value
 * is a bare flag and count carries its number; every builder method returns this for chaining.
 */
package com.brasanor.huieryun.cache.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GEORADIUS 可选参数：withcoord、withdist、asc/desc、count
 */
public class GeoRadiusParam {

	private final Map<String, Object> params = new LinkedHashMap<>();

	public static GeoRadiusParam geoRadiusParam() {
		return new GeoRadiusParam();
	}

	public GeoRadiusParam withCoord() {
		params.put("withcoord", null);
		return this;
	}

	public GeoRadiusParam withDist() {
		params.put("withdist", null);
		return this;
	}

	public GeoRadiusParam sortAscending() {
		// asc and desc exclude each other and the later call wins, so
		// sortAscending().sortDescending() leaves only desc.
		params.remove("desc");
		params.put("asc", null);
		return this;
	}

	public GeoRadiusParam sortDescending() {
		params.remove("asc");
		params.put("desc", null);
		return this;
	}

	public GeoRadiusParam count(int count) {
		// Zero or negative counts are ignored, and any earlier count stays.
		if (count > 0) {
			params.put("count", count);
		}
		return this;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
