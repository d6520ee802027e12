/*
 * Process-wide set of table names built on a concurrent key set, so threads add and check names
 * without extra locking; adding a name twice changes nothing and no method removes entries.
 */
package com.brasanor.huieryun.datalimit.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已标记为受控(不使用缓存)的表
 */
public final class ControlledEntityHolder {

    private static final Set<String> TABLES = ConcurrentHashMap.newKeySet();

    private ControlledEntityHolder() {
    }

    /**
     * A null name throws NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static boolean hasTable(String tableName) {
        return TABLES.contains(tableName);
    }

    public static void addTable(String tableName) {
        TABLES.add(tableName);
    }
}
