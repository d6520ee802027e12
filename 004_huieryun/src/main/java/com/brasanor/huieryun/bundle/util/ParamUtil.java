/*
 * Collects the type names that appear as type arguments of a generic type, descending into
 * arguments that are themselves Collection, Map or array types, so List<Map<String, UserEo>>
 * yields the names of String and UserEo. The result is a set, so duplicates collapse and order is
 * not kept.
 */
package com.brasanor.huieryun.bundle.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * 处理参数的工具类
 */
public final class ParamUtil {
    public static Set<String> getRealParamType(ParameterizedType parameterizedType) throws ClassNotFoundException {
        // A null type gives an empty set rather than an exception.
        if (null == parameterizedType) {
            return new HashSet<>();
        }

        Set<String> resultEos = new HashSet<>();

        Type[] childrenType = parameterizedType.getActualTypeArguments();

        for (Type child : childrenType) {
            if (child instanceof ParameterizedType) {
                ParameterizedType childrenParameterizedType = (ParameterizedType) child;
                //如果类型是Collection/Array/Map
                String className = childrenParameterizedType.getRawType().getTypeName();
                // Class.forName loads the raw type by name, so a raw type this class's loader
                // cannot see raises ClassNotFoundException to the caller.
                Class childClz = Class.forName(className);
                // Other parameterized arguments, such as Optional<X>, add nothing to the result.
                if (Collection.class.isAssignableFrom(childClz) || childClz.isArray() || Map.class.isAssignableFrom(childClz)) {
                    Set<String> children = getRealParamType(childrenParameterizedType);
                    if (CollectionUtils.isEmpty(children)) {
                        continue;
                    }
                    resultEos.addAll(children);
                }
            } else {
                resultEos.add(child.getTypeName());
            }

        }

        return resultEos;
    }
}
