/*
 * Lombok data holder for two boolean business flags, both false by default.
 */
package com.brasanor.huieryun.xmeta.fodel;

import lombok.Data;

/**
 * EO的业务特性，取自yaml的bizFeatures
 */
@Data
public class EoBizFeaturesFodel {

    private boolean generalField;
    private boolean choreographed;
}
