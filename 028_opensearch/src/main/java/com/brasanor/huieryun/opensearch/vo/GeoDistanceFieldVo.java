package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.DistanceUnit;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 *
 * geo-distance地理位置查询字段对象
 *
 *
 */
@ApiModel(value="GeoDistanceFieldVo", description="geo-distance查询字段")
public class GeoDistanceFieldVo  {


	/**
	 * 字段名
	 */
	@ApiModelProperty("字段名")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String fieldName;

	/**
	 * 纬度
	 */
	@ApiModelProperty("纬度")
	protected double lat;

	/**
	 * 经度
	 */
	@ApiModelProperty("经度")
	protected double lon;

	/**
	 * 距离范围
	 */
	@ApiModelProperty("距离范围")
	protected double distance;

	/**
	 * 距离单位(默认KILOMETERS)
	 */
	@ApiModelProperty("距离单位")
	protected DistanceUnit distanceUnit = DistanceUnit.KILOMETERS;

	/**
	 * @param fieldName 字段名
	 * @param lat	 纬度
	 * @param lon	 经度
	 * @param distance 距离范围
	 */
	public GeoDistanceFieldVo(String fieldName, double lat, double lon, double distance) {
		// This form leaves distanceUnit at KILOMETERS, so a distance of 5 means 5 kilometers.
		super();
		this.fieldName = fieldName;
		// Latitude comes before longitude in both constructors. Both are double, so swapped
		// arguments still compile.
		this.lat = lat;
		this.lon = lon;
		this.distance = distance;
	}

	/**
	 * @param fieldName 字段名
	 * @param lat	 纬度
	 * @param lon	 经度
	 * @param distance 距离范围
	 * @param distanceUnit 距离单位
	 */
	public GeoDistanceFieldVo(String fieldName, double lat, double lon, double distance, DistanceUnit distanceUnit) {
		super();
		this.fieldName = fieldName;
		this.lat = lat;
		this.lon = lon;
		this.distance = distance;
		// A null distanceUnit replaces the KILOMETERS default; no fallback is applied.
		this.distanceUnit = distanceUnit;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @param lat the lat to set
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	/**
	 * @return the lon
	 */
	public double getLon() {
		return lon;
	}

	/**
	 * @param lon the lon to set
	 */
	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(double distance) {
		// No range check: zero or negative distances are stored as given.
		this.distance = distance;
	}

	/**
	 * @return the distanceUnit
	 */
	public DistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	/**
	 * @param distanceUnit the distanceUnit to set
	 */
	public void setDistanceUnit(DistanceUnit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}


}
