/*
 * Supplied by the using application; DaoAutoConfiguration passes it to DataLimitAspect.
 */
package com.brasanor.huieryun.datalimit.service;

/**
 * 元数据查询服务(由使用方提供)：表是否受数据权限控制
 */
public interface IMetaDataQueryService {

    boolean isEntityUnderControl(String tableName);
}
