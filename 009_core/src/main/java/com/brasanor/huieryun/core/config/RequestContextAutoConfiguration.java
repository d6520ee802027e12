/*
 * Servlet-only configuration that supplies an Application bean and, when conditions allow, a
 * DefaultTokenChecker, and that registers RequestContextInterceptor for every request path.
 */
package com.brasanor.huieryun.core.config;

import com.brasanor.huieryun.core.model.Application;
import com.brasanor.huieryun.core.support.RequestContextInterceptor;
import com.brasanor.huieryun.core.support.policy.TokenCheckPolicy;
import com.brasanor.huieryun.core.support.policy.impl.DefaultTokenChecker;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 〈请求上下文自动配置〉<br>
 * 注册RequestContextInterceptor；配置了签名密钥时以DefaultTokenChecker检查JWT。
 */
@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class RequestContextAutoConfiguration implements WebMvcConfigurer {

    /**
     * Created only if the context defines no other Application bean.
     */
    @Bean
    @ConditionalOnMissingBean
    public Application currentApplication() {
        return new Application();
    }

    /**
     * Created only when no TokenCheckPolicy bean exists and the signature key property is present
     * with any value other than false.
     */
    @Bean
    @ConditionalOnMissingBean(TokenCheckPolicy.class)
    @ConditionalOnProperty("gtmc.glaf.security.policy.signature.key")
    public DefaultTokenChecker defaultTokenChecker() {
        return new DefaultTokenChecker();
    }

    @Bean
    public RequestContextInterceptor requestContextInterceptor() {
        return new RequestContextInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are added, so the interceptor applies to all handled paths. Because the
        // @Configuration class is proxied, this call returns the container's singleton rather than
        // a new interceptor.
        registry.addInterceptor(requestContextInterceptor());
    }
}
