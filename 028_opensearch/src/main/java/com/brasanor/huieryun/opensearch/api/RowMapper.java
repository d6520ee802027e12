/*
 * Converts one row, given as a key-to-value map, into T.
 */
package com.brasanor.huieryun.opensearch.api;

import java.util.Map;

public interface RowMapper<T> {

    T mapRow(Map<String,Object> row);
}
