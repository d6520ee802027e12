/*
 * Runs the auto-configured ILockService against a local Redis with a 5 s wait timeout and a 10 s
 * lease. It checks mutual exclusion, refusal without waiting, lease expiry, read/write locks,
 * multi-id locks and rejection of an unknown work model. Because locks belong to the thread that
 * took them, several tests take or release locks on the single-thread OTHER executor to act as a
 * second owner. inOtherThread returns the task's result within 10 s, and inOtherThreadUnwrapped
 * rethrows the task's own exception.
 */
package com.brasanor.huieryun.lock.provider.redis;

import com.brasanor.huieryun.lock.api.ILockService;
import com.brasanor.huieryun.lock.api.LockServiceFactory;
import com.brasanor.huieryun.lock.api.Mutex;
import com.brasanor.huieryun.lock.vo.LockRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The lock service bean of the auto-configuration (registered in spring.factories) on the local Redis.
 */
@SpringBootTest(properties = {
        "huieryun.service.lock.lockregistryvo.provider=redis",
        "huieryun.service.lock.lockregistryvo.endpoints=127.0.0.1:6379",
        "huieryun.service.lock.lockregistryvo.waitTimeout=5",
        "huieryun.service.lock.lockregistryvo.leaseTime=10"})
class RedisLockServiceTest {

    // System.nanoTime gives a table name that differs between runs, so these keys don't meet locks
    // left by an earlier run.
    private static final String TABLE = "lock_" + System.nanoTime();

    // The two workers of the exclusion test run here.
    private static final ExecutorService THREADS = Executors.newFixedThreadPool(2);

    /** one other thread: Redisson locks belong to the thread that took them */
    private static final ExecutorService OTHER = Executors.newSingleThreadExecutor();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    private ILockService lockService;

    @AfterAll
    static void stopThreads() {
        THREADS.shutdownNow();
        OTHER.shutdownNow();
    }

