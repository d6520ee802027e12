/*
 * Keeps the Spring ApplicationContext in a static field once the container hands it over, so code
 * without injection can look up beans by name, type or both.
 */
package com.brasanor.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 〈从Spring容器取Bean〉<br>
 * 由spring.factories注册为自动配置。
 */
public class SpringBeanUtil implements ApplicationContextAware {
    /**
     * Null until Spring calls setApplicationContext; a getBean before that throws
     * NullPointerException.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // A later context replaces the earlier one, so the last context set is the one used.
        SpringBeanUtil.applicationContext = context;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }
}
