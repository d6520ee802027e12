/*
 * Registers Spring bean definitions for classes that carry @IndicesEntityMapping and sit under the
 * packages named by @IndicesDtoComponentScan on the importing class. registerBeanDefinitions reads
 * those packages. scanPackages and findCandidateClasses then read the class files under each
 * package and load the ones that have the annotation. Each class found gets two beans: a plain
 * TableToIndexMappingDto bean and a bean of the class itself, with paired names so
 * IndicesDtoBeanPostProcessor can derive one name from the other. The post-processor is registered
 * before these beans, and only when at least one class was found.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.searchindexbuilder.annotations.IndicesDtoComponentScan;
import com.brasanor.huieryun.searchindexbuilder.annotations.IndicesEntityMapping;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 索引库实体的Bean的一些处理元素定义器<br>
 * 该类会预先加载指定的基础包下的所有 标记了执有数据库表与索引映射类注解的类
 **/
public class IndicesDtoBeanDefinitionRegistrar implements ImportBeanDefinitionRegistrar {


    private static final Logger logger = LoggerFactory.getLogger(IndicesDtoBeanDefinitionRegistrar.class);


    /**
     * Ant-style pattern appended to the package path; ** matches any depth, so classes in
     * sub-packages are scanned too.
     */
    private static final String RESOURCE_PATTERN = "**/*.class";

    /**
     * Static, so every instance of the registrar in this class loader shares it;
     * registerBeanDefinitions checks it for duplicates and getUnderlyingClass reads it.
     */
    private static final Map<String, Class<?>> UNDERLYING_MAPPING = new HashMap<String, Class<?>>();


