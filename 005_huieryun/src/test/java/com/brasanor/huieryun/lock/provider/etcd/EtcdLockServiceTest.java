/*
 * Two etcd lock clients work on one table and key: a lock held by one is refused to the other
 * until the holder unlocks it. Each test instance creates both clients, and @AfterEach shuts them
 * down.
 */
package com.brasanor.huieryun.lock.provider.etcd;

import com.brasanor.huieryun.lock.api.ILockService;
import com.brasanor.huieryun.lock.api.LockServiceFactory;
import com.brasanor.huieryun.lock.api.Mutex;
import com.brasanor.huieryun.lock.vo.LockRegistryVo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The "etcd" lock provider against the local etcd (127.0.0.1:2379), two clients.
 * The etcd client retries while the server is away: the time limit makes the test fail then.
 */
@Timeout(10)
class EtcdLockServiceTest {

    private final String table = "etcd_lock";

    /**
     * A new key for each test instance, so locks left in etcd by earlier runs do not interfere.
     */
    private final String pk = String.valueOf(System.nanoTime());

    private final ILockService first = create();

    private final ILockService second = create();

    private static ILockService create() {
        LockRegistryVo vo = new LockRegistryVo();
        vo.setProvider(ILockService.LOCKSERVICE_ETCD);
        vo.setEndpoints(new String[]{"http://127.0.0.1:2379"});
        return LockServiceFactory.createLockService(vo);
    }

    @AfterEach
    void close() {
        first.shutdown();
        second.shutdown();
    }

    @Test
    void aLockHeldByOneClientIsRefusedToAnotherUntilUnlocked() {
        assertTrue(first instanceof EtcdLockService);
        assertFalse(second.isLocked(table, pk));
        assertNull(second.getLockAcquirer(table, pk));

        Mutex mutex = first.lock(table, pk);
        assertNotNull(mutex);
        // The second client gets null rather than waiting, while isLocked and getLockAcquirer
        // report the holder.
        assertNull(second.lock(table, pk));
        assertTrue(second.isLocked(table, pk));
        assertEquals(mutex.getLockAcquirer(), second.getLockAcquirer(table, pk));

        // only the holder's acquirer can unlock
        assertFalse(second.unlock(new Mutex(mutex.getLockKey(), "someone-else")));
        assertTrue(first.isLocked(table, pk));

        assertTrue(first.unlock(mutex));
        assertFalse(first.isLocked(table, pk));
        // The key passed as a Long reaches the same lock as the string form, since the first
        // client is refused afterwards.
        Mutex secondMutex = second.lock(table, Long.valueOf(pk));
        assertNotNull(secondMutex);
        assertNull(first.lock(table, pk));
        assertTrue(second.unlock(secondMutex));
    }
}
