package com.brasanor.huieryun.starter.searchindexbuilder.app;

import com.brasanor.huieryun.searchindexbuilder.annotations.IndicesDtoComponentScan;
import com.brasanor.huieryun.searchindexbuilder.api.BaseMapper;

import javax.sql.DataSource;

import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * The application that uses the index builder: one table (sib_item), its entity, mapper and mapping JSON.
 */
@SpringBootApplication
@IndicesDtoComponentScan("com.brasanor.huieryun.starter.searchindexbuilder.app")
@MapperScan(basePackageClasses = SibTestApplication.class, markerInterface = BaseMapper.class)
public class SibTestApplication {

	@Bean
	public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		return factory;
	}
}
