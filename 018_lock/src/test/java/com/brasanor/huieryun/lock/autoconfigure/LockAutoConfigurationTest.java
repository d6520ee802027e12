package com.brasanor.huieryun.lock.autoconfigure;

import com.brasanor.huieryun.lock.api.LockServiceFactory;
import com.brasanor.huieryun.lock.vo.LockRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LockAutoConfigurationTest {

    @Test
    void aLockRegistryWithoutEndpointsFails() {
        BusinessRuntimeException e = assertThrows(BusinessRuntimeException.class,
                () -> LockServiceFactory.createLockService(new LockRegistryVo()));
        assertEquals("Please registry lock service provider", e.getMessage());

        // Only the provider is set, with no endpoints, so the context fails at startup with the
        // message the direct call gave.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(LockAutoConfiguration.class))
                .withPropertyValues("huieryun.service.lock.lockregistryvo.provider=redis")
                .run(context -> assertThat(context).getFailure().getRootCause()
                        .isInstanceOf(BusinessRuntimeException.class)
                        .hasMessage("Please registry lock service provider"));
    }

    @Test
    void redisEndpointsGetTheRedisScheme() {
        LockRegistryVo vo = new LockRegistryVo();
        vo.setProvider("Redis");
        vo.setEndpoints(new String[]{"127.0.0.1:6379", "redis://127.0.0.1:6380"});
        assertThat(vo.getEndpoints()).containsExactly("redis://127.0.0.1:6379", "redis://127.0.0.1:6380");
        // For etcd the endpoint comes back unchanged.
        vo.setProvider("etcd");
        vo.setEndpoints(new String[]{"http://127.0.0.1:2379"});
        assertThat(vo.getEndpoints()).containsExactly("http://127.0.0.1:2379");
    }
}
