/*
 * Registers the Liquibase beans only when bundle.liquibase.enable is "true", ordering itself
 * before Spring Boot's own Liquibase auto-configuration and loading defaults from classpath
 * config/liquibase.properties. The first bean decides which database the migration targets: the
 * DataSourceVo when useNewDataSource is on and the VO has a non-blank JDBC URL, otherwise the
 * context's DataSource. The second bean turns that configuration into the SpringLiquibase that
 * runs the change log, so both depend on the same property.
 */
package com.brasanor.huieryun.liquibase;

import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.liquibase.config.SpringLiquibaseConfiguration;
import com.brasanor.huieryun.vo.DataSourceVo;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;

/**
 * liquibase启动类
 */
@AutoConfigureBefore(org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration.class)
@PropertySource(value = "classpath:config/liquibase.properties")
public class LiquibaseAutoConfiguration {


	/**
	 * 是否使用租户自定义的数据源，默认使用
	 */
	@Value("${bundle.liquibase.useNewDataSource: true}")
	private boolean useNewDataSource = true;

	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnProperty(value = "bundle.liquibase.enable", havingValue = "true")
	public SpringLiquibaseConfiguration springLiquibaseConfiguration(
			@Autowired(required = false) ObjectProvider<DataSourceVo> dataSourceVoObjectProvider,
			ObjectProvider<DataSource> dataSource) {

		// getIfAvailable yields null when no DataSourceVo bean is registered, which is why the
		// null check follows.
		DataSourceVo dataSourceVo = dataSourceVoObjectProvider.getIfAvailable();
		if (useNewDataSource && dataSourceVo != null && StrUtil.isNotBlank(dataSourceVo.getJdbcUrl())) {
			return new SpringLiquibaseConfiguration(dataSourceVo);
		}
		// Reached when the flag is off, no VO bean exists, or the VO's JDBC URL is null, empty or
		// whitespace only.
		return new SpringLiquibaseConfiguration(dataSource.getIfAvailable());
	}

	@Bean
	@ConditionalOnProperty(value = "bundle.liquibase.enable", havingValue = "true")
	public SpringLiquibase liquibase(SpringLiquibaseConfiguration springLiquibaseConfiguration) {

		// The value is a BundleSpringLiquibase; with @ConditionalOnMissingBean on the first bean,
		// a user-defined SpringLiquibaseConfiguration replaces the built-in one and is used here.
		return springLiquibaseConfiguration.createSpringLiquibase();
	}

}
