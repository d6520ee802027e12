/*
 * Builds a map from fully qualified class name to ExtensionDefinition. collect first scans the
 * given classes for CubePropertyExtension and merges each annotated class's properties into a
 * definition for every class named in its original() attribute. It then lets JavaFileParser walk
 * the source directory and feed more properties and imports into the same map through
 * resolveOriginClass. When inner-class handling is on, the flat map is regrouped so that only
 * top-level names stay as keys and nested classes hang off their outer definitions as
 * InnerExtensionDefinition trees. One ClassExtendResolver turns loaded classes into definitions at
 * every step.
 */
package com.brasanor.huieryun.maven.plugins.resolve;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Pair;

import com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension;
import com.brasanor.huieryun.maven.plugins.definition.BaseExtensionDefinition;
import com.brasanor.huieryun.maven.plugins.definition.ExtensionDefinition;
import com.brasanor.huieryun.maven.plugins.definition.InnerExtensionDefinition;
import com.brasanor.huieryun.maven.plugins.definition.PropertyDefinition;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定义映射的收集器
 * 目标：
 * 1、收集被{@link com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension}扩展过的类，形成拓展定义
 * 2、加载外部依赖包里面的类，并且判断其是否会存在于{@link com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension}的注解上，形成拓展定义
 * 3、基于上述结果形成一个完整的拓展定义
 * 4、【可选】将不存在于定义的内部类也形成拓展定义并关联到其对应的外部类上
 * 5、遍历所有源码文件，读取其定义，并且应用到本次产出的拓展定义上，有则合并
 *
 */
public class DefinitionMapCollector {
    private static Logger logger = LoggerFactory.getLogger(DefinitionMapCollector.class);
    /**
     * Shared by every step that turns a Class into a definition. Its extendOriginJava may return
     * null, and each caller here treats null as "nothing to generate" and skips the class.
     */
    ClassExtendResolver classExtendResolver;
    /**
     * Chosen once in the constructor. When false, collect returns the flat map, and inner classes
     * keep their own "Outer$Inner" keys.
     */
    boolean innerClassEnabled;
    /**
     * Root directory handed to JavaFileParser. Source files found there add to the definitions
     * built from the annotated classes.
     */
    File sourceDir;

    public DefinitionMapCollector(boolean innerClassEnabled, File sourceDir) {
        this.classExtendResolver = new ClassExtendResolver();
        this.innerClassEnabled = innerClassEnabled;
        this.sourceDir = sourceDir;
    }

    /**
     * 获取到全量的定义
     * @param classSet
     * @return
     */
    public Map<String, ExtensionDefinition> collect(Set<Class<?>> classSet) {
        //1、收集被{@link com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension}扩展过的类，形成拓展定义
        Pair<TreeMap<String, ExtensionDefinition>, TreeMap<String, Class<?>>> pair = collectClass(classSet);
        //已有的拓展定义
        TreeMap<String, ExtensionDefinition> finalExtensionDefinitionMap = pair.getKey();
        //5、遍历所有源码文件，读取其定义，并且应用到本次产出的拓展定义上，有则合并
        JavaFileParser javaFileParser = new JavaFileParser(this.sourceDir, (originClassInfo, extensionDefinitionTreeMap) -> {
            resolveOriginClass(originClassInfo.getOriginalClass(
            ), finalExtensionDefinitionMap
                    , originClassInfo.getExtensionProperties(
            ), originClassInfo.getExtensionImports(
            ));
            return null;
        });
        // Must run after collectClass, so that definitions from annotated classes already exist.
        // resolveOriginClass can then union source-file imports and properties into them instead
        // of building new ones.
        javaFileParser.process(finalExtensionDefinitionMap, classSet);
        // The inner-class pass needs the name-to-Class index from collectClass. Classes that have
        // no definition yet are built from that index.
        if (innerClassEnabled) {
            return resolveInnerClass(finalExtensionDefinitionMap, pair.getValue());
        }
        return finalExtensionDefinitionMap;
    }

