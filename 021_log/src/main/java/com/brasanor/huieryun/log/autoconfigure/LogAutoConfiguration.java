/*
 * A Spring Boot configuration, active only when LoggerServletFilter is on the classpath. It
 * registers the servlet logging filter unless a bean named loggerServletFilter already exists, and
 * it registers the operation-log aspect with no condition. It logs a message once its properties
 * are set.
 */
package com.brasanor.huieryun.log.autoconfigure;

import com.brasanor.huieryun.log.LoggerServletFilter;
import com.brasanor.huieryun.log.aop.OperateLogAspect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

@ConditionalOnClass(LoggerServletFilter.class)
public class LogAutoConfiguration implements InitializingBean {

	private static final Logger logger = LoggerFactory.getLogger(LogAutoConfiguration.class);

	@Bean
	@ConditionalOnMissingBean(name = "loggerServletFilter")
	public LoggerServletFilter loggerServletFilter() {
		return new LoggerServletFilter();
	}

	@Bean
	public OperateLogAspect operateLogAspect() {
		return new OperateLogAspect();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		logger.info("loggerServletFilter 已经装载！");
	}
}
