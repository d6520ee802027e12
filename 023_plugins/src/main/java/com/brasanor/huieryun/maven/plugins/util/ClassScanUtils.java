/*
 * Builds a set of loaded classes from Maven compile classpath elements, reading `.jar` files entry
 * by entry and walking any directory whose path ends in a separator followed by `classes`. Each
 * `.class` path is turned into a dotted class name and loaded through the supplied class loader.
 * One map, keyed by class name, is shared across all elements, so the first element that yields a
 * name wins and later copies are only logged; the list order therefore decides which source path
 * is recorded. Failures for one element or one class are logged and scanning goes on with the
 * rest.
 */
package com.brasanor.huieryun.maven.plugins.util;

import com.brasanor.huieryun.maven.plugins.vo.ClassInfoVo;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClassScanUtils {

    private final static Logger LOGGER = LoggerFactory.getLogger(ClassScanUtils.class);

    public static Set<Class<?>> getJarClass(List<String> compileClasspathElements, ClassLoader classLoader) {

        Map<String, ClassInfoVo> classInfoVoMap = new HashMap<>();

        for (String jarPath : compileClasspathElements) {
            try {
                // The jar test ignores case, so `.JAR` also matches, but the folder test is case
                // sensitive and needs a separator before `classes`; `/p/target/classes` is scanned
                // while `/p/target/test-classes` is skipped.
                if (jarPath.toLowerCase().endsWith(".jar")) { // 从jar包目录加载
                    LOGGER.debug("从jar包目录加载");
                    addJarClasses(classLoader, classInfoVoMap, jarPath);
                } else if (jarPath.endsWith(File.separator + "classes")) { // 从主工程的classes目录加载
                    LOGGER.debug("从主工程的classes目录加载");
                    addFolderClasses(classLoader, classInfoVoMap, jarPath);
                }
            } catch (Exception e) {
                LOGGER.error("从{}获取jar包下的类异常", jarPath, e);
            }
        }

        // Only the `Class` objects leave this method; names and source paths stay in the map.
        return classInfoVoMap.values().stream().map(ClassInfoVo::getClz).collect(Collectors.toSet());

    }


    /**
     * 添加目录下的class文件
     */
    private static void addFolderClasses(ClassLoader classLoader, Map<String, ClassInfoVo> classInfoVoSet, String baseFolderPath) {
        final File file = new File(baseFolderPath);

        // A missing path or a plain file is skipped silently rather than treated as an error.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        // The root path is passed down unchanged so every class name is computed relative to it,
        // not to the current subfolder.
        addFileClassesUnderFolder(classLoader, classInfoVoSet, file, baseFolderPath);

    }

    private static void addFileClassesUnderFolder(ClassLoader classLoader, Map<String, ClassInfoVo> classInfoVoMap, File folder, String baseFolderPath) {
        File[] files = folder.listFiles();
        // `listFiles` gives null when the folder cannot be read, which ends this branch quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // 若是目录,则递归
                addFileClassesUnderFolder(classLoader, classInfoVoMap, file, baseFolderPath);
            } else if (file.getName().endsWith(".class")) {
                String absolutePath = file.getAbsolutePath();
                try {

                    // The offset assumes the absolute path starts with `baseFolderPath` plus one
                    // separator, e.g. base `/p/classes` and file `/p/classes/com/x/A.class` give
                    // `com/x/A`, then `com.x.A`.
                    String className = absolutePath.substring(baseFolderPath.length() + 1, absolutePath.lastIndexOf(".")).replace(File.separator, ".");
                    load0(classLoader, classInfoVoMap, baseFolderPath, className);
                } catch (Throwable e) {
                    LOGGER.warn("could not load class {}, reason: Class not found {}", absolutePath, e.getMessage());
                }
            }
        }
    }


    private static void load0(ClassLoader classLoader, Map<String, ClassInfoVo> classInfoVoMap, String baseFolderPath, String className) throws ClassNotFoundException {
        // Duplicate names are never reloaded, so the map keeps the class from the first source.
        if (classInfoVoMap.containsKey(className)) {
            ClassInfoVo classInfoVo = classInfoVoMap.get(className);
            LOGGER.warn("{}类已从路径{}加载过，不重新加载", className, classInfoVo.getSourcePath());
        } else {
            LOGGER.debug("加载路径{}类:{}", baseFolderPath, className);
            // If loading throws, nothing is stored, so a later source may still supply the same
            // name.
            Class<?> myClass = classLoader.loadClass(className);
            classInfoVoMap.put(className, new ClassInfoVo(className, baseFolderPath, myClass));
        }
    }

    /**
     * 添加jar包的项目
     */
    private static void addJarClasses(ClassLoader classLoader, Map<String, ClassInfoVo> classInfoVoMap, String jarPath) throws IOException {
        // try-with-resources closes the jar even when loading fails part way.
        try (JarFile jarFile = new JarFile(jarPath)) {
            Enumeration<JarEntry> enu = jarFile.entries();
            while (enu.hasMoreElements()) {
                JarEntry jarEntry = enu.nextElement();
                if (jarEntry == null) {
                    continue;
                }
                String name = jarEntry.getName();
                if (name.endsWith(".class")) {
                    try {
                        // Jar entry names always use `/`, so `com/x/A$B.class` becomes
                        // `com.x.A$B`, the binary form `loadClass` expects for nested classes.
                        String className = name.substring(0, name.lastIndexOf(".")).replace("/", ".");
                        load0(classLoader, classInfoVoMap, jarPath, className);
                    } catch (Throwable e) {
                        LOGGER.warn("could not load class {}, reason: Class not found {}", name, e.getMessage());
                    }
                }
            }
        }

    }
}
