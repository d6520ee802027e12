/*
 * Result-set handler whose only member is a constructor that passes all six arguments unchanged to
 * MyBatis's DefaultResultSetHandler, so results map exactly as they do by default.
 */
package com.brasanor.huieryun.plugin;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.resultset.DefaultResultSetHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 元数据扩展开启时替代mybatis默认结果集处理的处理器(见ParameterInterceptor)
 */
public class MyResultSetHandler extends DefaultResultSetHandler {

    /**
     * Same parameters in the same order as the DefaultResultSetHandler constructor, so code that
     * builds the default handler can build this one instead.
     */
    public MyResultSetHandler(Executor executor, MappedStatement mappedStatement, ParameterHandler parameterHandler,
                              ResultHandler<?> resultHandler, BoundSql boundSql, RowBounds rowBounds) {
        super(executor, mappedStatement, parameterHandler, resultHandler, boundSql, rowBounds);
    }
}
