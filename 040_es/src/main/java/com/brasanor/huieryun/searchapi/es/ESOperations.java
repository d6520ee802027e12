/*
 * Declares Elasticsearch access: the transport client and filtered queries on an index and type,
 * whose hits a RowMapper converts to typed lists, optionally paged.
 */
package com.brasanor.huieryun.searchapi.es;

import java.util.List;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.QueryBuilder;

public interface ESOperations {
    TransportClient getClient();

    <T>List<T> queryWithFilter(String index, String type, QueryBuilder filter, RowMapper<T> rowMapper);

    <T>List<T> queryWithFilter(String index, String type, QueryBuilder filter, Integer skipRows, Integer pageSize, RowMapper<T> rowMapper);
}