    /**
     * 收集被{@link com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension}扩展过的类
     *
     * @return
     */
    private Pair<TreeMap<String, ExtensionDefinition>, TreeMap<String, Class<?>>> collectClass(Set<Class<?>> classSet) {
        TreeMap<String, ExtensionDefinition> extensionDefinitionMap = new TreeMap<>();
        TreeMap<String, Class<?>> classMap = new TreeMap<>();
        for (Class<?> jarClass : classSet) {
            classMap.put(jarClass.getName(), jarClass);
            try {
                CubePropertyExtension cubePropertyExtension = jarClass.getDeclaredAnnotation(CubePropertyExtension.class);
                if (cubePropertyExtension == null) {
                    continue;
                }
                //收集其他包被标注的属性增强类里面的属性定义
                Set<PropertyDefinition> extensionProperties = classExtendResolver.resolvePropertyDefinition(jarClass, true);
                for (Class<?> originClass : cubePropertyExtension.original()) {
                    // Annotated classes carry no imports, so null is passed. On first creation the
                    // new definition gets null imports, and on merge existing imports are left as
                    // they are.
                    resolveOriginClass(originClass, extensionDefinitionMap, extensionProperties, null);
                }
            } catch (Exception e) {
                logger.warn("类加载异常,处理类方法：com.brasanor.huieryun.maven.plugins.resolve.DefinitionMapCollector.collectClass,被处理类：{}\r\n异常信息：{}", jarClass.getName(), e.getMessage());
            }
        }

        return Pair.of(extensionDefinitionMap, classMap);
    }

    /**
     * 解析目标class对象，合并其注解扩展
     *
     * @param originalClass       目标class
     * @param extensionProperties 注解扩展属性定义
     */
    private void resolveOriginClass(Class<?> originalClass, Map<String, ExtensionDefinition> extensionDefinitionMap
            , Set<PropertyDefinition> extensionProperties
            , Set<String> extensionImports) {
        String original = originalClass.getName();
        ExtensionDefinition extensionDefinition = extensionDefinitionMap.get(original);
        //目标类，已经处理过了
        if (extensionDefinition == null) {
            //基于当前原类以及属性扩展注解的结果，进行属性扩展定义，得到自定义的扩展类定义
            extensionDefinition = classExtendResolver.extendOriginJava(extensionProperties, originalClass);
            if (extensionDefinition != null) {
                extensionDefinitionMap.put(original, extensionDefinition);
                extensionDefinition.setImports(extensionImports);
            }
        } else {
            if (extensionImports != null) {
                if (extensionDefinition.getImports() == null) {
                    extensionDefinition.setImports(new HashSet<>());
                }
                extensionDefinition.getImports().addAll(extensionImports);
            }
            if (extensionProperties != null) {
                if (extensionDefinition.getProperties() == null) {
                    extensionDefinition.setProperties(new HashSet<>());
                }
                extensionDefinition.getProperties().addAll(extensionProperties);

            }
        }
    }

    /**
     * 获取内部类定义，并且复制一份原来的定义方便后续处理
     *
     * @param classMap     参考类
     * @param fqn          内部类全限定名
     * @param extensionDefinitionDirectMap 读取java文件新增的定义map
     * @return
     */
    private InnerExtensionDefinition acquireInnerDefinition(Map<String, Class<?>> classMap, String fqn, Map<String, ExtensionDefinition> extensionDefinitionDirectMap) {
        ExtensionDefinition extensionDefinition = acquireExtensionDefinition(classMap, fqn, extensionDefinitionDirectMap);
        if (extensionDefinition == null) {
            return null;
        }
        InnerExtensionDefinition innerExtensionDefinition = new InnerExtensionDefinition();
        BeanUtil.copyProperties(extensionDefinition, innerExtensionDefinition);
        return innerExtensionDefinition;
    }

