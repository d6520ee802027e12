/*
 * Loads the classes held in those classpath jars whose path contains a keyword and returns the
 * ones that load. Each matching jar is opened, and every .class entry name is turned into a binary
 * class name and loaded through Spring's ClassUtils with the given class loader. Classes that fail
 * to load or link are dropped, while an unreadable jar aborts the whole scan.
 */
package com.brasanor.huieryun.bundle.util;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.springframework.util.ClassUtils;

/**
 * 扫描依赖jar包中的类
 */
public final class ScanJarClzUtil {

    /**
     * 加载路径中含有keyword的jar包里的所有类，加载失败的类忽略
     *
     * @param classpathElements 编译classpath
     * @param keyword           jar包路径需包含的关键字
     * @param cl                加载类的类加载器
     * @return 加载到的类
     */
    public static List<Class<?>> getJarClass(List<String> classpathElements, String keyword, URLClassLoader cl) {
        List<Class<?>> classes = new ArrayList<>();
        for (String element : classpathElements) {
            File file = new File(element);
            // Skips directories, missing paths and non-jar files; the keyword is a plain substring
            // test against the whole path.
            if (!file.isFile() || !element.endsWith(".jar") || !element.contains(keyword)) {
                continue;
            }
            try (JarFile jarFile = new JarFile(file)) {
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // module-info descriptors are not loadable classes, so they are skipped.
                    if (!name.endsWith(".class") || name.endsWith("module-info.class")) {
                        continue;
                    }
                    // Removes the six-character .class suffix and turns slashes into dots, e.g.
                    // com/demo/A$B.class becomes com.demo.A$B, a nested-class binary name that
                    // ClassUtils accepts.
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    try {
                        // LinkageError covers NoClassDefFoundError and similar failures raised
                        // while a class is being loaded.
                        classes.add(ClassUtils.forName(className, cl));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // 依赖不全的类忽略
                    }
                }
            } catch (IOException e) {
                // A failure on one jar discards the classes already collected and reports the path
                // of the jar that failed.
                throw new RuntimeException("读取jar包失败:" + element, e);
            }
        }
        return classes;
    }
}
