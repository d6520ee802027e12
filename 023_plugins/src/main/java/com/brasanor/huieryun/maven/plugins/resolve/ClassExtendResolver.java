/*
 * Reads a compiled class by reflection and turns its fields, accessor methods, annotations and
 * field initial values into definition objects for generating or extending Java source.
 * extendOriginJava accepts only classes whose declared methods are newInstance, main or
 * get/set/is-prefixed. It then describes the class header and merges the class's own properties,
 * taken from resolvePropertyDefinition, into the caller's extension set. resolvePropertyDefinition
 * pairs accessors with fields by derived name, instantiates the class to read field initial
 * values, and renders them as Java literals through readDefaultValueString. The extension set
 * passed in is changed in place by both merge steps.
 */
package com.brasanor.huieryun.maven.plugins.resolve;

import cn.hutool.core.util.ReflectUtil;

import com.brasanor.huieryun.maven.plugins.definition.AnnotationDefinition;
import com.brasanor.huieryun.maven.plugins.definition.ExtensionDefinition;
import com.brasanor.huieryun.maven.plugins.definition.MethodDefinition;
import com.brasanor.huieryun.maven.plugins.definition.PropertyDefinition;
import com.brasanor.huieryun.maven.plugins.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassExtendResolver {

    /**
     * One static logger is shared by every instance; all reflection failures are logged and
     * swallowed rather than rethrown.
     */
    private static Logger logger = LoggerFactory.getLogger(ClassExtendResolver.class);

    public ClassExtendResolver() {
    }

    /**
     * 向原始类中扩展解析后的字段
     */
    public ExtensionDefinition extendOriginJava(Set<PropertyDefinition> extensionProperties, Class<?> originalClass) {
        ExtensionDefinition extensionDefinition = new ExtensionDefinition();
        extensionDefinition.setFqn(originalClass.getName());

        // Only methods declared on the class itself are checked; inherited methods do not block
        // the extension.
        Method[] declaredMethods = originalClass.getDeclaredMethods();
        for (Method declaredMethod : declaredMethods) {
            // A no-arg newInstance sets newInstance0 and one with any parameters sets
            // newInstance1, so a class with both overloads gets both flags.
            if (declaredMethod.getName().equals("newInstance")) {
                if (declaredMethod.getParameters().length == 0) {
                    extensionDefinition.setNewInstance0(true);
                } else {
                    extensionDefinition.setNewInstance1(true);
                }
            }
            // The test is by name prefix only, so e.g. isolate() or settle() pass while any method
            // with another name makes the whole call return null before anything else is filled
            // in.
            if (!(declaredMethod.getName().equals("newInstance") ||
                    declaredMethod.getName().startsWith("get") ||
                    declaredMethod.getName().startsWith("set") ||
                    declaredMethod.getName().startsWith("is") ||
                    declaredMethod.getName().equals("main"))) {
                logger.warn("类包含了除newInstance、setter/getter/isXx之外的方法，不支持该类的属性扩展");
                return null;
            }
        }


        // Modifier.toString yields the keyword string, e.g. "public final" for a public final
        // class.
        extensionDefinition.setModifier(Modifier.toString(originalClass.getModifiers()));
        extensionDefinition.setName(originalClass.getSimpleName());
        // The package is the fully qualified name with "." plus the simple name removed, e.g.
        // com.a.Foo gives com.a.
        extensionDefinition.setPkg(originalClass.getName().replace("." + extensionDefinition.getName(), ""));
        // The superclass name is recorded even when it is only java.lang.Object.
        extensionDefinition.setParent(originalClass.getSuperclass().getName());
        Class<?>[] interfaceClasses = originalClass.getInterfaces();
        Set<String> interfaces = new HashSet<>();
        for (Class<?> anInterface : interfaceClasses) {
            interfaces.add(anInterface.getName());
        }
        extensionDefinition.setInterfaces(interfaces);
        extensionDefinition.setAnnotations(convert2AnnotationDefinition(originalClass.getDeclaredAnnotations()));

        // Passing false keeps each field's declared modifiers instead of forcing private.
        Set<PropertyDefinition> originalProperties = resolvePropertyDefinition(originalClass, false);

        // 原始类中的属性，和扩展属性取并集
        mergePropertyDefinition(extensionProperties, originalProperties);

        // 原始类中声明的属性（当前类中没有声明的属性），而在扩展的父类中已经声明的属性，需要将属性java代码块移除，然后单独的重新声明一次
        // 重新声明一次，就能使原始类中的未使用private/protected修饰符，无法被父类所get/set的问题在当前类中可以get/set
        mergeInheritProOfOriginal(extensionProperties, originalClass);
        // The same set object the caller passed in is stored, now holding the merged and
        // inherit-marked properties.
        extensionDefinition.setProperties(extensionProperties);

        return extensionDefinition;
    }

    /**
     * For every field visible through the class hierarchy but not declared on the class itself, if
     * an extension property has the same name, the field's annotations are joined into that
     * property and it is flagged as inherited.
     */
    private void mergeInheritProOfOriginal(Set<PropertyDefinition> extensionProperties, Class<?> originalClass) {
        // Hutool's getFields also returns superclass fields, unlike getDeclaredFields on the next
        // line.
        Field[] fields = ReflectUtil.getFields(originalClass);
        Field[] declaredFields = originalClass.getDeclaredFields();
        // Used only as a set of names declared directly on the class.
        Map<String, Boolean> declaredFieldMap = new HashMap<>();
        for (Field declaredField : declaredFields) {
            declaredFieldMap.putIfAbsent(declaredField.getName(), true);
        }
        // Built lazily on the first match; the merge function keeps the first entry when two
        // definitions share a name.
        Map<String, PropertyDefinition> extensionProMap = null;

        for (Field field : fields) {
            if (declaredFieldMap.containsKey(field.getName())) {
                // 当前类已经声明该属性
                continue;
            }

            PropertyDefinition definition = new PropertyDefinition();
            definition.setName(field.getName());
            // The probe carries only a name, so the match depends on how PropertyDefinition
            // compares instances.
            if (extensionProperties.contains(definition)) {
                Annotation[] annotations = field.getAnnotations();
                if (annotations != null) {
                    Set<AnnotationDefinition> annotationDefinitions = this.convert2AnnotationDefinition(annotations);
                    if (extensionProMap == null) {
                        extensionProMap = extensionProperties.stream()
                                .collect(Collectors.toMap(PropertyDefinition::getName, Function.identity(), (o1, o2) -> o1));
                    }
                    PropertyDefinition extendDefinition = extensionProMap.get(field.getName());

                    if (extendDefinition.getAnnotations() != null) {
                        // The field's annotations form the base set and the extension's own are
                        // added, so both survive on the extension property.
                        annotationDefinitions.addAll(extendDefinition.getAnnotations());
                    }

                    extendDefinition.setAnnotations(annotationDefinitions);
                    extendDefinition.setInherit(true);
                }
            }
        }
    }

    /**
     * Original properties matching an extension property replace it in the set, inheriting its
     * annotations and chaining its source class name; unmatched original properties are simply
     * added.
     */
    private void mergePropertyDefinition(Set<PropertyDefinition> extensionProperties, Set<PropertyDefinition> originalProperties) {
        Map<String, PropertyDefinition> extensionProMap = null;
        for (PropertyDefinition originalProperty : originalProperties) {
            if (extensionProperties.contains(originalProperty)) {
                if (extensionProMap == null) {
                    extensionProMap = extensionProperties.stream()
                            .collect(Collectors.toMap(PropertyDefinition::getName, Function.identity(), (o1, o2) -> o1));
                }
                // The lookup map reflects the set before any replacement and is not refreshed as
                // entries are removed or added.
                PropertyDefinition extensionProDef = extensionProMap.get(originalProperty.getName());
                // Removing the extension entry before adding keeps the original object rather than
                // leaving the existing equal entry in place.
                extensionProperties.remove(extensionProDef);
                extensionProperties.add(originalProperty);

                // annotations
                if (originalProperty.getAnnotations() == null) {
                    // When the original has no annotations it takes the extension's set object
                    // itself, so later additions to one are seen by the other.
                    originalProperty.setAnnotations(extensionProDef.getAnnotations());
                } else if (extensionProDef.getAnnotations() != null) {
                    originalProperty.getAnnotations().addAll(extensionProDef.getAnnotations());
                }

                // collectProperties always sets the source class, so for properties from
                // resolvePropertyDefinition the name here is the canonical one.
                if (originalProperty.getExtSourceClz() != null) {
                    originalProperty.setExtSourceClzName(originalProperty.getExtSourceClz().getCanonicalName());
                }

                // ext source class name
                if (extensionProDef.getExtSourceClz() == null) {
                    // The extension's stored name is appended, e.g. com.a.Foo;com.b.Ext, and an
                    // already joined name extends the chain.
                    originalProperty.setExtSourceClzName(originalProperty.getExtSourceClzName() + ";" + extensionProDef.getExtSourceClzName());
                } else {
                    // The extension side uses getName while the original side uses
                    // getCanonicalName, so a nested class appears with $ on the extension side.
                    originalProperty.setExtSourceClzName(originalProperty.getExtSourceClzName() + ";" + extensionProDef.getExtSourceClz().getName());
                }

            } else {
                extensionProperties.add(originalProperty);
            }
        }
    }

    /**
     * Each annotation becomes a definition named by its type, holding only element values that
     * differ from that element's declared default.
     */
    private Set<AnnotationDefinition> convert2AnnotationDefinition(Annotation[] annotations) {
        Set<AnnotationDefinition> annotationDefinitions = new HashSet<>();
        for (Annotation annotation : annotations) {
            AnnotationDefinition annotationDefinition = new AnnotationDefinition();
            annotationDefinition.setName(annotation.annotationType().getName());
            Method[] declaredMethods = annotation.annotationType().getDeclaredMethods();
            Map<String, Object> methodDefaultValueMap = new HashMap<>();
            for (Method declaredMethod : declaredMethods) {
                // getDefaultValue returns null for elements without a default, which the filter
                // below treats as always keep.
                methodDefaultValueMap.put(declaredMethod.getName(), declaredMethod.getDefaultValue());
            }
            // 通过注解的成员方法拿出注解属性（JDK 17 不允许反射读取AnnotationInvocationHandler的memberValues）
            try {
                // Values come from invoking each element method on the annotation proxy, which
                // works without reading the proxy's internal fields.
                Map<String, Object> memberValues = new HashMap<>();
                for (Method declaredMethod : declaredMethods) {
                    memberValues.put(declaredMethod.getName(), declaredMethod.invoke(annotation));
                }
                Map newMemberValues = new HashMap();

                memberValues.forEach((key, value) -> {
                    // 过滤，避免默认值的memberValue也被弹出来
                    Object defaultValue = methodDefaultValueMap.get(key);
                    if (defaultValue == null || !defaultValue.equals(value)) {
                        newMemberValues.put(key, value);
                    }
                });
                annotationDefinition.setMemberValues(newMemberValues);
                annotationDefinitions.add(annotationDefinition);

            } catch (InvocationTargetException e) {
                logger.error("注解获取成员值映射集异常：", e);
            } catch (IllegalAccessException e) {
                logger.error("非法访问注解成员值异常：", e);
            }
        }
        return annotationDefinitions;
    }

    /**
     * 解析class中的所有属性
     * 在源码扩展时，属性将获取到原java类中解析，然后扩展到原java对象中，而源码编译时获取被编译进去的类解析，在扩展jar包生成时，属性只需要扩展的java类中解析出来，然后放置到扩展jar包中
     *
     * @param clz    根源
     * @param extend 是否扩展class
     */
    public Set<PropertyDefinition> resolvePropertyDefinition(Class<?> clz, boolean extend) {
        // Only fields and methods declared on clz are resolved; inherited ones are ignored here.
        Field[] declaredFields = clz.getDeclaredFields();
        Map<String, String> booleanFieldMap = collectBooleanFieldMap(declaredFields);

        Map<String, MethodDefinition> getterMap = new HashMap<>();
        Map<String, MethodDefinition> setterMap = new HashMap<>();
        Method[] declaredMethods = clz.getDeclaredMethods();
        for (Method declaredMethod : declaredMethods) {
            MethodDefinition methodDefinition = new MethodDefinition();
            methodDefinition.setName(declaredMethod.getName());
            // The generic type name keeps type arguments, e.g. java.util.List<java.lang.String>.
            methodDefinition.setReturnType(declaredMethod.getGenericReturnType().getTypeName());
            methodDefinition.setAnnotations(convert2AnnotationDefinition(declaredMethod.getDeclaredAnnotations()));
            Parameter[] parameters = declaredMethod.getParameters();
            StringBuilder parameterChain = new StringBuilder();
            for (Parameter parameter : parameters) {
                // Builds "type name" pairs separated by commas, e.g. "java.lang.String arg0,int
                // arg1" once the trailing comma is dropped; Parameter.getName gives argN unless
                // parameter names were kept at compile time.
                parameterChain.append(parameter.getParameterizedType().getTypeName()).append(" ").append(parameter.getName()).append(",");
            }
            if (parameterChain.length() > 0) {
                parameterChain.deleteCharAt(parameterChain.length() - 1);
            }
            methodDefinition.setParameterChain(parameterChain.toString());

            // Three characters are skipped for get/set prefixes and two for is.
            int OFFSET = 3;

            if (methodDefinition.getName().startsWith("is")) {
                OFFSET = 2;
            }

            // A null result from StringUtil.firstLetterLower leaves the method unregistered as an
            // accessor.
            StringBuilder name = StringUtil.firstLetterLower(methodDefinition.getName().toCharArray(), OFFSET);

            if (name != null) {
                String finalName = name.toString();
                // Any get- or is-prefixed method counts as a getter and any set-prefixed one as a
                // setter, regardless of parameters or return type.
                if (methodDefinition.getName().startsWith("get") || methodDefinition.getName().startsWith("is")) {
                    String alias = null;
                    // When the derived name is a key in booleanFieldMap, the getter is also stored
                    // under the mapped field name, letting a field named isXxx find an accessor
                    // whose derived name has no is.
                    if ((alias = booleanFieldMap.get(finalName)) != null) {
                        getterMap.put(alias, methodDefinition);
                    }

                    getterMap.put(finalName, methodDefinition);
                } else if (methodDefinition.getName().startsWith("set")) {

                    setterMap.put(finalName, methodDefinition);
                    String alias;
                    // Setters get the same alias entry as getters so both accessors of an isXxx
                    // field are found.
                    if ((alias = booleanFieldMap.get(finalName)) != null) {
                        setterMap.put(alias, methodDefinition);
                    }

                }
            }
        }
        // 用于获取属性的默认值
        Object object = instObject(clz);

        // The instance is null for abstract classes or when construction fails, and then no field
        // gets a default value.
        return collectProperties(clz, extend, declaredFields, getterMap, setterMap, object);
    }

    /**
     * 收集 Boolean(boolean) 类型字段娴熟名称映射集合
     * 主要是解决 类中同时存在成员属性 isXxxx与 xxxx,而出现getter/setter方法解析重复的问题
     */
    private Map<String, String> collectBooleanFieldMap(Field[] declaredFields) {
        // A field qualifies when its type accepts a Boolean or boolean value, which includes
        // Boolean, boolean and supertypes of Boolean such as Object.
        Map<String, String> booleanFieldMap = new HashMap<>();
        Map<String, String> fieldMap = new HashMap<>();
        for (Field declaredField : declaredFields) {
            if (declaredField.getType().isAssignableFrom(Boolean.class) || declaredField.getType().isAssignableFrom(boolean.class)) {
                booleanFieldMap.put(declaredField.getName(), declaredField.getName());
            }
            fieldMap.put(declaredField.getName(), declaredField.getName());
        }
        // Extra entries are collected separately so booleanFieldMap is not modified while it is
        // being iterated.
        Map<String, String> appendBooleanFieldMap = new HashMap<>();
        booleanFieldMap.forEach((k, v) -> {
            if (k.startsWith("is")) {
                String withoutIs = k.substring(2);
                StringBuilder stringBuilder = StringUtil.firstLetterLower(withoutIs.toCharArray(), 0);
                if (stringBuilder != null) {
                    String name = stringBuilder.toString();
                    // The alias is added only when no field with the stripped name exists, so with
                    // both isOpen and open declared the two keep separate accessor lookups.
                    if (!fieldMap.containsKey(name)) {
                        appendBooleanFieldMap.put(name, v);
                    }
                }
            }
        });

        booleanFieldMap.putAll(appendBooleanFieldMap);

        return booleanFieldMap;
    }

    /**
     * Creates an instance through the no-arg constructor only for non-abstract classes; any
     * failure is logged and null is returned.
     */
    private Object instObject(Class<?> clz) {
        Object object = null;

        if (!Modifier.isAbstract(clz.getModifiers())) {

            try {
                object = clz.newInstance();

            } catch (InstantiationException e) {
                logger.error("初始化对象异常：", e);
            } catch (IllegalAccessException e) {
                logger.error("非法访问：", e);
            } catch (Exception e) {
                logger.error("[{}]实例化异常：", clz.getName(), e);
            }
        }
        return object;
    }

    /**
     * Builds one property per declared field, attaching the matching getter and setter by field
     * name, the rendered initial value, the field's annotations and clz as source class.
     */
    private Set<PropertyDefinition> collectProperties(Class<?> clz, boolean extend, Field[] declaredFields, Map<String, MethodDefinition> getterMap, Map<String, MethodDefinition> setterMap, Object object) {
        Set<PropertyDefinition> properties = new HashSet<>();
        for (Field field : declaredFields) {
            PropertyDefinition propertyDefinition = new PropertyDefinition();
            // 如果是扩展属性的话,将修饰符显性的设置为private
            if (extend) {
                // Extension properties always get the literal " private", with its leading space,
                // whatever the field declared.
                propertyDefinition.setModifier(" private");
            } else {
                propertyDefinition.setModifier(Modifier.toString(field.getModifiers()));
            }
            propertyDefinition.setName(field.getName());
            propertyDefinition.setType(field.getGenericType().getTypeName());
            MethodDefinition getter = getterMap.get(field.getName());
            if (getter != null) {
                propertyDefinition.setGetter(getter);
            }
            MethodDefinition setter = setterMap.get(field.getName());
            if (setter != null) {
                propertyDefinition.setSetter(setter);
            }

            // setAccessible lets private fields be read; with a null instance no field is read,
            // static ones included.
            try {
                field.setAccessible(true);
                Object value = object == null ? null : field.get(object);
                // A null field value records no default, so null is never passed to
                // readDefaultValueString from here.
                if (value != null) {
                    propertyDefinition.setDefaultValue(readDefaultValueString(value));
                }
            } catch (IllegalAccessException e) {
                logger.error("属性默认值非法访问：", e);
            } catch (Exception e) {
                logger.error("获取[{}]属性值异常：", field.getName(), e);
            }
            propertyDefinition.setAnnotations(convert2AnnotationDefinition(field.getDeclaredAnnotations()));
            // mergePropertyDefinition later reads this class to build the chained source class
            // name.
            propertyDefinition.setExtSourceClz(clz);
            properties.add(propertyDefinition);
        }
        return properties;
    }


    /**
     * Renders a non-null value as a Java source expression: strings and builders as quoted escaped
     * text, e.g. "ab"; 5L as 5L; 1.5 as 1.5D; BigDecimal 1.50 as new java.math.BigDecimal("1.50");
     * enums as Type.CONSTANT.
     */
    public static <T> String readDefaultValueString(T defaultValue) {
        if (defaultValue instanceof String || defaultValue instanceof StringBuilder || defaultValue instanceof StringBuffer) {
            return "\"" + StringUtil.escape(String.valueOf(defaultValue)) + "\"";
        }
        if (defaultValue instanceof Long) {
            return defaultValue + "L";
        }
        if (defaultValue instanceof Double) {
            return defaultValue + "D";
        }
        if (defaultValue instanceof Float) {
            return defaultValue + "F";
        }
        if (defaultValue instanceof Character) {
            return "'" + StringUtil.escape(((Character) defaultValue).charValue()) + "'";
        }
        if (defaultValue instanceof Integer
                || defaultValue instanceof Short
                || defaultValue instanceof Byte
                || defaultValue instanceof Boolean
        ) {
            return defaultValue + "";
        }
        if (defaultValue instanceof BigDecimal || defaultValue instanceof BigInteger) {
            return "new " + defaultValue.getClass().getTypeName() + "(\"" + defaultValue + "\")";
        }
        if (defaultValue instanceof Enum) {
            // getDeclaringClass gives the enum type even for a constant with its own body.
            return ((Enum<?>) defaultValue).getDeclaringClass().getTypeName() + "." + ((Enum<?>) defaultValue).name();
        }
        if (defaultValue.getClass().isArray()) {
            // e.g. an int array {1, 2} becomes new int[]{1, 2}, each element rendered recursively.
            StringJoiner items = new StringJoiner(", ", "new " + defaultValue.getClass().getTypeName() + "{", "}");
            for (int i = 0; i < Array.getLength(defaultValue); i++) {
                Object item = Array.get(defaultValue, i);
                // Null elements are written as null here because the recursive call does not
                // accept null.
                items.add(item == null ? "null" : readDefaultValueString(item));
            }
            return items.toString();
        }
        // Any other object type becomes a no-arg constructor call, e.g. new java.util.ArrayList(),
        // so its contents are not carried over.
        return "new " + defaultValue.getClass().getTypeName() + "()";
    }
}
