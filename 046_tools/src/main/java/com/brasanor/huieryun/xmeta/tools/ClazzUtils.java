/*
 * Lists the classes directly inside one package. It asks the context class loader for every
 * resource URL of the package path, collects class names from plain directories and from jar
 * files, then loads each name without initializing it. An I/O or URI error is logged and stops the
 * scan, leaving only the names found so far. A name that fails to load is logged and skipped, so
 * the result can be partial.
 */
package com.brasanor.huieryun.xmeta.tools;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按包名取类：读取当前线程类加载器中该包目录（classes目录或jar包）下的class
 */
public final class ClazzUtils {
    private final static Logger LOGGER = LoggerFactory.getLogger(ClazzUtils.class);

    private ClazzUtils() {
    }

    /**
     * 包下（不含子包）的所有类
     */
    public static List<Class> findAllClassesUsingClassLoader(String packageName) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // e.g. com.a.b becomes com/a/b, the form used both for getResources and for matching jar
        // entries.
        String packagePath = packageName.replace('.', '/');
        List<String> classNames = new ArrayList<>();
        try {
            Enumeration<URL> urls = classLoader.getResources(packagePath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".class"));
                    // listFiles returns null when the path is not a readable directory, and that
                    // case adds nothing.
                    for (File file : files == null ? new File[0] : files) {
                        // Drops the six-character ".class" suffix, e.g. Foo.class gives
                        // packageName.Foo; nested-class files such as Foo$Bar.class are kept under
                        // their file names.
                        classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // The last slash must sit right after the package path, so only direct
                        // entries match: with packagePath com/a, com/a/X.class passes but
                        // com/a/b/Y.class does not.
                        if (name.endsWith(".class") && name.lastIndexOf('/') == packagePath.length() && name.startsWith(packagePath + "/")) {
                            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("读取包{}下的类异常", packageName, e);
        }

        List<Class> classes = new ArrayList<>();
        for (String className : classNames) {
            try {
                // Passing false skips static initialization; catching LinkageError also covers
                // classes whose dependencies cannot be loaded.
                classes.add(Class.forName(className, false, classLoader));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("could not load class {}, reason: {}", className, e.getMessage());
            }
        }
        return classes;
    }
}
