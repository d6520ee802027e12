/*
 * Scans compile classpath elements and loads every class found there through the supplied class
 * loader, collecting the resulting Class objects in one set. getJarClass looks at each element's
 * path and sends it to one of two paths. Paths ending in ".jar" go to addJarClasses, which walks
 * the jar's entries. Paths ending in a separator followed by "classes" go to addFolderClasses,
 * which recurses through the compiled-output tree. Each path turns a ".class" path into a binary
 * class name before calling loadClass, and a class that fails to load is logged and skipped
 * without stopping the scan.
 */
package com.brasanor.huieryun.xmeta.tools;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClassScanUtils {
    private final static Logger LOGGER = LoggerFactory.getLogger(ClassScanUtils.class);

    /*
     * 获取项目引入所有的jar包里所有的class,用类加载器加载进jvm
     */
    public static Set<Class<?>> getJarClass(List<String> compileClasspathElements, ClassLoader classLoader) {
        // A HashSet keeps one entry per Class object, so a class reachable through two classpath
        // elements through the same loader is stored once.
        Set<Class<?>> jarClass = new HashSet<>();
        try {

            // Elements matching neither suffix, such as resource folders or other directories, are
            // ignored. The jar check is case-insensitive but the "classes" check is not.
            for (String jarPath : compileClasspathElements) {
                //jar包
                if (jarPath.toLowerCase().endsWith(".jar")) {
                    // An IOException from opening a jar escapes to the catch below and ends the
                    // loop, so later elements are not scanned and the classes gathered so far are
                    // returned.
                    addJarClasses(classLoader, jarClass, jarPath);
                } else if (jarPath.endsWith(File.separator + "classes")) {
                    addFolderClasses(classLoader, jarClass, jarPath);
                }
            }
        } catch (Exception e) {
            LOGGER.error("获取jar包下的类异常",e);
        }

        return jarClass;
    }

    private static void addFolderClasses(ClassLoader classLoader,Set<Class<?>> jarClass,String baseFolderPath) {
        // A path that does not exist or is not a directory adds nothing.
        File file = new File(baseFolderPath);

        if(file == null || file.exists()  == false || file.isDirectory() == false){
            return;
        }
        addFileClassesUnderFolder(classLoader, jarClass, file,baseFolderPath);

    }

    private static void addFileClassesUnderFolder(ClassLoader classLoader,Set<Class<?>> jarClass,File folder,String baseFolderPath) {
        File[] files = folder.listFiles();

        // Subdirectories are searched depth first, and only files ending in ".class" are loaded.
        for (File file : files) {

            if(file.isDirectory()){
                addFileClassesUnderFolder(classLoader, jarClass, file,baseFolderPath);
                continue;
            }
            if(file.getName().endsWith( ".class") == false){
                continue;
            }
            String absolutePath = file.getAbsolutePath();
            try {
                // The class name is the path relative to the base folder, without the extension,
                // with separators turned into dots. For example, base "/p/target/classes" and file
                // "/p/target/classes/a/b/C.class" skip the base plus one separator to give
                // "a/b/C", which becomes "a.b.C". This relies on baseFolderPath being the folder's
                // absolute form with no trailing separator.
                String className = absolutePath.substring(baseFolderPath.length() + 1,
                    absolutePath.lastIndexOf(".")).replace(File.separator, ".");

                LOGGER.debug("加载类:{}",className);
                // Throwable rather than Exception is caught below because loading can also raise
                // linkage errors, for example when a dependency of the class is not on the
                // loader's path.
                Class<?> myClass = classLoader.loadClass(className);
                jarClass.add(myClass);
            } catch (Throwable e) {
                LOGGER.warn("could not load class {}, reason: Class not found {}", absolutePath, e.getMessage());
            }

        }
    }

    private static void addJarClasses(ClassLoader classLoader,Set<Class<?>> jarClass,String jarPath) throws
            IOException {
        JarFile jarFile =null;
        // The constructor opens the archive and throws IOException if the path is not a readable
        // zip, and that exception propagates to getJarClass.
        jarFile = new JarFile(jarPath);

            Enumeration<JarEntry> enu = jarFile.entries();
            while (enu.hasMoreElements()) {
                JarEntry jarEntry = enu.nextElement();
                if (jarEntry != null) {
                    String name = jarEntry.getName();
                    // Jar entry names always use '/', so "a/b/C.class" becomes "a.b.C" and a
                    // nested class "a/b/C$D.class" becomes the binary name "a.b.C$D", which
                    // loadClass accepts. An entry such as "module-info.class" yields a name that
                    // fails to load and is logged below.
                    if (name.endsWith(".class")) {
                        //取出类名
                        try {

                            //全限定名
                            String className = name.substring(0, name.lastIndexOf(".")).replace("/", ".");
                            //加载类到JVM
                            LOGGER.debug("加载类:{}",className);
                            Class<?> myClass = classLoader.loadClass(className);
                            jarClass.add(myClass);
                        } catch (Throwable e) {
                            LOGGER.warn("could not load class {}, reason: Class not found {}", name, e.getMessage());
                        }
                    }
                }
            }
    }
}
