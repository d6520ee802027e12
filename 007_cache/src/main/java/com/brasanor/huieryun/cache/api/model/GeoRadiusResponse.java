/*
 * Carries one GEORADIUS hit: the member is fixed at construction, and distance and coordinate are
 * filled in afterwards through setters.
 */
package com.brasanor.huieryun.cache.api.model;

import java.io.Serializable;

/**
 * GEORADIUS 结果：成员、距离、坐标
 */
public class GeoRadiusResponse implements Serializable {

	private static final long serialVersionUID = -2795498618346386385L;

	private final String member;

	/**
	 * Stays 0.0 unless setDistance is called.
	 */
	private double distance;

	/**
	 * Null unless setCoordinate is called.
	 */
	private GeoCoordinate coordinate;

	public GeoRadiusResponse(String member) {
		this.member = member;
	}

	public String getMember() {
		return member;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public GeoCoordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(GeoCoordinate coordinate) {
		this.coordinate = coordinate;
	}
}
