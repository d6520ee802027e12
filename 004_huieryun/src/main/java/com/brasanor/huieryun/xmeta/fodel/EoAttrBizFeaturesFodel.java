package com.brasanor.huieryun.xmeta.fodel;

/**
 * EO属性的业务特性，由yaml属性的bizFeatures填充
 */
public class EoAttrBizFeaturesFodel {
}
