/*
 * String helpers for fully qualified class names: splitting one into package and simple name, and
 * turning one into a file path. Also formats the current time as text.
 */
package com.brasanor.huieryun.xmeta.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PackageUtils {

    /**
     * 根据全限定名获取包名和类名
     *
     * @param fqcn
     * @return
     */
    public static String[] splitNames(String fqcn) {
        int index = fqcn.lastIndexOf(".");
        // The test is index > 0, so a name with no dot or with only a leading dot gets a null
        // package. For example, "a.b.C" gives {"a.b", "C"} and "C" gives {null, "C"}.
        if (index > 0) {
            return new String[]{fqcn.substring(0, index), fqcn.substring(index + 1)};
        } else {
            return new String[]{null, fqcn};
        }
    }

    public static String toSimpleName(String fqcn) {
        int index = fqcn.lastIndexOf(".");
        // With no dot the index is -1, so the whole input comes back.
        return fqcn.substring(index + 1);
    }

    public static String getPackage(String fqcn) {
        int index = fqcn.lastIndexOf(".");
        // The input must contain a dot.
        return fqcn.substring(0, index);
    }

    public static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    public static String clazz2Path(String clazz) {
        // The separator is escaped because replaceAll reads a backslash in the replacement as
        // special. On a '/' platform, "a.b.C" becomes "a/b/C".
        return clazz.replaceAll("\\.", "\\" + File.separator);
    }
}
