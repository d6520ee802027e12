/*
 * Converts one Elasticsearch search hit into a caller-defined result object.
 */
package com.brasanor.huieryun.searchapi.es;

import org.elasticsearch.search.SearchHit;

public interface RowMapper<T> {
    T mapRow(SearchHit sh);
}
