package com.brasanor.huieryun.xmeta.util;

import com.brasanor.huieryun.xmeta.mojo.util.DependencyLoaderUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

@Deprecated
public class ClazzUtils {
    public static Logger logger = LoggerFactory.getLogger(ClazzUtils.class);

    public static ClassLoader projectClassLoader;

    private static MavenProject projectClassLoaderOwner;

    /**
     * 获取当前maven项目的classLoader
     *
     * @param project mojo中的project{@link MavenProject}
     * @return classLoader
     */
    public static ClassLoader getProjectClassLoader(MavenProject project) {
        // The owner is compared by identity. Any other MavenProject instance rebuilds the loader
        // and replaces the cached one.
        if (projectClassLoader == null || projectClassLoaderOwner != project) {
            ClassLoader cl = null;
            try {
                // Every compile classpath entry, directory or jar, becomes a URL of the new
                // loader.
                List<String> classpathElements = project.getCompileClasspathElements();
                URL urls[] = new URL[classpathElements.size()];
                for (int i = 0; i < classpathElements.size(); i++) {
                    logger.debug("--------classpathElements = " + classpathElements.get(i));
                    urls[i] = new File(classpathElements.get(i)).toURI().toURL();
                }
                try {
                    // Parent loader fallback order: thread context loader, then this class's
                    // loader, then the system loader.
                    cl = Thread.currentThread().getContextClassLoader();
                } catch (Throwable ex) {
                    // Cannot access thread context ClassLoader - falling back to system class loader...
                }
                if (cl == null) {
                    // No thread context class loader -> use class loader of this class.
                    cl = ClazzUtils.class.getClassLoader();
                    if (cl == null) {
                        // getClassLoader() returning null indicates the bootstrap ClassLoader
                        try {
                            cl = ClassLoader.getSystemClassLoader();
                        } catch (Throwable ex) {
                            // Cannot access system ClassLoader - oh well, maybe the caller can live with null...
                        }
                    }
                }
                // With no parent found the cache is left unchanged, and the earlier value
                // (possibly null) is returned.
                if (cl != null) {
                    projectClassLoader = new URLClassLoader(urls, cl);
                    projectClassLoaderOwner = project;
                }
            } catch (Exception e) {
                // The failure is only logged. The caller receives the previously cached loader,
                // which may be null.
                logger.error("Couldn't get the classloader.");
            }
        }
        return projectClassLoader;
    }

    /**
     * 获取编译classpath中目录(如target/classes)下的class
     *
     * @param project
     * @return
     */
    public static List<Class<?>> getProjectClass(MavenProject project) {
        ClassLoader classLoader = getProjectClassLoader(project);
        List<Class<?>> projectClasses = new ArrayList<>();
        try {
            List<String> classpathElements = project.getCompileClasspathElements();
            // Only directory entries such as target/classes are walked. Jar entries are skipped.
            List<Class<?>> classes = classpathElements.stream().filter(classpath -> {
                File file = new File(classpath);
                return file.isDirectory();
            }).flatMap(classpath -> {
                // The root's absolute path length is passed down so each class name can be cut
                // relative to that root.
                return fetchClasses(new File(classpath).getAbsolutePath().length(), new File(classpath), classLoader).stream();
            }).collect(Collectors.toList());
            projectClasses.addAll(classes);
        } catch (DependencyResolutionRequiredException e) {
            LogUtil.error(e);
        }
        return projectClasses;
    }

    /**
     * classpathLength is the length of the root's absolute path. For root "/p/target/classes" (17)
     * and file "/p/target/classes/a/B.class", substring(18, 27 - 6) yields "a/B". The +1 skips the
     * separator and the -6 drops ".class".
     */
    public static List<Class<?>> fetchClasses(int classpathLength, File file, ClassLoader classLoader) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (file == null || !file.exists() || !file.isDirectory()) {
            return classes;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return classes;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                classes.addAll(fetchClasses(classpathLength, f, classLoader));
            } else if (f.isFile() && f.getName().endsWith(".class")) {
                String classname = f.getAbsolutePath().substring(classpathLength + 1,
                        f.getAbsolutePath().length() - 6);
                // Turns either path separator into a dot, so "a/B" becomes "a.B".
                classname = classname.replaceAll("[/|\\\\]", ".");
                try {
                    classes.add(ClassUtils.forName(classname, classLoader));
                } catch (ClassNotFoundException e) {
                    // A single class that cannot be loaded aborts the whole scan.
                    throw new RuntimeException("加载类异常", e);
                }
            }
        }
        return classes;
    }

    /**
     * 加载类
     *
     * @param project
     * @param fullClzzName
     * @return
     */
    public static Class<?> loadClass(MavenProject project, String fullClzzName) {

        try {
            // Uses the loader from DependencyLoaderUtils, not the one cached in this class.
            // Returns null on any failure.
            ClassLoader classLoader =
                    DependencyLoaderUtils.getProjectClassLoader(project).getUrlClassLoader();
            return ClassUtils.forName(fullClzzName, classLoader);
        } catch (ClassNotFoundException e) {
            logger.error("load class error! clzz: {}, e:{}", fullClzzName, e);
        } catch (Exception e) {
            logger.error("初始化classLoader失败", e);
        }

        return null;
    }


}
