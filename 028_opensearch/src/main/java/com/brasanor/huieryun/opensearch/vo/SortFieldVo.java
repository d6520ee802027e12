/*
 * Describes one sort criterion for a search: a field name inherited from CommonFiledVo, a sort
 * order, and optional geo-distance settings. The constructors are protected, so callers create
 * instances through the static build methods, which default to descending order. The geo settings
 * start as false, 0.0, 0.0 and kilometres, and are changed only through their setters after
 * building.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.DistanceUnit;
import com.brasanor.huieryun.opensearch.enums.SortOrder;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

/**
 * 排序字段
 */
@ApiModel(value = "SortFieldVo", description = "排序字段")
public class SortFieldVo extends CommonFiledVo {

    /**
     * 排序方式
     */
    @ApiModelProperty(value = "排序方式")
    protected SortOrder order;

    /**
     * 使用距离排序
     */
    @ApiModelProperty(value = "使用距离排序")
    protected boolean geoDistanceSort;

    /**
     * 纬度
     */
    @ApiModelProperty(value = "纬度")
    protected double lat;

    /**
     * 经度
     */
    @ApiModelProperty(value = "经度")
    protected double lon;

    /**
     * 距离单位
     */
    @ApiModelProperty(value = "距离单位")
    protected DistanceUnit distanceUnit = DistanceUnit.KILOMETERS;

    /**
     * 受保护的默认构造函数
     */
    protected SortFieldVo() {
    }

    /**
     * 按键值初始化排序字段
     * @param fieldName 字段名称
     * @param order 排序模式：ASC升序 DESC降序
     */
    protected SortFieldVo(String fieldName, SortOrder order) {
        // fieldName is declared in CommonFiledVo, not here; this constructor sets only the name
        // and the order.
        this.fieldName = fieldName;
        this.order = order;
    }

    /**
     * 按键值初始化排序字段，默认为降序
     * @param sortField 字段名
     * @return 排序字段
     */
    @ApiOperation(value = "设置排序字段，默认为降序", response = SortFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "sortField", value = "字段名", dataType = "String", required = true) })
    public static SortFieldVo build(String sortField) {
        // Delegates to the two-argument factory with SortOrder.DESC, so a bare field name sorts
        // descending.
        return build(sortField, SortOrder.DESC);
    }

    /**
     * 初始化排序字段
     * @param fieldName 字段名称
     * @param order 排序模式：ASC升序 DESC降序
     * @return 排序字段
     */
    @ApiOperation(value = "设置排序字段", response = SortFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "order", value = "排序方式：ASC为升序 DESC为降序", dataType = "SortOrder", required = true) })
    public static SortFieldVo build(String fieldName, SortOrder order) {
        // A built instance has geoDistanceSort false and lat/lon at 0.0, so a distance sort needs
        // those values set afterwards.
        return new SortFieldVo(fieldName, order);
    }

    /**
     * The order accessors are final, but the geo-distance accessors below are not and can be
     * overridden by subclasses.
     */
    public final SortOrder getOrder() {
        return this.order;
    }

    public final void setOrder(SortOrder order) {
        this.order = order;
    }

    public boolean isGeoDistanceSort() {
        return this.geoDistanceSort;
    }

    public void setGeoDistanceSort(boolean geoDistanceSort) {
        this.geoDistanceSort = geoDistanceSort;
    }

    public double getLat() {
        return this.lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return this.lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public DistanceUnit getDistanceUnit() {
        return this.distanceUnit;
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