    /**
     * 获取定义，现有定义里面没有时基于加载的类生成
     *
     * @param classMap     参考类
     * @param fqn          全限定名
     * @param extensionDefinitionDirectMap 读取java的定义map
     * @return
     */
    private ExtensionDefinition acquireExtensionDefinition(Map<String, Class<?>> classMap, String fqn, Map<String, ExtensionDefinition> extensionDefinitionDirectMap) {
        //尝试从现有进行面的定义里面获取
        ExtensionDefinition extensionDefinition = extensionDefinitionDirectMap.get(fqn);
        if (extensionDefinition == null) {
            //尝试从加载的一方jar包里面获取
            Class<?> aClass = classMap.get(fqn);
            // A name missing from both maps stops the whole collection, because the class was not
            // among the classes handed to collect.
            if (aClass == null) {
                throw new RuntimeException("类加载失败，请确保该类所在的jar包内包含在处理范围内。（参考链接：https://docs.example/design/plugin-guide#YPPV3）");
            }
            extensionDefinition = classExtendResolver.extendOriginJava(new HashSet<>(), aClass);
        }
        return extensionDefinition;
    }


    /**
     * 【可选】将不存在于定义的内部类也形成拓展定义并关联到其对应的外部类上
     *
     * @param extensionDefinitionDirectMap 已有的定义
     * @return
     */
    private TreeMap<String, ExtensionDefinition> resolveInnerClass(TreeMap<String, ExtensionDefinition> extensionDefinitionDirectMap
            , TreeMap<String, Class<?>> classMap) {
        //保存重新组装后的定义map，只保存非内部类的定义信息，并且内部包含所属的内部类定义信息
        TreeMap<String, ExtensionDefinition> extensionRelatedMap = new TreeMap<>();

        // TreeMap order visits "a.B" before "a.B$C". A top-level definition that is also in the
        // direct map is therefore put first, and its inner classes are later added to that same
        // object.
        for (Map.Entry<String, ExtensionDefinition> entry : extensionDefinitionDirectMap.entrySet()) {
            traceOuterClassDefinition(extensionDefinitionDirectMap, classMap, extensionRelatedMap, entry.getKey(), entry.getValue());
        }
        return relink(classMap, extensionRelatedMap, new TreeMap<>());

    }


    /**
     * 溯源外部类
     *
     * @param extensionDefinitionDirectMap  已有的定义
     * @param finalGenerationDefinitionMap 已进行溯源原外部类的map
     * @param fqn                          当前内部类全限定名
     * @param definition                   内部类定义
     */
    private void traceOuterClassDefinition(Map<String, ExtensionDefinition> extensionDefinitionDirectMap
            , Map<String, Class<?>> classMap
            , Map<String, ExtensionDefinition> finalGenerationDefinitionMap, String fqn, ExtensionDefinition definition) {
        String flag = "$" + definition.getName();
        //判定当前类是否为内部类
        if (fqn.endsWith(flag)) {
            //处理外部类逻辑
            String outerClassFqn = fqn.substring(0, fqn.length() - flag.length());
            ExtensionDefinition outerClassDefinition = finalGenerationDefinitionMap.get(outerClassFqn);
            //如果该外部类，尚未进入finalGenerationDefinitionMap，则尝试从extensionDefinitionDirectMap里面获取，如果还是获取不到，则直接从jar包里面获取并生成定义
            if (outerClassDefinition == null) {
                outerClassDefinition = extensionDefinitionDirectMap.get(outerClassFqn);
            }
            // A missing outer Class ends the run with an exception. An outer for which the
            // resolver yields no definition makes the inner one be dropped silently.
            if (outerClassDefinition == null) {
                Class<?> aClass = classMap.get(outerClassFqn);
                if (aClass == null) {
                    throw new RuntimeException("内部类所依托的外部类加载不到，请确保该外部类所在的jar包内包含在处理范围内。（参考链接：https://docs.example/design/plugin-guide#YPPV3）");
                }
                outerClassDefinition = classExtendResolver.extendOriginJava(new HashSet<>(), aClass);
                if (outerClassDefinition == null) {
                    //不需要处理，直接跳过
                    return;
                }
            }

            // The sets are created before use because the merge below adds into them directly. The
            // inner class's imports are lifted to the outer, since the outer definition is where
            // the file is generated.
            if (outerClassDefinition.getImports() == null) {
                outerClassDefinition.setImports(new HashSet<>());
            }
            if (outerClassDefinition.getInnerClassExtensionDefinitions() == null) {
                outerClassDefinition.setInnerClassExtensionDefinitions(new HashSet<>());
            }
            if (definition.getImports() != null) {
                outerClassDefinition.getImports().addAll(definition.getImports());
            }
            //重新组装外部类定义信息
            InnerExtensionDefinition innerExtensionDefinition = new InnerExtensionDefinition();
            BeanUtil.copyProperties(definition, innerExtensionDefinition);
            innerExtensionDefinition.setOuterClassFqn(outerClassFqn);
            //添加内部类定义
            outerClassDefinition.appendInnerClassExtensionDefinition(innerExtensionDefinition);
            // Stores the outer only if it is not there yet. An outer found in the result map is
            // already the stored object and is mutated in place.
            if (!finalGenerationDefinitionMap.containsKey(outerClassFqn)) {
                finalGenerationDefinitionMap.put(outerClassFqn, outerClassDefinition);
            }
            //递归该外部类，以期达到叶子节点为此 非内部类（成员），挂载的都是上一层的内部类（成员）
            traceOuterClassDefinition(extensionDefinitionDirectMap, classMap, finalGenerationDefinitionMap, outerClassFqn, outerClassDefinition);
        } else {
            finalGenerationDefinitionMap.put(fqn, definition);
        }

    }


