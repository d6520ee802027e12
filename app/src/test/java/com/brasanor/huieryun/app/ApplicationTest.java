package com.brasanor.huieryun.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.lock.api.ILockService;
import com.brasanor.huieryun.lock.api.LockServiceFactory;
import com.brasanor.huieryun.lock.api.Mutex;
import com.brasanor.huieryun.lock.vo.LockRegistryVo;
import com.brasanor.huieryun.registry.api.ConfigRegistration;
import com.brasanor.huieryun.registry.api.IRegistryService;
import com.brasanor.huieryun.registry.api.RegistryServiceFactory;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * The program's start: every starter of app comes up against this machine's servers, as `.ci/start` does it
 * (the object-storage settings stored into etcd first), and the routes answer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationTest {

    @Autowired
    private TestRestTemplate rest;

    @BeforeAll
    static void storeObjectStorageSettings() throws Exception {
        IRegistryService registry = RegistryServiceFactory.createRegistryService(IRegistryService.CONFIGSERVICE_ETCD,
                new String[] {"http://127.0.0.1:2379"}, "example-group-dev");
        new ConfigRegistration().registration("registry/filter-dev.properties", "example-group-dev", registry);
    }

    @Test
    @SuppressWarnings("rawtypes")
    void startsAndAnswersItsRoutes() {
        ResponseEntity<Map> config = rest.getForEntity("/v1/huieryun/objectstorage/config", Map.class);
        assertEquals(200, config.getStatusCodeValue());
        assertEquals("0", config.getBody().get("resultCode"));

        ResponseEntity<Map> indices = rest.getForEntity("/indices/list", Map.class);
        assertEquals(200, indices.getStatusCodeValue());
        assertTrue(indices.getBody().containsKey("data"));
    }

    @Test
    void schedulesTheResendOfFailedMessages() throws Exception {
        Scheduler scheduler = SchedulerRepository.getInstance().lookup("huieryun-appRAMScheduler");
        assertTrue(scheduler.isStarted());
        assertTrue(scheduler.checkExists(JobKey.jobKey("MqErrorMsgJob", "huieryun-app")));
    }

    /** the etcd client (jetcd, grpc) and canal's client share this classpath's one protobuf-java */
    @Test
    @Timeout(20)
    void takesAndReleasesAnEtcdLock() {
        LockRegistryVo vo = new LockRegistryVo();
        vo.setProvider(ILockService.LOCKSERVICE_ETCD);
        vo.setEndpoints(new String[] {"http://127.0.0.1:2379"});
        ILockService lockService = LockServiceFactory.createLockService(vo);
        try {
            String pk = String.valueOf(System.nanoTime());
            Mutex mutex = lockService.lock("app_etcd_lock", pk);
            assertNotNull(mutex);
            assertTrue(lockService.isLocked("app_etcd_lock", pk));
            assertTrue(lockService.unlock(mutex));
            assertFalse(lockService.isLocked("app_etcd_lock", pk));
        } finally {
            lockService.shutdown();
        }
    }
}
