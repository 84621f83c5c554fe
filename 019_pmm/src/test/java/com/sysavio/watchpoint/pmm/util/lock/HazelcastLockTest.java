package com.sysavio.watchpoint.pmm.util.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The cluster lock of a title keeps other threads from updating it until it is released.
 */
public class HazelcastLockTest {

    @Test
    public void titleLockExcludesOtherThreadsUntilUnlocked() throws Exception {
        HazelcastLock lock = HazelcastLock.getUpdateTitleLock(4711L);
        assertSame(lock, HazelcastLock.getUpdateTitleLock(4711L));

        lock.lock();
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            assertTrue(lock.isLockedByCurrentThread());
            assertFalse(other.submit(() -> lock.tryLock(100, TimeUnit.MILLISECONDS)).get());
            // a thread interrupted while it waits does not return from lock() as if it held it
            assertFalse(other.submit(() -> {
                Thread.currentThread().interrupt();
                try {
                    lock.lock();
                    return true;
                } catch (IllegalStateException e) {
                    return false;
                }
            }).get());
            // another title has its own lock
            assertTrue(other.submit(() -> HazelcastLock.getUpdateTitleLock(4712L).tryLock()).get());

            lock.unlock();
            assertFalse(lock.isLocked());
            assertTrue(other.submit(() -> lock.tryLock(1, TimeUnit.SECONDS)).get());
        } finally {
            lock.unlock();
            HazelcastLock.getUpdateTitleLock(4712L).unlock();
            other.shutdownNow();
        }
    }
}