    /**
     * 将已加载的内部类挂到其外部类定义上，并把结果合并进关联map
     *
     * @param tmp                 临时外部类定义map
     * @param extensionRelatedMap 扩展以及内部类关联map
     * @param classMap            参考类
     */
    private void relinkInnerToReliedDefinition(TreeMap<String, ExtensionDefinition> tmp, TreeMap<String, ExtensionDefinition> extensionRelatedMap, TreeMap<String, Class<?>> classMap) {
        //将其中已经进入了依赖关系的类从里面删除
        TreeMap<String, Class<?>> newClassMap = new TreeMap<>();
        // newClassMap starts as a copy and shrinks as classes and their outers are handled. It is
        // the smaller map given to the recursive call.
        classMap.forEach(newClassMap::put);
        classMap.forEach((fqn, aClass) -> {
            String name = aClass.getName();
            newClassMap.remove(name);
            for (String validInnerClassName : extensionRelatedMap.keySet()) {
                if (name.startsWith(validInnerClassName + "$")) {
                    //说明是其子类
                    String[] split = name.split("\\$");
                    String simpleName = split[split.length - 1];
                    String flag = "$" + simpleName;
                    //找到外部类
                    if (name.endsWith(flag)) {
                        String outerClassFqn = name.substring(0, name.length() - flag.length());
                        newClassMap.remove(outerClassFqn);
                        ///处理外部类逻辑
                        ExtensionDefinition outerClassDefinition = tmp.get(outerClassFqn);
                        if (outerClassDefinition == null) {
                            Class<?> outerClass = classMap.get(outerClassFqn);
                            if (outerClass == null) {
                                // Each continue here moves on to the next related key. An outer or
                                // inner class the resolver cannot describe is just left unlinked.
                                continue;
                            }
                            outerClassDefinition = classExtendResolver.extendOriginJava(new HashSet<>(), outerClass);
                            if (outerClassDefinition == null) {
                                continue;
                            }
                            tmp.put(outerClassFqn, outerClassDefinition);
                            //递归重新梳理
                            relinkInnerToReliedDefinition(tmp, extensionRelatedMap, newClassMap);
                        }
                        if (outerClassDefinition != null) {
                            if (outerClassDefinition.getImports() == null) {
                                outerClassDefinition.setImports(new HashSet<>());
                            }
                            if (outerClassDefinition.getInnerClassExtensionDefinitions() == null) {
                                outerClassDefinition.setInnerClassExtensionDefinitions(new HashSet<>());
                            }

                            //重新组装外部类定义信息
                            InnerExtensionDefinition innerExtensionDefinition = new InnerExtensionDefinition();
                            ExtensionDefinition extensionDefinition = tmp.get(name);
                            if (extensionDefinition == null) {
                                extensionDefinition = classExtendResolver.extendOriginJava(new HashSet<>(), aClass);
                                if (extensionDefinition == null) {
                                    continue;
                                }
                                BeanUtil.copyProperties(extensionDefinition, innerExtensionDefinition);
                            } else {
                                // A definition already in tmp brings its imports up to the outer.
                                // It is then removed from tmp, so it is not also copied across as
                                // a top-level entry in the final loop.
                                if (extensionDefinition.getImports() != null) {
                                    outerClassDefinition.getImports().addAll(extensionDefinition.getImports());
                                }
                                BeanUtil.copyProperties(extensionDefinition, innerExtensionDefinition);
                                tmp.remove(name);
                            }
                            innerExtensionDefinition.setOuterClassFqn(outerClassFqn);
                            //添加内部类定义
                            outerClassDefinition.appendInnerClassExtensionDefinition(innerExtensionDefinition);

                        }

                    }
                }

            }
        });
        // Only the inner-class sets of tmp entries whose names are already related keys are copied
        // over. Outer definitions made here for other names stay in tmp and are not returned.
        tmp.forEach((fqn, definition) -> {
            ExtensionDefinition extensionDefinition = extensionRelatedMap.get(fqn);
            if (extensionDefinition != null) {
                if (extensionDefinition.getInnerClassExtensionDefinitions() == null) {
                    extensionDefinition.setInnerClassExtensionDefinitions(new HashSet<>());
                }
                extensionDefinition.appendInnerClassExtensionDefinitions(definition.getInnerClassExtensionDefinitions());

            }
        });

    }


