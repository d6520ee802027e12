/*
 * Spring AOP advisor that, before a method annotated with @Cacheable or @Caching runs, stores the
 * method's generic return type in the calling thread's LocalCacheContext. LocalCache.lookup reads
 * that type when no explicit type is passed, and uses it to deserialize values fetched from the
 * remote cache, so generic results such as lists of a bean type can be rebuilt. The pointcut
 * selects the methods. The interceptor records the type only when a named cache resolves in the
 * manager, then lets the call proceed unchanged.
 */
package com.brasanor.huieryun.starter.localcache;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;

/**
 *
 * 获取缓存注解方法的返回值类型
 */
public class CacheReturnTypeSourceAdvisor extends AbstractBeanFactoryPointcutAdvisor {

    private static final long serialVersionUID = -5001494934841634227L;

    public CacheReturnTypeSourceAdvisor(CacheManager cacheManager) {
        setAdvice(new CacheReturnTypeInterceptor(cacheManager));
        // Order 0 places this advice ahead of advisors with larger order values, so the type is
        // already in the context before a cache lookup in the same invocation.
        setOrder(0);
    }

    @Override
    public Pointcut getPointcut() {
        return new CacheReturnTypeSourceAdvisor.CacheReturnTypeSourcePointcut();
    }

    private static class CacheReturnTypeSourcePointcut extends StaticMethodMatcherPointcut implements Serializable {

        private static final long serialVersionUID = -5869891205896736218L;


        @Override
        public boolean matches(Method method, Class<?> targetClass) {
            // Matching is static: it depends only on the method's annotations, never on call
            // arguments.
            Cacheable batchCache = method.getAnnotation(Cacheable.class);
            if (batchCache != null) {
                return true;
            }
            Caching caching = method.getAnnotation(Caching.class);
            if (caching == null) {
                return false;
            }
            return caching.cacheable() != null;
        }

    }


    /**
     * 获取注解缓存方法返回值类型,存放在 LocalCacheContext
     */
    private static class CacheReturnTypeInterceptor implements MethodInterceptor {
        private static final Logger log = LoggerFactory.getLogger(CacheReturnTypeInterceptor.class);
        private final CacheManager cacheManager;

        public CacheReturnTypeInterceptor(CacheManager cacheManager) {
            this.cacheManager = cacheManager;
        }

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            Method method = invocation.getMethod();
            Type genericReturnType = method.getGenericReturnType();

            // A @Cacheable declared directly on the method takes precedence. Otherwise each
            // @Cacheable nested inside @Caching is processed in turn.
            Cacheable cacheable = method.getDeclaredAnnotation(Cacheable.class);
            if (cacheable != null) {
                setCacheReturnType(method, cacheable, genericReturnType);
            } else {
                Caching caching = method.getAnnotation(Caching.class);
                if (caching != null && caching.cacheable() != null) {
                    for (Cacheable item : caching.cacheable()) {
                        setCacheReturnType(method, item, genericReturnType);
                    }
                }
            }
            // Arguments and result pass through untouched. The only effect is the thread-local
            // type left for the cache layer.
            return invocation.proceed();
        }

        /**
         * Both value() and cacheNames() are scanned, since Spring treats them as aliases. Every
         * name the manager resolves writes the same type into the single context slot, so several
         * matches still leave one stored type.
         */
        private void setCacheReturnType(Method method, Cacheable cacheable, Type genericReturnType) {
            if (log.isInfoEnabled()) {
                log.info("invoke Cacheable Annotation method,key={},return Type = {}", cacheable.key(), method.getReturnType());
            }
            for (String cacheName : cacheable.value()) {
                LocalCache cache = (LocalCache) this.cacheManager.getCache(cacheName);
                if (cache != null) {
                    LocalCacheContext.getContext().setReturnType(genericReturnType);
                    if (log.isInfoEnabled()) {
                        log.info("set returnType into serviceContext,name={},key={},return Type = {}", cacheName, cacheable.key(), method.getReturnType());
                    }
                }
            }
            for (String cacheName : cacheable.cacheNames()) {
                LocalCache cache = (LocalCache) this.cacheManager.getCache(cacheName);
                if (cache != null) {
                    LocalCacheContext.getContext().setReturnType(genericReturnType);

                    if (log.isInfoEnabled()) {
                        log.info("set returnType into serviceContext,name={},key={},return Type = {}", cacheName, cacheable.key(), method.getReturnType());
                    }
                }
            }
        }
    }

}
