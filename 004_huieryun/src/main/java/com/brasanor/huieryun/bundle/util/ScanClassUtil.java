/*
 * Filters a class list by the end of each class's fully qualified name.
 */
package com.brasanor.huieryun.bundle.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描class工具类
 */
public final class ScanClassUtil {

    /**
     * 根据条件过滤class列表
     */
    public static List<Class> filterClzByCondition(List<Class> clzzs, String suffix) {
        List<Class> results = new ArrayList<>();

        for (Class c : clzzs) {
            // Keeps input order and leaves the input list unchanged.
            if (c.getName().endsWith(suffix)) {
                results.add(c);
            }
        }
        return results;
    }
}
