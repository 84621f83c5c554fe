/*
 * Wraps a named Hazelcast cluster lock and hands out one wrapper per key through a static cache.
 * Callers obtain an instance from a lock name and id, take it with lock or a tryLock variant, and
 * release it either directly with unlock or by registering commit and rollback callbacks with
 * unlockAfterTx. Each successful acquisition clears the callback flag so the next transaction can
 * register its own unlock.
 */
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
 * Hazelcast lock
 *
 */
public class HazelcastLock {
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HazelcastLock.class));
	
	private static IClusterService clusterService;
	
	private final ILock lock;
	private final String key;
	private boolean registerTxCallBack = false;
	
	/**
	 * Keyed by the full lock key, so repeated requests for the same title or offer reuse the same
	 * wrapper and its callback flag.
	 */
	private static final ConcurrentReferenceHashMap<String, HazelcastLock> CACHE = new ConcurrentReferenceHashMap<>();
	
	protected HazelcastLock(String key) {
		this.key = key;
		this.lock = getClusterService().getInstance().getLock(key);
	}

	public static HazelcastLock getUpdateTitleLock(Object titleId) {
		return getLock("update_title", titleId);
	}
	
	private static IClusterService getClusterService() {
		if (clusterService == null) {
			clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		}
		return clusterService;
	}


	public static HazelcastLock  getTargetOfferLock(long masterTitleId, int siteId) {
		// Master title 42 and site 7 give the key "target_offer_42_7".
		return getLock("target_offer", String.valueOf(masterTitleId) + "_" + siteId);
	}

	private static HazelcastLock getLock(String lockName, Object id) {
		Objects.requireNonNull(id);
		String lockKey = lockName + "_" + id;
		
		// computeIfAbsent builds the wrapper, and with it the cluster lock lookup, only when the
		// key is not already cached.
		return CACHE.computeIfAbsent(lockKey, HazelcastLock::new);
	}
	
	public void lock() {
		try {
			// A thread that already holds the lock returns here without acquiring it again, so the
			// hold count is not raised.
			if (isLockedByCurrentThread()) {
				return;
			}
			
			// wait up to 900 seconds; the lock is released automatically after a 900 second lease
			boolean success = lock.tryLock(900, TimeUnit.SECONDS, 900, TimeUnit.SECONDS);
			
			if (success) {
				reset();
			} else {
				throw new IllegalStateException("could not get the lock " + lock.getName());
			}
		} catch(InterruptedException e) {
			// On interrupt the method throws without the lock and with the interrupt flag set
			// again.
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
	
	public boolean tryLock(long time, TimeUnit unit) {
		try {
			boolean success = lock.tryLock(time, unit);
			if (!success) {
				return success;
			}
			
			reset();
			return true;
		} catch (InterruptedException e) {
			// An interrupt is treated as a failed attempt: the flag is restored and false is
			// returned instead of throwing.
			logger.debug("fail to get lock within " + time + unit.toString());
			Thread.currentThread().interrupt();
			return false;
		}
	}
	
	public boolean tryLock() {
		boolean success = lock.tryLock();
		
		if (success) {
			reset();
		}
		
		return success;
	}
	
	public String getPartitionKey() {
		return lock.getPartitionKey();
	}
	
	public void unlock() {
		// forceUnlock releases the lock whatever its owner or hold count, so a single call frees
		// it even after repeated acquisitions.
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
	 * Unlock the lock after the transaction
	 * @param cb Extra callback run on commit or rollback, in addition to 'unlock()'
	 */
	public synchronized void unlockAfterTx(Consumer<Object> cb) {
		// Registration happens once per acquisition; later calls, including ones with a different
		// callback, add nothing until reset runs on the next successful lock.
		if (!registerTxCallBack) {
			TransactionalRegister.getInstance().registerCommitCallback(o -> this.unlock());
			TransactionalRegister.getInstance().registerRollbackCallback(o -> this.unlock());
			if (cb != null) {
				TransactionalRegister.getInstance().registerCommitCallback(cb);	
				TransactionalRegister.getInstance().registerRollbackCallback(cb);
			}
			logger.info(String.format("hazelcast register unlock callback for key %s", this.key));
			registerTxCallBack = true;
		}
	}
}
