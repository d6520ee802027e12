/*
 * Type model for an EO that adds a table name, which can be absent, and business features.
 */
package com.brasanor.huieryun.xmeta.fodel;

import lombok.Getter;
import lombok.Setter;

/**
 * EO的模板数据模型
 */
@Getter
@Setter
public class EoFodel extends AbstractTypeFodel {

    /**
     * 表名，扩展定义没有表名
     */
    private String table;
    private EoBizFeaturesFodel bizFeatures;
}
