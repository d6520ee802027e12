/*
 * Per-thread map from table name to the SQL conditions to add for it, created empty on first
 * access in each thread. addLimitRule replaces any earlier list for the same table, and
 * getLimitRule returns null for a table with none. clear drops the whole map from the thread,
 * which pooled threads need so rules do not carry over into the next task.
 */
package com.brasanor.huieryun.datalimit.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前线程的数据权限条件：表名 -> 需要追加的SQL条件
 */
public final class DataLimitContext {

    private static final ThreadLocal<Map<String, List<String>>> LIMIT_RULES = ThreadLocal.withInitial(HashMap::new);

    private DataLimitContext() {
    }

    public static void addLimitRule(String tableName, List<String> rules) {
        LIMIT_RULES.get().put(tableName, rules);
    }

    public static List<String> getLimitRule(String tableName) {
        return LIMIT_RULES.get().get(tableName);
    }

    public static void clear() {
        LIMIT_RULES.remove();
    }
}
