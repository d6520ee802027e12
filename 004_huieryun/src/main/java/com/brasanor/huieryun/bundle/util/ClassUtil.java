/*
 * Reflection helpers. getAllClasses extends the default class loader with classpath entries and
 * collects the classes found in output directories and jars. readValueType, readGenericParamType
 * and getComponentType read type arguments from a class's generic interfaces or from a
 * parameterized type.
 */
package com.brasanor.huieryun.bundle.util;

import com.brasanor.huieryun.yira.ICubeParam;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;

public class ClassUtil {

    public static List<Class> getAllClasses(List<String> compileClasspathElements){
        ClassLoader parentClassLoader = ClassUtils.getDefaultClassLoader();
        URLClassLoader classLoader = Objects.requireNonNull((URLClassLoader)parentClassLoader, "类加载器为空");

        // Every element, jar or directory, is added before scanning, so a class loaded from one
        // element can resolve types from the others.
        compileClasspathElements.forEach(classpath->{
            ConfigUtils.addURLToClassLoad(classLoader, classpath);
        });

        // Jar classes come from ScanJarClzUtil with the argument "brasanor" and are appended after
        // the directory classes.
        List<Class<?>> jarClass = ScanJarClzUtil.getJarClass(compileClasspathElements, "brasanor", classLoader);

        List<Class> classes = compileClasspathElements.stream()
            .filter(classpath -> new File(classpath).isDirectory())
            .flatMap(classpath->{
                String rootDirPath = new File(classpath).getAbsolutePath();
                // ConfigUtils.getClasses uses this root path length to strip the root from each
                // class file path when building the class name.
                int classpathLength = rootDirPath.length();
                return ConfigUtils.getClasses(classpathLength, new File(classpath), classLoader).stream();
            })
            .collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(jarClass)){
            classes.addAll(jarClass);
        }
        return classes;
    }

    public static Type readValueType(Class<? extends ICubeParam<?>> codeClass) {
        Type[] genericInterfaces = codeClass.getGenericInterfaces();
        // Only the first parameterized interface is inspected, whether or not it is ICubeParam.
        // Interfaces without type arguments are skipped, and if none is parameterized, an
        // exception is thrown.
        for (Type genericInterface : genericInterfaces) {
            if (genericInterface instanceof ParameterizedType) {
                Type[] actualTypeArguments = ((ParameterizedType) genericInterface).getActualTypeArguments();
                if (actualTypeArguments == null || actualTypeArguments.length != 1) {
                    throw new RuntimeException(codeClass + "基于ICubeParam的泛型没有指定结果类型");
                }
                // e.g. implements ICubeParam<Long> returns Long.class, while
                // ICubeParam<List<String>> returns the ParameterizedType List<String> itself.
                return actualTypeArguments[0];
            }
        }
        throw new RuntimeException(codeClass + "没有实现ICubeParam");
    }

    public static Class<?> readGenericParamType(Class<?> codeClass) {
        Type[] genericInterfaces = codeClass.getGenericInterfaces();
        if (null != genericInterfaces && genericInterfaces.length > 0) {
            for (Type genericInterface : genericInterfaces) {
                if (genericInterface instanceof ParameterizedType) {
                    Type[] actualTypeArguments = ((ParameterizedType) genericInterface).getActualTypeArguments();
                    if (actualTypeArguments == null || actualTypeArguments.length <= 0) {
                        throw new RuntimeException(codeClass + "泛型没有指定值类型");
                    }
                    Type arguType = actualTypeArguments[0];
                    if (arguType instanceof ParameterizedType) {
                        // Unlike readValueType, a parameterized argument is reduced to its raw
                        // class, e.g. Foo<List<String>> returns List.class.
                        arguType = ((ParameterizedType) arguType).getRawType();
                    }
                    return (Class) arguType;
                }
            }
        }
        throw new RuntimeException(codeClass + "没有实现interface");

    }

    public static Class<?> getComponentType(Type type) {
        // e.g. List<String> returns String.class; a type with two arguments, such as Map<K,V>,
        // returns null; a plain Class is returned as is.
        if (type instanceof ParameterizedType) {
            Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if (actualTypeArguments != null && actualTypeArguments.length == 1) {
                return (Class) actualTypeArguments[0];
            }
            return null;
        }
        return (Class) type;
    }

}
