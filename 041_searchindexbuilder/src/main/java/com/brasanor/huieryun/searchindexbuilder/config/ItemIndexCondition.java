/*
 * Spring condition that lets a bean register when the app.name property is unset or equals
 * "searchindexbuilder" ignoring case, so a deployment with no app name runs as the item index
 * builder.
 */
package com.brasanor.huieryun.searchindexbuilder.config;

import com.brasanor.huieryun.searchindexbuilder.constant.SearchIndexBuilderConstant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * <pre>
 * &#64;Conditional(ItemIndexCondition.class)
 * 
 * Dto 的 Bean 类上加
 * </pre>
 *
 */
public class ItemIndexCondition implements Condition {
	
	private static final Logger logger = LoggerFactory.getLogger(ItemIndexCondition.class);

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		Environment env = context.getEnvironment();
		String appName = env.getProperty(SearchIndexBuilderConstant.APP_NAME);
		logger.debug("appName={}", appName);
		// The null test comes first, so an unset app.name matches; "SearchIndexBuilder" also
		// matches, while "logshipper" returns false.
		if (appName == null || appName.equalsIgnoreCase(SearchIndexBuilderConstant.DEFAULT_APP_NAME)) {
			// 默认该项目也是作为 ItemIndex 项目运行的
			return true;
		}
		return false;
	}

}
