/*
 * Registers optional per-vendor storage settings beans and limits CORS and the ossType switch
 * interceptor to the policy endpoints. Each vendor bean is created only when its own prefix sets
 * ossType to the expected value. It is then bound from that prefix into a new OssProperties. The
 * bean names here are the ones OssTypeSwitchInterceptor looks up.
 */
package com.brasanor.huieryun.oss.autoconfigure;

import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import java.util.Arrays;
import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Rest上下文配置
 */
@Configuration
public class RestServletContextConfig implements WebMvcConfigurer {
    /**
     * For example, huieryun.minio.ossregistryvo.ossType=MinIO creates minioOssProperties, filled
     * from that prefix. Any other value, or no value, leaves the bean absent, and the interceptor
     * then keeps the current settings.
     */
    @Bean("minioOssProperties")
    @ConditionalOnProperty(prefix = "huieryun.minio.ossregistryvo", name = "ossType", havingValue = "MinIO")
    @ConfigurationProperties(prefix = "huieryun.minio.ossregistryvo")
    public OssRegistryVo minioOssProperties() {
        return new OssProperties();
    }

    @Bean("huaweiOssProperties")
    @ConditionalOnProperty(prefix = "huieryun.obs.ossregistryvo", name = "ossType", havingValue = "HuaweiOBS")
    @ConfigurationProperties(prefix = "huieryun.obs.ossregistryvo")
    public OssRegistryVo huaweiOssProperties() {
        return new OssProperties();
    }

    @Bean("awsOssProperties")
    @ConditionalOnProperty(prefix = "huieryun.aws.ossregistryvo", name = "ossType", havingValue = "AmazonS3")
    @ConfigurationProperties(prefix = "huieryun.aws.ossregistryvo")
    public OssRegistryVo awsOssProperties() {
        return new OssProperties();
    }

    @Bean("jdCloudOssProperties")
    @ConditionalOnProperty(prefix = "huieryun.jdcloud.ossregistryvo", name = "ossType", havingValue = "JDCloudS3")
    @ConfigurationProperties(prefix = "huieryun.jdcloud.ossregistryvo")
    public OssRegistryVo jdCloudOssProperties() {
        return new OssProperties();
    }

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        registry.addMapping("/v1/huieryun/objectstorage/policy/**");
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The interceptor is created with new rather than injected as a bean. It applies only
        // under the policy path, so requests to the config and batch endpoints never trigger a
        // settings switch.
        InterceptorRegistration interceptor = registry.addWebRequestInterceptor(new OssTypeSwitchInterceptor());
        List<String> patterns = Arrays.asList("/v1/huieryun/objectstorage/policy/**");
        interceptor.addPathPatterns(patterns);
    }
}
