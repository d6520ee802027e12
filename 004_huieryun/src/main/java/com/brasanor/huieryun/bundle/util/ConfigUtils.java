/*
 * Class loading and classpath helpers. addURLToClassLoad extends a URLClassLoader at runtime;
 * getClasses turns the .class files under a directory tree into loaded classes; loadConfig reads
 * the BundleConstants.RESOURCE_LOCATION resource from jars; invoke calls an annotation method by
 * name. getClasses loads through the loader it is given, so entries must be added with
 * addURLToClassLoad first.
 */
package com.brasanor.huieryun.bundle.util;

import com.brasanor.huieryun.bundle.constant.BundleConstants;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.codehaus.plexus.classworlds.realm.ClassRealm;
import org.springframework.core.io.UrlResource;
import org.springframework.util.ClassUtils;
import org.springframework.util.ResourceUtils;
import org.springframework.util.StreamUtils;

public final class ConfigUtils {

    public static void addURLToClassLoad(URLClassLoader classLoader,String classpath) {
        try {
            URL url = new File(classpath).toURI().toURL();
            if (classLoader instanceof ClassRealm) {
                // JDK 9+ 不允许反射调用URLClassLoader.addURL，Maven插件的类加载器ClassRealm公开了addURL
                ((ClassRealm) classLoader).addURL(url);
                return;
            }
            // Other URLClassLoaders get the protected addURL via reflection, and the method's
            // previous accessibility is restored after the call.
            Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            boolean accessible = method.isAccessible();
            if (!accessible) {
                method.setAccessible(true);
            }
            method.invoke(classLoader, url);
            method.setAccessible(accessible);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | MalformedURLException e) {
            // Every reflective failure and malformed path is rethrown as a RuntimeException.
            throw new RuntimeException("URLClassLoader调用addURL出错", e);
        }
    }

    public static List<String> loadConfig(ClassLoader classLoader) {
        List<String> configJsons = new ArrayList<>();
        try {
            // With a null loader, the system class loader's resources are searched instead.
            Enumeration<URL> urls = (classLoader != null ? classLoader.getResources(BundleConstants.RESOURCE_LOCATION) :
                ClassLoader.getSystemResources(BundleConstants.RESOURCE_LOCATION));

            while(urls.hasMoreElements()) {
                UrlResource resource = new UrlResource(urls.nextElement());
                // Only resources inside jars are kept, so a copy in a plain directory, such as the
                // module's own output, is skipped. Each string is the full UTF-8 text of one jar's
                // resource.
                if (ResourceUtils.isJarURL(resource.getURL())) {
                    String configJson = StreamUtils.copyToString(resource.getInputStream(), StandardCharsets.UTF_8);
                    configJsons.add(configJson);
                }
            }

        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to config from location [" + BundleConstants.RESOURCE_LOCATION + "]", ex);
        }
        return configJsons;
    }

    public static List<Class<?>> getClasses(int classpathLength, File file, ClassLoader classLoader) {
        List<Class<?>> classes = new ArrayList<>();
        // Null, missing or non-directory input returns an empty list.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return classes;
        }

        File[] files = file.listFiles();
        if(files == null){
            return classes;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                classes.addAll(getClasses(classpathLength, f, classLoader));
            } else if (f.isFile() && f.getName().endsWith(".class")) {
                // Example: root "/p/target/classes" has length 17, so
                // "/p/target/classes/com/a/B.class" gives substring(18, length-6) = "com/a/B",
                // which becomes "com.a.B". The +1 skips the separator and -6 drops ".class"; the
                // regex turns '/', '\' and '|' into dots. Nested classes keep '$', as in
                // "com.a.B$C".
                String classname = f.getAbsolutePath().substring(classpathLength+1, f.getAbsolutePath().length() - 6)
                        .replaceAll("[/|\\\\]", ".");
                try {
                    classes.add(ClassUtils.forName(classname, classLoader));
                } catch (ClassNotFoundException e) {
                    // A single class that fails to load stops the whole scan.
                    throw new RuntimeException("加载类异常", e);
                }
            }
        }
        return classes;
    }

    public static Object invoke(Annotation annotation, String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The method is looked up on the annotation's runtime class and made accessible before the
        // no-argument call; for example, methodName "value" returns that attribute's value.
        Method method = annotation.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(annotation);
    }


}
