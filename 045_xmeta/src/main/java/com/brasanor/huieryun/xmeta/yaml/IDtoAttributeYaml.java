/*
 * Common type of the entries that DtoYaml.readAttrInSpecType produces.
 */
package com.brasanor.huieryun.xmeta.yaml;

import java.util.Map;

public interface IDtoAttributeYaml {
    Map<String, ?> pack2Map();

    String getClazz();
}
