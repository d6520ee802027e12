/*
 * Builds a BundleSpringLiquibase from one of three connection sources, checked in this order: an
 * explicit url and user set through the setters, then a supplied DataSource, then a new DataSource
 * built from the DataSourceVo's JDBC fields. The change log defaults to
 * classpath:/db/changelog/db.changelog-master.yaml unless LiquibaseProperties were given. The
 * setters only take effect if they are called before createSpringLiquibase.
 */
package com.brasanor.huieryun.liquibase.config;

import com.brasanor.huieryun.liquibase.liquibase.BundleSpringLiquibase;
import com.brasanor.huieryun.vo.DataSourceVo;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.liquibase.LiquibaseProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * 自定义liquibase配置
 */
public class SpringLiquibaseConfiguration {

	private String url;

	private String user;

	private String password;

	private DataSource dataSource;

	private DataSourceVo dataSourceVo;

	/**
	 * Null when one of the single-argument constructors is used, which selects the default change
	 * log path.
	 */
	private final LiquibaseProperties properties;

	public SpringLiquibaseConfiguration(DataSourceVo dataSourceVo) {
		this(dataSourceVo, null);
	}

	public SpringLiquibaseConfiguration(DataSource dataSource) {
		this(dataSource, null);
	}

	public SpringLiquibaseConfiguration(DataSource dataSource, LiquibaseProperties properties) {
		this.dataSource = dataSource;
		this.properties = properties;
	}

	public SpringLiquibaseConfiguration(DataSourceVo dataSourceVo, LiquibaseProperties properties) {
		this.dataSourceVo = dataSourceVo;
		this.properties = properties;
	}

	public BundleSpringLiquibase createSpringLiquibase() {
		return createSpringLiquibase(properties == null ? "classpath:/db/changelog/db.changelog-master.yaml"
				: properties.getChangeLog());
	}

	public BundleSpringLiquibase createSpringLiquibase(String changeLog) {

		BundleSpringLiquibase springLiquibase = new BundleSpringLiquibase();
		// The explicit branch is taken if either url or user is set; setting only the password
		// keeps this branch.
		if (this.url == null && this.user == null) {

			// Precondition: when no DataSource was supplied, dataSourceVo must be non-null, since
			// its JDBC URL, user name and password are read here.
			if (dataSource == null) {
				springLiquibase.setDataSource(DataSourceBuilder.create()
						.url(dataSourceVo.getJdbcUrl())
						.username(dataSourceVo.getJdbcUserName())
						.password(dataSourceVo.getJdbcUserPassword())
						.build());
			} else {
				springLiquibase.setDataSource(dataSource);
			}

		} else {
			springLiquibase.setDataSource(
					DataSourceBuilder.create().url(this.url).username(this.user).password(this.password).build());
		}
		// DefaultResourceLoader resolves the "classpath:" prefix of the change log location.
		springLiquibase.setResourceLoader(new DefaultResourceLoader());
		springLiquibase.setChangeLog(changeLog);
		return springLiquibase;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
