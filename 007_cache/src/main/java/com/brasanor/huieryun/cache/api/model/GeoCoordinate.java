/*
 * Immutable longitude and latitude pair, built with longitude as the first constructor argument.
 */
package com.brasanor.huieryun.cache.api.model;

import java.io.Serializable;

/**
 * 经纬度坐标
 */
public class GeoCoordinate implements Serializable {

	private static final long serialVersionUID = 2906284389545869233L;

	private final double longitude;

	private final double latitude;

	public GeoCoordinate(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	@Override
	public String toString() {
		// Prints longitude first, e.g. (116.4,39.9) for longitude 116.4 and latitude 39.9.
		return "(" + longitude + "," + latitude + ")";
	}
}