    /**
     * 重新链接定义数据
     *
     * @param extensionRelatedMap 被{@link com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension}扩展的拓展以及内部类关联map
     * @return
     */
    private TreeMap<String, ExtensionDefinition> relink(TreeMap<String, Class<?>> classMap, TreeMap<String, ExtensionDefinition> extensionRelatedMap, TreeMap<String, ExtensionDefinition> tmp) {
        relinkInnerToReliedDefinition(tmp, extensionRelatedMap, classMap);
        final TreeMap<String, ExtensionDefinition> extension4FileGenerationMap = new TreeMap<>();
        extensionRelatedMap.forEach((fqn, definition) -> {
            if (fqn.indexOf("$") > 0) {
                String outerFqn = fqn.substring(0, fqn.lastIndexOf("$"));
                ExtensionDefinition outerDefinition = extensionRelatedMap.get(outerFqn);
                if (outerDefinition != null) {
                    InnerExtensionDefinition innerExtensionDefinition = new InnerExtensionDefinition();
                    BeanUtil.copyProperties(definition, innerExtensionDefinition);
                    innerExtensionDefinition.setOuterClassFqn(outerFqn);
                    mergerInnerClassDefinition(outerDefinition, innerExtensionDefinition);
                }
            } else {
                extension4FileGenerationMap.put(fqn, definition);
            }
        });
        ensureLinkInner2Outer(classMap, extension4FileGenerationMap);
        return extension4FileGenerationMap;
    }

    /**
     * Prints the keys of a TreeMap in natural String order: "A", "A$B", "A$B$S", "A$B$S$D". A
     * shorter name that is a prefix sorts first, which is the same order the collector's TreeMaps
     * give when outer classes come before their inner ones.
     */
    public static void main(String[] args) {
        TreeMap<String, Boolean> treeMap = new TreeMap() {{
            put("A$B$S", true);
            put("A$B$S$D", true);
            put("A", true);
            put("A$B", true);
        }};
        treeMap.forEach((k, v) -> {
            System.out.println(k);
        });
    }