    /**
     * @see org.springframework.context.annotation.ImportBeanDefinitionRegistrar#registerBeanDefinitions(org.springframework.core.type.AnnotationMetadata, org.springframework.beans.factory.support.BeanDefinitionRegistry)
     */
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata,
                                        BeanDefinitionRegistry registry) {
        // 得到标注类上的Annotation属性 
        AnnotationAttributes annAttr = AnnotationAttributes.fromMap(importingClassMetadata.getAnnotationAttributes(IndicesDtoComponentScan.class.getName()));
        // An empty array of base packages means nothing is registered, not even the
        // post-processor.
        String[] basePackages = annAttr.getStringArray("value");
        if (ObjectUtils.isEmpty(basePackages)) {
            return;
        }

        // 得到所有包下的数据库表与索引映射类的Class类
        List<Class<?>> candidates = scanPackages(basePackages);
        // Returning here also skips the post-processor, so a scan that finds nothing leaves the
        // registry untouched.
        if (candidates.isEmpty()) {
            logger.info("扫描指定含有数据库表与索引映射类注解的基础包{}时未发现实体类", Arrays.toString(basePackages));
            return;
        }

        // 注册IndicesDtoBeanPostProcessor
        registerHsfBeanPostProcessor(registry);


        // 注册bean定义
        registerBeanDefinitions(candidates, registry);
    }

    /**
     * 注册数据库表与索引映射类到加载器
     *
     * @param internalClasses
     * @param registry
     */
    private void registerBeanDefinitions(List<Class<?>> internalClasses, BeanDefinitionRegistry registry) {
        for (Class<?> clazz : internalClasses) {
            // A class already among UNDERLYING_MAPPING's values is skipped, so its two beans are
            // not defined again.
            if (UNDERLYING_MAPPING.values().contains(clazz)) {
                logger.debug("重复扫描{}类,忽略重复注册", clazz.getName());
                continue;
            }
            // TableToIndexMapping
            String beanName = generateBeanName(clazz);
            // The mapping bean is a bare TableToIndexMappingDto; IndicesDtoBeanPostProcessor later
            // gives it its prefix and entity type by turning this bean name back into the DTO bean
            // name. Example: OrderDto yields orderIndexMapping here and orderDto below.
            RootBeanDefinition mappingBeanDef = new RootBeanDefinition(TableToIndexMappingDto.class);
            registry.registerBeanDefinition(beanName, mappingBeanDef);

            // 实体DTO类
            RootBeanDefinition dtoBeanDef = new RootBeanDefinition(clazz);
            // Named by the decapitalised short class name, e.g. orderDto; this is the name the
            // post-processor derives from the mapping bean's name.
            registry.registerBeanDefinition(ClassUtils.getShortNameAsProperty(clazz),
                    dtoBeanDef);
        }
    }

    /**
     * 注册IndicesDtoBeanPostProcessor
     *
     * @param registry
     */
    private void registerHsfBeanPostProcessor(BeanDefinitionRegistry registry) {
        // The name comes out as indicesDtoBeanPostProcessor; the check stops a second import of
        // the scan annotation from defining it twice.
        String beanName = ClassUtils.getShortNameAsProperty(IndicesDtoBeanPostProcessor.class);
        if (!registry.containsBeanDefinition(beanName)) {
            registry.registerBeanDefinition(beanName, new RootBeanDefinition(IndicesDtoBeanPostProcessor.class));
        }
    }


    /**
     * 生成索引对象映射类beanName
     *
     * @param clazz
     * @return
     */
    private String generateBeanName(Class<?> clazz) {
        // replaceAll treats Dto as a regex and replaces every occurrence, case-sensitively, so
        // orderDto becomes orderIndexMapping. The post-processor applies the reverse replacement,
        // so the two must stay in step.
        return ClassUtils.getShortNameAsProperty(clazz).replaceAll("Dto",
                "IndexMapping");

    }

    /**
     * 遍历所有包下的数据库表与索引映射类实体类集合
     * 该方法会判断每个找到的实体类上是否有执行注解,只有有注解才被认为是需要注册的实体类
     *
     * @param basePackages
     * @return
     */
    private List<Class<?>> scanPackages(String[] basePackages) {

        List<Class<?>> candidates = new ArrayList<Class<?>>();
        for (String basePackage : basePackages) {
            try {
                candidates.addAll(findCandidateClasses(basePackage));
            } catch (IOException e) {
                // A package whose resources cannot be read is logged and contributes nothing,
                // including any classes found in it before the failure; the remaining packages are
                // still scanned.
                logger.error("扫描指定含有数据库表与索引映射类注解的基础包{}时出现异常", basePackage);
            }
        }

        return candidates;
    }

    /**
     * 获取指定包下面的所有标记了执有数据库表与索引映射类注解的类
     *
     * @param basePackage
     * @return
     */
    private List<Class<?>> findCandidateClasses(String basePackage) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("开始扫描指定包{}下的所有类", basePackage);
        }

        List<Class<?>> candidates = new ArrayList<Class<?>>();
        String packageSearchPath = replaceDotByDelimiter(basePackage) + '/' + RESOURCE_PATTERN;

        ResourceLoader resourceLoader = new DefaultResourceLoader();

        // SimpleMetadataReaderFactory reads the class name from the bytes of the .class resource,
        // so listing candidates does not need the class loaded yet.
        MetadataReaderFactory metadataReaderFactory = new SimpleMetadataReaderFactory(resourceLoader);

        ResourcePatternResolver resourcePatternResolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);

        Resource[] resources = resourcePatternResolver.getResources(packageSearchPath);
        for (Resource resource : resources) {
            MetadataReader metadataReader = metadataReaderFactory.getMetadataReader(resource);
            // The class is loaded only at this point, through this registrar's class loader; a
            // name that cannot be loaded yields null and is skipped.
            Class<?> candidateClass = transform(metadataReader.getClassMetadata().getClassName());
            if (candidateClass == null) {
                continue;
            }
            // getAnnotation sees only annotations kept at runtime on the loaded class; classes
            // without one are dropped.
            IndicesEntityMapping alias = candidateClass.getAnnotation(IndicesEntityMapping.class);
            if (alias != null) {
                candidates.add(candidateClass);
                if (logger.isDebugEnabled()) {
                    logger.debug("扫描到符合含有数据库表与索引映射类注解基础类:{}", candidateClass.getName());
                }
            }
        }

        return candidates;
    }

    /**
     * 将.替换为/
     *
     * @param path
     * @return
     */
    private String replaceDotByDelimiter(String path) {
        // Plain, non-regex replacement of every dot.
        return StringUtils.replace(path, ".", "/");
    }

    /**
     * 将类名装换成类对像
     *
     * @param className
     * @return
     */
    private Class<?> transform(String className) {

        Class<?> clazz = null;
        try {
            // Only ClassNotFoundException is caught; it is logged at info level and becomes a null
            // return that the caller skips.
            clazz = ClassUtils.forName(className, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            logger.info("未找到指定含有数据库表与索引映射类注解基础类:{}", className);
        }
        return clazz;
    }

    /**
     * Returns null for any name not present in UNDERLYING_MAPPING.
     */
    public static Class<?> getUnderlyingClass(String hsfBeanName) {
        return UNDERLYING_MAPPING.get(hsfBeanName);
    }

}
