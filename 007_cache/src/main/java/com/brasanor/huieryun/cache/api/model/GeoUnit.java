/*
 * Four geo unit constants, with no fields or behavior of their own.
 */
package com.brasanor.huieryun.cache.api.model;

public enum GeoUnit {
	M, KM, MI, FT;
}
