/*
 * Post-processes each TableToIndexMappingDto bean right after it is instantiated. It fills in the
 * index prefix, finds the paired DTO bean by name to record the entity class, and hands the
 * mapping to the index builder service the mapping names, if that bean exists. The prefix comes
 * from a String bean named indicesPrefix, fetched once in afterPropertiesSet; Spring calls that
 * after setBeanFactory, so beanFactory is set by then.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.searchindexbuilder.api.IIndexBuilderService;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;

/**
 * 处理索引库实体映射关系配置对象的类，主要完成注入实体类信息到索引库构建服务类中
 */
public class IndicesDtoBeanPostProcessor extends InstantiationAwareBeanPostProcessorAdapter
        implements InitializingBean, BeanFactoryAware {

    private static final Logger logger = LoggerFactory.getLogger(IndicesDtoBeanPostProcessor.class);
    private BeanFactory beanFactory;
    private String indicesPrefix;


    /**
     * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
     */
    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }


    @Override
    public void afterPropertiesSet() throws Exception {
        // Startup fails here if no String bean named indicesPrefix exists.
        indicesPrefix = beanFactory.getBean("indicesPrefix", String.class);
    }

    @Override
    public boolean postProcessAfterInstantiation(Object bean, String beanName)
            throws BeansException {

        // Runs before the mapping bean's properties are populated; every other bean goes straight
        // to the super call.
        if (bean instanceof TableToIndexMappingDto) {
            logger.debug("beanName={}",beanName);
            TableToIndexMappingDto mapping = (TableToIndexMappingDto) bean;
            // 设置索引库前缀
            mapping.setIndicesPrefix(indicesPrefix);
            // 设置实体类
            // 前提：beanName和DTO一一对应
            String dtoBeanName = beanName.replaceAll("IndexMapping", "Dto");
            if (beanFactory.containsBean(dtoBeanName)) {
                // getBean may create the DTO bean now; only its runtime class is used.
                Object dto = beanFactory.getBean(dtoBeanName);
                // 获取实体类型
                mapping.setEntityType(dto.getClass());
                logger.debug("set entity type,beanName={},entityType={}",beanName,dto.getClass());
                // 向构建serivce中注入mapping
                if (beanFactory.containsBean(mapping.getEntityIndicesServiceName())) {
                    // Fetching the service can instantiate it during this call; afterwards the
                    // service holds this same mapping instance.
                    IIndexBuilderService indexBuilderService = beanFactory.getBean(mapping.getEntityIndicesServiceName(),
                            IIndexBuilderService.class);
                    if (indexBuilderService != null) {
                        logger.debug("set mapping into indexBuilderService,beanName={},entityIndicesServiceName={}",beanName,mapping.getEntityIndicesServiceName());
                        indexBuilderService.setMapping(mapping);
                    }
                }
            }


        }
        // The adapter's default returns true, so Spring still populates the bean's properties
        // afterwards.
        return super.postProcessAfterInstantiation(bean, beanName);

    }


}
