/*
 * Wires the object storage module into a Spring Boot application when
 * huieryun.ossregistryvo.enable is true or absent and the listed classes are present. The
 * constructor copies the bound registry settings, app ID and directory into OssConstant's static
 * fields. Later readers such as the config endpoint and the type-switch interceptor see those
 * shared values. The bean methods then supply defaults only where the application defines no bean
 * of that type. These include a storage service built from the startup registry settings.
 */
package com.brasanor.huieryun.oss.autoconfigure;

import com.brasanor.app.AppEnv;
import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.api.ObjectStorageFactory;
import com.brasanor.huieryun.oss.constant.OssConstant;
import com.brasanor.huieryun.oss.rest.OssPolicyController;
import com.brasanor.huieryun.oss.vo.OssAppVo;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.util.SpringBeanUtil;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.core.env.Environment;

/**
 * OSS自动初始化配置
 */
@ConditionalOnProperty(prefix = "huieryun.ossregistryvo", name = "enable", havingValue = "true", matchIfMissing = true)
@ConditionalOnClass({AppEnv.class, OssPolicyController.class, ObjectStorageFactory.class})
@ComponentScan(basePackages = "com.brasanor.huieryun.oss.autoconfigure", resourcePattern = "**/OssProperties.class")
@EnableConfigurationProperties({OssAppProperties.class, OssThreadPoolProperties.class})
public class OssAutoConfiguration {

    private final OssRegistryVo ossRegistryVo;

    private final OssAppVo ossAppVo;

    private final Environment environment;

    // OssProperties is found by the component scan, which is limited to that one class. The
    // OssAppVo parameter can be satisfied by the OssAppProperties bean that this class enables.
    public OssAutoConfiguration(OssProperties ossRegistryVo, OssAppVo ossAppVo, Environment environment) {
        this.ossRegistryVo = ossRegistryVo;
        this.ossAppVo = ossAppVo;
        this.environment = environment;
        // 全局配置共享
        OssConstant.registryVo = this.ossRegistryVo;
        OssConstant.APP_ID = this.ossAppVo.getAppId();
        OssConstant.DIR = this.ossAppVo.getDir();
    }

    @Bean
    @ConditionalOnMissingBean
    public AppEnv appEnv() {
        AppEnv appEnv = new AppEnv();
        return appEnv;
    }

    @Bean
    @ConditionalOnMissingBean
    public OssPolicyController ossPolicyController() {
        return new OssPolicyController(environment);
    }

    @Bean
    @ConditionalOnMissingBean
    public IObjectStorageService objectStorageService() {
        // The factory receives the settings bound at startup. It does not receive the per-request
        // value that OssTypeSwitchInterceptor may later place in OssConstant.registryVo.
        return ObjectStorageFactory.createObjectStorage(ossRegistryVo);
    }

    @Bean
    @ConditionalOnMissingBean
    public SpringBeanUtil springBeanUtil() {
        return new SpringBeanUtil();
    }
}
