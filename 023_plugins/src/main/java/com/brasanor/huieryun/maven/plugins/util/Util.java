/*
 * Static helpers for capitalizing a name and for building the file path of a generated Java
 * source.
 */
package com.brasanor.huieryun.maven.plugins.util;

import java.io.File;

public final class Util {

    private Util() {
    }

    /**
     * 首字母大写
     */
    public static String capitalize(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        // Only the first char changes, so "name" becomes "Name".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * 拼出类的java源文件路径：sourceDir/包路径/name.java；toYxGen时放到与sourceDir同级的yx_gen目录下
     */
    public static String combineFilePathWith(String name, String pkg, String sourceDirAbsPath, boolean toYxGen) {
        String baseDir = sourceDirAbsPath;
        if (toYxGen) {
            // yx_gen sits beside the source directory, so /p/src/main/java gives
            // /p/src/main/yx_gen.
            baseDir = new File(sourceDirAbsPath).getParent() + File.separator + "yx_gen";
        }
        StringBuilder path = new StringBuilder(baseDir).append(File.separator);
        // A null or empty package puts the file directly under the base dir; package com.a with
        // name Foo gives base/com/a/Foo.java.
        if (pkg != null && !pkg.isEmpty()) {
            path.append(pkg.replace(".", File.separator)).append(File.separator);
        }
        return path.append(name).append(".java").toString();
    }
}
