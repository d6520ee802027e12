/*
 * Registers the MyBatis interceptors, the common-field filler, the ID generator and the custom SQL
 * injector, plus a nested group of data-permission beans. The @Order values rank the interceptors:
 * QueryLimitInterceptor at highest precedence, then MybatisPlusInterceptor at 0,
 * DataLimitIntercept at 1 and PageInterceptor at 2. Because proxyBeanMethods is false, bean
 * methods are not intercepted, so a bean that needs another receives it as a method parameter
 * instead of calling its factory method.
 */
package com.brasanor.huieryun.dao.mybatis.config;

import com.baomidou.mybatisplus.core.metadata.CustomTenantLineInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.brasanor.huieryun.dao.mybatis.support.mybatis.MyIdentifierGenerator;
import com.brasanor.huieryun.dao.mybatis.support.mybatis.MyMetaObjectHandler;
import com.brasanor.huieryun.dao.mybatis.support.mybatis.MySqlInjector;
import com.brasanor.huieryun.dao.mybatis.support.mybatis.MyTenantHandler;
import com.brasanor.huieryun.datalimit.aop.DataLimitAspect;
import com.brasanor.huieryun.datalimit.intercept.DataLimitIntercept;
import com.brasanor.huieryun.datalimit.service.IDataLimitRuleQueryService;
import com.brasanor.huieryun.datalimit.service.IMetaDataQueryService;
import com.brasanor.huieryun.datalimit.utils.DataLimitRuleHandler;
import com.brasanor.huieryun.datalimit.utils.FunctionHandler;
import com.brasanor.huieryun.datalimit.utils.RuleResolver;
import com.brasanor.huieryun.plugin.QueryLimitInterceptor;
import com.github.pagehelper.PageInterceptor;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * DAO自动配置：mybatis插件(查询限制、租户与分页、数据权限、PageHelper)、公共字段填充、分布式ID、SQL注入器。
 * <p>
 * 插件按顺序由内向外包装StatementHandler，QueryLimitInterceptor 直接读取 delegate，必须在最内层。
 * 数据权限在使用方提供 {@link IMetaDataQueryService} 与 {@link IDataLimitRuleQueryService} 时开启。
 */
@Configuration(proxyBeanMethods = false)
public class DaoAutoConfiguration {

    /**
     * Highest precedence ranks it ahead of order 0; any new interceptor bean needs an order that
     * keeps it behind this one.
     */
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public QueryLimitInterceptor queryLimitInterceptor() {
        return new QueryLimitInterceptor();
    }

    @Bean
    @Order(0)
    public MybatisPlusInterceptor mybatisPlusInterceptor(@Value("${huieryun.dao.ignore-tenant-tables:}") List<String> ignoreTenantTables) {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Inner interceptors run in the order added, so tenant-line handling comes before
        // pagination for each statement.
        interceptor.addInnerInterceptor(new CustomTenantLineInnerInterceptor(new MyTenantHandler(ignoreTenantTables)));
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    @Bean
    @Order(2)
    public PageInterceptor pageInterceptor() {
        PageInterceptor interceptor = new PageInterceptor();
        // Empty Properties leaves every PageHelper setting at its default.
        interceptor.setProperties(new Properties());
        return interceptor;
    }

    /**
     * Exposed as beans so the MyBatis-Plus Spring Boot starter can find its meta-object handler,
     * identifier generator and SQL injector in the context.
     */
    @Bean
    public MyMetaObjectHandler myMetaObjectHandler() {
        return new MyMetaObjectHandler();
    }

    @Bean
    public MyIdentifierGenerator myIdentifierGenerator() {
        return new MyIdentifierGenerator();
    }

    @Bean
    public MySqlInjector mySqlInjector() {
        return new MySqlInjector();
    }

    @Configuration(proxyBeanMethods = false)
    @ConditionalOnBean({IMetaDataQueryService.class, IDataLimitRuleQueryService.class})
    static class DataLimitConfiguration {

        // Order 1 ranks it after MybatisPlusInterceptor and before PageInterceptor.
        @Bean
        @Order(1)
        public DataLimitIntercept dataLimitIntercept() {
            return new DataLimitIntercept();
        }

        @Bean
        public FunctionHandler functionHandler() {
            return new FunctionHandler();
        }

        @Bean
        public RuleResolver ruleResolver() {
            return new RuleResolver();
        }

        // Combines the application's rule service with the two helper beans declared just above.
        @Bean
        public DataLimitRuleHandler dataLimitRuleHandler(IDataLimitRuleQueryService dataLimitRuleQueryService,
                                                         FunctionHandler functionHandler, RuleResolver ruleResolver) {
            return new DataLimitRuleHandler(dataLimitRuleQueryService, functionHandler, ruleResolver);
        }

        // The aspect is the only bean here that takes IMetaDataQueryService.
        @Bean
        public DataLimitAspect dataLimitAspect(DataLimitRuleHandler dataLimitRuleHandler,
                                               IMetaDataQueryService metaDataQueryService) {
            return new DataLimitAspect(dataLimitRuleHandler, metaDataQueryService);
        }
    }
}
