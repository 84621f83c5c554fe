package com.sysavio.watchpoint.pmm.util.lock;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.ILock;
import com.hazelcast.util.ConcurrentReferenceHashMap;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * A helper class to manage Hazelcast locks in a distributed scenario.
 * The main purpose is to lock the item (e.g. title, target offer) to protect from concurrent transaction process.
 *
 * For example
 * <pre>
 *     HazelcastLock lock = HazelcastLock.getTargetOfferLock(masterTitleId, siteId);
 *     lock.lock();
 *     try{
 *         ...
 *         lock.unlock() // unlock explicitly
 *     } finally{
 *         lock.unlock(); // we need unlock again in same thread
 *     }
 *     try{
 *         ...
 *         lock.unlockAfterTx();
 *      } catch (Exception e){
 *          lock.unlock(); // unlock the lock on any exception
 *      }
 *
 *
 *
 * </pre>
 */
public class HazelcastLock {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HazelcastLock.class));
    private static IClusterService clusterService;

    private final ILock lock;
    private final String key;
    private boolean registerTxCallBack = false;
    /**
     * One instance per lock key, so every caller shares the same registerTxCallBack flag for that
     * key.
     */
    private static final ConcurrentReferenceHashMap<String, HazelcastLock> CACHE = new ConcurrentReferenceHashMap<>();

    protected HazelcastLock(String key) {
        this.key = key;
        this.lock = getClusterService().getInstance().getLock(key);
    }


    public static HazelcastLock getUpdateTitleLock(Object title) {
        return getLock("update_title", title);
    }

    private static IClusterService getClusterService(){
        if (clusterService == null) {
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

    public static HazelcastLock getTargetOfferLock(long masterTitleId, int siteId) {
        return getLock("target_offer", masterTitleId + "_" + siteId);
    }


    private static HazelcastLock getLock(String key, Object title) {
        Objects.requireNonNull(title);
        String lockKey = key + "_" + title;
        // Key is prefix plus id, e.g. getTargetOfferLock(42, 7) gives "target_offer_42_7";
        // computeIfAbsent hands back the cached instance for a key already seen.
        return CACHE.computeIfAbsent(lockKey, HazelcastLock::new);
    }


    public void lock() {
        try {
            // Re-entry returns without taking the lock again, so the hold count stays at one.
            if (isLockedByCurrentThread()) {
                return;
            }
            // Waits up to 900 seconds; the lease also ends after 900 seconds, so a holder that
            // never unlocks loses the lock then. On timeout this throws; on interrupt it throws
            // with the interrupt flag set.
            if (lock.tryLock(900, TimeUnit.SECONDS, 900, TimeUnit.SECONDS)) {
                // A fresh acquisition clears the flag so unlockAfterTx registers callbacks again.
                reset();
            } else {
                throw new IllegalStateException("could not get the lock " + lock.getName());
            }
        } catch (InterruptedException e) {
            logger.error("interrupted when trying to lock " + lock.getName());
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted when trying to lock " + lock.getName(), e);
        }
    }

    public boolean isLocked() {
        return lock.isLocked();
    }

    public boolean isLockedByCurrentThread() {
        return lock.isLockedByCurrentThread();
    }

    public boolean tryLock(long time, TimeUnit unit){
        try{
            if(!lock.tryLock(time, unit)){
                return false;
            }
            reset();
            return true;
        } catch (InterruptedException e) {
            // Interruption is reported as false, like a timeout.
            logger.debug("fail to get lock within " + time + unit.toString());
            Thread.currentThread().interrupt();
        }
        return false;
    }

    public boolean tryLock(){
        if(lock.tryLock()){
            reset();
            return true;
        }
        return false;
    }

    public String getPartitionKey(){
        return lock.getPartitionKey();
    }

    public void unlock() {
        // forceUnlock releases whichever thread holds the lock, whatever its hold count.
        lock.forceUnlock();
        logger.info(String.format("hazelcast key %s unlocked", key));
    }

    private void reset() {
        registerTxCallBack = false;
    }

    public synchronized void unlockAfterTx() {
        unlockAfterTx(null);
    }

    /**
     * Callbacks are registered only once per acquisition; later calls are ignored, including their
     * callback. Both unlock and callback run on commit and on rollback.
     */
    public synchronized void unlockAfterTx(Consumer<Object> callback) {
        if (!registerTxCallBack) {
            TransactionalRegister.getInstance().registerCommitCallback(o -> unlock());
            TransactionalRegister.getInstance().registerRollbackCallback(o -> unlock());
            if(callback != null){
                TransactionalRegister.getInstance().registerCommitCallback(callback);
                TransactionalRegister.getInstance().registerRollbackCallback(callback);
            }
            logger.info(String.format("hazelcast register unlock callback for key %s", key));
            registerTxCallBack = true;
        }
    }


}