    /**
     * For each loaded class under a top-level definition, that is with a name starting with the
     * key plus "$", makes sure the class sits at the right depth of the definition's tree. A
     * direct child such as "a.B$C" under "a.B" is merged straight in. A deeper one such as
     * "a.B$C$D" goes to matchAndLink, and makeUpInner first builds the chain when the definition
     * has no inner set. Each return leaves only the current definition's check, and the scan goes
     * on with the next definition.
     */
    private void ensureLinkInner2Outer(TreeMap<String, Class<?>> classMap, TreeMap<String, ExtensionDefinition> extension4FileGenerationMap) {
        //尝试进行链接
        classMap.forEach((fqn, clazz) -> {
            extension4FileGenerationMap.forEach((definitionFqn, definition) -> {
                if (fqn.startsWith(definitionFqn + "$")) {

                    String[] split = fqn.split("\\$");
                    for (int i = split.length - 1; i >= 0; i--) {
                        String prefixFqn = definitionFqn + "$";
                        // prefixFqn does not change inside the loop, so this can only match when i
                        // is the last index, that is when the class is a direct child of the
                        // definition.
                        if (fqn.equals(prefixFqn + split[i])) {
                            InnerExtensionDefinition innerExtensionDefinition = acquireInnerDefinition(classMap, fqn, extension4FileGenerationMap);
                            if (innerExtensionDefinition != null) {
                                mergerInnerClassDefinition(definition, innerExtensionDefinition);
                            }
                            return;
                        } else {
                            if(definition.getInnerClassExtensionDefinitions() == null){
                                logger.warn("{}和{}无法链接起来",fqn,definitionFqn);
                                // makeUpInner fills the missing inner set. matchAndLink below
                                // iterates that set, so it must not be null when reached.
                                makeUpInner(classMap, extension4FileGenerationMap, fqn, definitionFqn, definition, prefixFqn);
                            }
                            if (matchAndLink(fqn, definitionFqn, definition.getInnerClassExtensionDefinitions(), classMap, extension4FileGenerationMap)) {
                                return;
                            }
                        }
                    }

                }
            });
        });
    }

    /**
     * Builds a missing chain of inner definitions under definition, one "$" segment at a time. It
     * first replaces the inner set of definition with an empty one. Example: fqn "a.B$C$D" with
     * prefix "a.B$" leaves "C$D". "a.B$C" is acquired and merged under "a.B", then "a.B$C$D" under
     * that new node. The chain stops at the first segment for which no definition can be produced.
     */
    private void makeUpInner(TreeMap<String, Class<?>> classMap,
                             TreeMap<String, ExtensionDefinition> extension4FileGenerationMap, String fqn, String definitionFqn, BaseExtensionDefinition definition, String prefixFqn) {
        definition.setInnerClassExtensionDefinitions(new HashSet<>());

        // replace removes every occurrence of the prefix, not only the leading one. The split then
        // yields the remaining segments in order.
        String postFqn = fqn.replace(prefixFqn, "");
        String[] postFqns = postFqn.split("\\$");
        BaseExtensionDefinition baseExtensionDefinition = definition;
        String  curPrefixFqn = definitionFqn;
        for (int i = 0; i < postFqns.length; i++) {
            String nextFqn = curPrefixFqn + "$" + postFqns[i];
            curPrefixFqn = nextFqn;
            InnerExtensionDefinition innerExtensionDefinition = acquireInnerDefinition(classMap, nextFqn, extension4FileGenerationMap);
            if (innerExtensionDefinition == null) {
                return;
            }
            mergerInnerClassDefinition(baseExtensionDefinition, innerExtensionDefinition);
            logger.debug("补齐{}和的{}的连接",curPrefixFqn,nextFqn);
            baseExtensionDefinition = innerExtensionDefinition;
        }


    }

    /**
     * 链接外部和内部
     *
     * @param innerFqn                      内部类全限定名
     * @param assumptionUpperFqn            假定的外部类全限定名
     * @param assumptionUpperOfInnerList    假定可以当作外部类的内部类列表
     * @param classMap
     * @param extension4FileGenerationMap
     * @return
     */
    private boolean matchAndLink(String innerFqn, String assumptionUpperFqn, Set<InnerExtensionDefinition> assumptionUpperOfInnerList, TreeMap<String, Class<?>> classMap, TreeMap<String, ExtensionDefinition> extension4FileGenerationMap) {
        InnerExtensionDefinition innerExtensionDefinition = acquireInnerDefinition(classMap, innerFqn, extension4FileGenerationMap);
        if (innerExtensionDefinition == null) {
            return false;
        }
        //此处注入该内部类的fqn
        innerExtensionDefinition.setFqn(innerFqn);
        for (InnerExtensionDefinition assumptionUpperOfInner : assumptionUpperOfInnerList) {
            if (assumptionUpperOfInner.directInner(innerExtensionDefinition)) {
                logger.debug("{}是{}的外部类", assumptionUpperOfInner.getFqn(), innerExtensionDefinition.getFqn());
                mergerInnerClassDefinition(assumptionUpperOfInner, innerExtensionDefinition);
                return true;
            } else if (innerFqn.startsWith(assumptionUpperOfInner.getFqn() + "$")) {
                logger.debug("'{}'以'{}$'开头，表明为'{}'为'{}'的下级类,执行链接检测", innerFqn, assumptionUpperOfInner.getFqn(), innerFqn, assumptionUpperOfInner.getFqn());
                if (assumptionUpperOfInner.getInnerClassExtensionDefinitions() == null) {
                    logger.warn("{}和{}无法链接起来", innerFqn, assumptionUpperFqn);
                    String prefixFqn = assumptionUpperOfInner.getFqn() + "$";
                    makeUpInner(classMap, extension4FileGenerationMap, innerFqn, assumptionUpperOfInner.getFqn(),
                            assumptionUpperOfInner, prefixFqn);
                    continue;
                }
                // Only the first prefix-matching candidate that already has children is searched.
                // Its result is returned as is, so the candidates after it are not tried.
                return matchAndLink(innerFqn, assumptionUpperFqn, assumptionUpperOfInner.getInnerClassExtensionDefinitions(), classMap, extension4FileGenerationMap);
            }

        }
        return false;
    }

