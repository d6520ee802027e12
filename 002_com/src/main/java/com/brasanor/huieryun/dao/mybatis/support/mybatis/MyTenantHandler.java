/*
 * Supplies the MyBatis-Plus tenant-line plugin with the tenant id to add to SQL and the tables to
 * leave out. The tenant id is read from ServiceContext on each call, with -1 as fallback. Matching
 * is case-insensitive: configured names are upper-cased once here and each incoming name before
 * lookup, and TABLES and COLUMNS, plain or backquoted, are always ignored.
 */
package com.brasanor.huieryun.dao.mybatis.support.mybatis;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.extension.plugins.handler.TenantLineHandler;
import com.brasanor.app.ServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTenantHandler implements TenantLineHandler {
    private static final Logger log = LoggerFactory.getLogger(MyTenantHandler.class);

    /**
     * 默认需要忽略的表名列表
     */
    private static final List<String> IGNORE_TENANT_TABLES = Arrays.asList("TABLES","`TABLES`", "`COLUMNS`", "COLUMNS");
    private final List<String> ignoreTenantTables;

    public MyTenantHandler(@Nullable List<String> ignoreTenantTables){
        // A null or empty list uses the shared defaults; otherwise ["user_log"] yields [USER_LOG,
        // TABLES, `TABLES`, `COLUMNS`, COLUMNS].
        if (ObjectUtil.isNotEmpty(ignoreTenantTables)) {
            this.ignoreTenantTables = new ArrayList<>();
            for (String ignoreTenantTable:ignoreTenantTables) {
                this.ignoreTenantTables.add(ignoreTenantTable.toUpperCase());
            }
            this.ignoreTenantTables.addAll(IGNORE_TENANT_TABLES);
        }else {
            this.ignoreTenantTables = IGNORE_TENANT_TABLES;
        }
    }

    @Override
    public Expression getTenantId() {
        return new LongValue(ObjectUtil.defaultIfNull(ServiceContext.getContext().getRequestTenantId(),-1L));
    }

    @Override
    public boolean ignoreTable(String tableName) {
        boolean result = ignoreTenantTables.contains(tableName.toUpperCase());
        if(log.isInfoEnabled()) {
            log.info("是否为忽略表：{},结果：{}", tableName,result);
        }
        return result;
    }
}
