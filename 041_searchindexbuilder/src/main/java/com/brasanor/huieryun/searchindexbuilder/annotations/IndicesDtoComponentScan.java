package com.brasanor.huieryun.searchindexbuilder.annotations;

import com.brasanor.huieryun.searchindexbuilder.impl.IndicesDtoBeanDefinitionRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * <pre>
 * 只需要在应用主启动类上加该注解即可
 * 
 * &#64;SpringBootApplication
 * &#64;IndicesDtoComponentScan("com.brasanor.yundt")
 * public class AppServerOclApplication {
 * 
 *     public static void main(String[] args) {
 *         SpringApplication.run(AppServerOclApplication.class, args);
 *     }
 * }
 * </pre>
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Import({ IndicesDtoBeanDefinitionRegistrar.class })
public @interface IndicesDtoComponentScan {
	/**
	 * 扫描且指定要进行注册的 Mapper 和 DTO 的基包
	 */
	String[] value() default {};
}