    /**
     * 给定一个外部&内部类定义，合并内部类定义
     *
     * @param outerDefinition         外部类定义
     * @param innerExtensionDefinition 内部类定义
     */
    private void mergerInnerClassDefinition(BaseExtensionDefinition outerDefinition, InnerExtensionDefinition innerExtensionDefinition) {
        if (outerDefinition.getInnerClassExtensionDefinitions() == null) {
            outerDefinition.setInnerClassExtensionDefinitions(new HashSet<>());
        }
        innerExtensionDefinition.setOuterClassFqn(outerDefinition.getFqn());

        if (outerDefinition.getInnerClassExtensionDefinitions().contains(innerExtensionDefinition)) {
            //添加内部类定义 - 首先判定是否已经存在当前定义
            for (InnerExtensionDefinition innerClassExtensionDefinition : outerDefinition.getInnerClassExtensionDefinitions()) {
                if (innerClassExtensionDefinition.equals(innerExtensionDefinition)) {
                    //使用已读取的定义合并到正在遍历的定义上
                    if (innerExtensionDefinition.getInnerClassExtensionDefinitions() != null) {
                        if (innerClassExtensionDefinition.getInnerClassExtensionDefinitions() == null) {
                            innerClassExtensionDefinition.setInnerClassExtensionDefinitions(new HashSet<>());
                        }
                        innerClassExtensionDefinition.appendInnerClassExtensionDefinitions(innerExtensionDefinition.getInnerClassExtensionDefinitions());
                    }

                    if (innerExtensionDefinition.getProperties() != null) {
                        if (innerClassExtensionDefinition.getProperties() == null) {
                            innerClassExtensionDefinition.setProperties(new HashSet<>());
                        }
                        innerClassExtensionDefinition.getProperties().addAll(innerExtensionDefinition.getProperties());
                    }
                    if (innerExtensionDefinition.getInterfaces() != null) {
                        if (innerClassExtensionDefinition.getInterfaces() == null) {
                            innerClassExtensionDefinition.setInterfaces(new HashSet<>());
                        }
                        innerClassExtensionDefinition.getInterfaces().addAll(innerExtensionDefinition.getInterfaces());
                    }
                    if (innerExtensionDefinition.getAnnotations() != null) {
                        if (innerClassExtensionDefinition.getAnnotations() == null) {
                            innerClassExtensionDefinition.setAnnotations(new HashSet<>());
                        }
                        innerClassExtensionDefinition.getAnnotations().addAll(innerExtensionDefinition.getAnnotations());
                    }
                    if (innerExtensionDefinition.getStringAnnotations() != null) {
                        if (innerClassExtensionDefinition.getStringAnnotations() == null) {
                            innerClassExtensionDefinition.setStringAnnotations(new HashSet<>());
                        }
                        innerClassExtensionDefinition.getStringAnnotations().addAll(innerExtensionDefinition.getStringAnnotations());
                    }
                    break;
                }
            }
        } else {
            // No equal child exists, so the definition is appended as a new node under the outer.
            outerDefinition.appendInnerClassExtensionDefinition(innerExtensionDefinition);
        }
    }
}
