/*
 * Wires identity checks into a servlet application. It binds the app environment and the URI
 * whitelist from properties, creates the login-token and apikey interceptors, and registers each
 * configured caller as its own SecretCallerPermission bean. Each interceptor is attached only to
 * the path patterns configured for it, which addInterceptors reads directly through Binder.
 */
package com.brasanor.huieryun.identity.config;

import com.brasanor.app.AppEnv;
import com.brasanor.huieryun.identity.auth.api.AccessPermissionInterceptor;
import com.brasanor.huieryun.identity.auth.api.AuthInterceptor;
import com.brasanor.huieryun.identity.auth.api.SecretCallerPermission;
import com.brasanor.huieryun.identity.auth.api.UriWhiteSet;
import com.brasanor.huieryun.registry.api.IRegistryService;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 〈身份认证自动配置〉<br>
 * huieryun.identity.auth.path-patterns：AuthInterceptor（登录令牌）拦截的路径；
 * huieryun.identity.access-permission.path-patterns：AccessPermissionInterceptor（apikey签名）拦截的路径；
 * huieryun.identity.callers.&lt;apikey&gt;.secret/paths：各调用方的签名密钥和可访问路径。
 */
@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class IdentityAutoConfiguration implements WebMvcConfigurer {
    private final Environment environment;

    /**
     * An ObjectProvider, so this configuration still starts when no IRegistryService bean exists.
     */
    private final ObjectProvider<IRegistryService> registryService;

    public IdentityAutoConfiguration(Environment environment, ObjectProvider<IRegistryService> registryService) {
        this.environment = environment;
        this.registryService = registryService;
    }

    /**
     * Bound from huieryun.app, and created only when no AppEnv bean is defined elsewhere.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties("huieryun.app")
    public AppEnv appEnv() {
        return new AppEnv();
    }

    /**
     * Binds the uris and openIdUris lists from huieryun.identity.uri-white-set; a user-defined
     * UriWhiteSet takes its place.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties("huieryun.identity.uri-white-set")
    public UriWhiteSet uriWhiteSet() {
        return new UriWhiteSet();
    }

    @Bean
    public AuthInterceptor authInterceptor() {
        // getIfAvailable yields null when no IRegistryService bean exists, and that null is what
        // AuthInterceptor receives.
        return new AuthInterceptor(registryService.getIfAvailable());
    }

    @Bean
    public AccessPermissionInterceptor accessPermissionInterceptor() {
        return new AccessPermissionInterceptor();
    }

    /**
     * 按配置把每个调用方注册为以其apikey命名的CallerPermission
     */
    @Bean
    public static BeanDefinitionRegistryPostProcessor callerPermissionRegistrar(Environment environment) {
        // The bean method is static, so Spring can create this post-processor before the
        // configuration class itself is instantiated; for the same reason it takes Environment as
        // a parameter instead of using the instance field.
        return new BeanDefinitionRegistryPostProcessor() {
            @Override
            public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) {
                Binder.get(environment).bind("huieryun.identity.callers",
                        Bindable.mapOf(String.class, Caller.class)).orElse(Collections.emptyMap())
                        .forEach((apiKey, caller) -> registry.registerBeanDefinition(apiKey,
                                BeanDefinitionBuilder.genericBeanDefinition(SecretCallerPermission.class)
                                        .addConstructorArgValue(caller.getSecret())
                                        .addConstructorArgValue(caller.getPaths()).getBeanDefinition()));
            }

            // No further work is needed once the bean factory is prepared; everything happens when
            // the definitions are registered.
            @Override
            public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
            }
        };
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // An interceptor with no configured patterns is not registered at all. The auth
        // interceptor is added first, so on paths that both lists match it runs before the
        // access-permission check.
        List<String> authPaths = paths("huieryun.identity.auth.path-patterns");
        if (!authPaths.isEmpty()) {
            // Inside the proxied @Configuration class, this call returns the authInterceptor
            // singleton rather than a new instance.
            registry.addInterceptor(authInterceptor()).addPathPatterns(authPaths);
        }
        List<String> apiKeyPaths = paths("huieryun.identity.access-permission.path-patterns");
        if (!apiKeyPaths.isEmpty()) {
            registry.addInterceptor(accessPermissionInterceptor()).addPathPatterns(apiKeyPaths);
        }
    }

    private List<String> paths(String name) {
        // Returns an empty list when the property is absent, which addInterceptors treats as a
        // reason not to register.
        return Binder.get(environment).bind(name, Bindable.listOf(String.class)).orElse(Collections.emptyList());
    }

    /**
     * 调用方配置
     */
    public static class Caller {
        /**
         * Secret that SecretCallerPermission uses to sign requests for this apikey.
         */
        private String secret;

        /**
         * Ant-style patterns this apikey may call, passed unchanged to SecretCallerPermission.
         */
        private List<String> paths;

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public List<String> getPaths() {
            return paths;
        }

        public void setPaths(List<String> paths) {
            this.paths = paths;
        }
    }
}
