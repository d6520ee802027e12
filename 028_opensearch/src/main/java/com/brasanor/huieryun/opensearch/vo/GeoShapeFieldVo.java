package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.ShapeRelation;
import com.brasanor.huieryun.opensearch.enums.ShapeType;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 *
 * geo-shape地理位置查询字段对象
 *
 *
 */
@ApiModel(value="GeoShapeFieldVo", description="geo-shape查询字段")
public class GeoShapeFieldVo {


	/**
	 * 字段名
	 */
	@ApiModelProperty("字段名")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String fieldName;

	/**
	 * 图形类型
	 */
	@ApiModelProperty("图形类型")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected ShapeType shapeType;

	/**
	 * 图形关系 默认ShapeRelation.INTERSECTS
	 */
	@ApiModelProperty("图形关系")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected ShapeRelation shapeRelation = ShapeRelation.INTERSECTS;

	/**
	 * 点
	 */
	@ApiModelProperty("点")
	protected PointType pointType;



	/**
	 * 定义点类型
	 *
	 *
	 */
	public static class PointType {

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
		 * Leaves lat and lon at 0.0 until the setters are called.
		 */
		public PointType() {
			super();
		}

		/**
		 * @param lat 纬度
		 * @param lon 经度
		 */
		public PointType(double lat, double lon) {
			super();
			// Latitude first, then longitude. Both are double, so swapped arguments still compile.
			this.lat = lat;
			this.lon = lon;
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

	}

	/**
	 * @param fieldName 字段名
	 * @param shapeType 图形类型
	 * @param pointType 点
	 */
	public GeoShapeFieldVo(String fieldName, ShapeType shapeType, PointType pointType) {
		// shapeRelation stays at its INTERSECTS default with this constructor.
		super();
		this.fieldName = fieldName;
		this.shapeType = shapeType;
		// The PointType is held by reference, so later setLat or setLon calls on it change this
		// object's point.
		this.pointType = pointType;
	}

	/**
	 * @param fieldName 字段名
	 * @param shapeType 图形类型
	 * @param shapeRelation 图形关系
	 * @param pointType 点
	 */
	public GeoShapeFieldVo(String fieldName, ShapeType shapeType, ShapeRelation shapeRelation, PointType pointType) {
		super();
		this.fieldName = fieldName;
		this.shapeType = shapeType;
		// A null shapeRelation replaces the INTERSECTS default; no fallback is applied.
		this.shapeRelation = shapeRelation;
		this.pointType = pointType;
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
	 * @return the shapeType
	 */
	public ShapeType getShapeType() {
		return shapeType;
	}

	/**
	 * @param shapeType the shapeType to set
	 */
	public void setShapeType(ShapeType shapeType) {
		// shapeType is not checked against pointType; any combination is accepted.
		this.shapeType = shapeType;
	}

	/**
	 * @return the shapeRelation
	 */
	public ShapeRelation getShapeRelation() {
		return shapeRelation;
	}

	/**
	 * @param shapeRelation the shapeRelation to set
	 */
	public void setShapeRelation(ShapeRelation shapeRelation) {
		this.shapeRelation = shapeRelation;
	}

	/**
	 * @return the pointType
	 */
	public PointType getPointType() {
		return pointType;
	}

	/**
	 * @param pointType the pointType to set
	 */
	public void setPointType(PointType pointType) {
		this.pointType = pointType;
	}
}