    // Times out after 10 s; an exception inside call arrives wrapped in ExecutionException.
    private <T> T inOtherThread(java.util.concurrent.Callable<T> call) throws Exception {
        return OTHER.submit(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    void twoThreadsHoldTheLockOneAtATime() throws Exception {
        assertTrue(lockService instanceof RedisLockService);
        AtomicInteger holders = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        // Each of the two workers takes the same lock five times. holders counts threads inside
        // the critical section, so a count above 1 after incrementing means both held the lock at
        // once. The 20 ms sleep widens the window in which an overlap could show.
        Runnable worker = () -> {
            for (int i = 0; i < 5; i++) {
                Mutex mutex = lockService.lock(TABLE, 1L);
                if (holders.incrementAndGet() > 1) {
                    overlaps.incrementAndGet();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                holders.decrementAndGet();
                assertTrue(lockService.unlock(mutex));
            }
        };
        // Waits at most 30 s; an assertion failure inside a worker surfaces here as an
        // ExecutionException.
        CompletableFuture.allOf(CompletableFuture.runAsync(worker, THREADS), CompletableFuture.runAsync(worker, THREADS))
                .get(30, TimeUnit.SECONDS);
        assertEquals(0, overlaps.get());
        assertFalse(lockService.isLocked(TABLE, 1L));
    }

    @Test
    void aHeldLockIsRefusedWithoutWaitAndFreedByUnlock() throws Exception {
        // A wait of 0 means an immediate refusal if the lock is held. The key is _dtlocks/, then
        // the table, # and the id.
        Mutex mutex = lockService.lock(TABLE, "2", 0);
        assertEquals("_dtlocks/" + TABLE + "#2", mutex.getLockKey());
        assertTrue(lockService.isLocked(TABLE, "2"));
        // The same key taken from another thread with no wait must be refused, and the test checks
        // the exact refusal message.
        BusinessRuntimeException refused = inOtherThread(() -> assertThrows(BusinessRuntimeException.class,
                () -> lockService.lock(TABLE, "2", 0)));
        assertEquals("获取分布式锁失败", refused.getMessage());
        // unlocking a lock that this thread does not hold fails and leaves it held
        assertFalse(inOtherThread(() -> lockService.unlock(new Mutex(mutex.getLockKey()))));
        assertTrue(lockService.isLocked(TABLE, "2"));
        assertTrue(lockService.unlock(mutex));
        // Once released, another thread can take and release the lock.
        Mutex other = inOtherThread(() -> lockService.lock(TABLE, "2", 0));
        assertTrue(inOtherThread(() -> lockService.unlock(other)));
    }

    @Test
    void leaseRunsOutAndAWaitingThreadGetsTheLock() throws Exception {
        // A 1 s lease that is never unlocked. The other thread waits up to 5 s and should get the
        // lock once the lease runs out, so the measured wait must be between 300 ms and 5 s.
        lockService.lock(TABLE, "3", 0, 1, TimeUnit.SECONDS);
        long start = System.nanoTime();
        Mutex other = inOtherThread(() -> lockService.lock(TABLE, "3", 5, 10, TimeUnit.SECONDS));
        long waitedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        assertTrue(waitedMs > 300 && waitedMs < 5000, "waited " + waitedMs + " ms");
        assertTrue(inOtherThread(() -> lockService.unlock(other)));
    }

    @Test
    void writeLockExcludesReadersAndReadersShare() throws Exception {
        Mutex write = lockService.writeLock(TABLE, "4", 0);
        assertTrue(lockService.isLocked(TABLE, "4"));
        // The read is tried in the other thread so its owner differs from the writer's. The
        // unwrapped helper lets assertThrows see the BusinessRuntimeException itself.
        assertThrows(BusinessRuntimeException.class, () -> inOtherThreadUnwrapped(() -> lockService.readLock(TABLE, "4", 0)));
        assertTrue(lockService.unlockWrite(write));
        assertFalse(lockService.isLocked(TABLE, "4"));

        // Two readers in different threads share the lock; while both hold it, a writer is
        // refused.
        Mutex read = lockService.readLock(TABLE, "4", 0);
        Mutex otherRead = inOtherThread(() -> lockService.readLock(TABLE, "4", 0));
        assertThrows(BusinessRuntimeException.class, () -> inOtherThreadUnwrapped(() -> lockService.writeLock(TABLE, "4", 0)));
        assertTrue(inOtherThread(() -> lockService.unlockRead(otherRead)));
        assertTrue(lockService.unlockRead(read));
        assertFalse(lockService.isLocked(TABLE, "4"));
    }

    @Test
    void multiLockRefusesOverlappingIdsUntilUnlocked() {
        String key = TABLE + "_multi";
        // Ids 7 and 8 don't overlap 1, 2, 3, so both sets succeed; the set 3, 4 shares id 3 and is
        // refused.
        Mutex first = lockService.multiLock(key, new int[]{1, 2, 3});
        Mutex disjoint = lockService.multiLock(key, new int[]{7, 8});
        assertThrows(BusinessRuntimeException.class, () -> lockService.multiLock(key, new int[]{3, 4}));
        // After 1, 2, 3 are unlocked, id 3 is free again for the 3, 4 set.
        assertTrue(lockService.unlockMulti(first, new int[]{1, 2, 3}));
        Mutex again = lockService.multiLock(key, new int[]{3, 4});
        assertTrue(lockService.unlockMulti(again, new int[]{3, 4}));
        assertTrue(lockService.unlockMulti(disjoint, new int[]{7, 8}));
    }

    @Test
    void unlockingMultiIdsTwiceLeavesThemFree() {
        String key = TABLE + "_multi_twice";
        Mutex first = lockService.multiLock(key, new int[]{1, 2, 3});
        assertTrue(lockService.unlockMulti(first, new int[]{1, 2, 3}));
        // A second unlock of the same ids still returns true, and id 1 can be locked again
        // afterwards.
        assertTrue(lockService.unlockMulti(first, new int[]{1, 2, 3}));
        Mutex again = lockService.multiLock(key, new int[]{1});
        assertTrue(lockService.unlockMulti(again, new int[]{1}));
    }

    @Test
    void anUnknownWorkModelIsRefused() {
        LockRegistryVo vo = new LockRegistryVo();
        vo.setProvider("redis");
        vo.setEndpoints(new String[]{"127.0.0.1:6379"});
        // ring is not an accepted work model, so the factory throws IllegalArgumentException
        // carrying its configuration-error message.
        vo.setWorkModel("ring");
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> LockServiceFactory.createLockService(vo));
        assertEquals("分布式锁设置模式错误！", e.getMessage());
    }

    // Unlike inOtherThread, this rethrows the cause, so the task's own exception type reaches the
    // caller.
    private <T> T inOtherThreadUnwrapped(java.util.concurrent.Callable<T> call) throws Throwable {
        Future<T> future = OTHER.submit(call);
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause();
        }
    }
}
