/*
 * Attribute model for EOs that adds a column name, a column type and business features to the base
 * attribute.
 */
package com.brasanor.huieryun.xmeta.fodel;

import lombok.Getter;
import lombok.Setter;

/**
 * EO属性的模板数据模型
 */
@Getter
@Setter
public class EoAttrFodel extends AbstractAttrFodel {

    private String column;
    private String columnType;
    private EoAttrBizFeaturesFodel bizFeatures;
}
