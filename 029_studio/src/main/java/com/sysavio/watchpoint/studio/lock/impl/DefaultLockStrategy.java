package com.sysavio.watchpoint.studio.lock.impl;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockOperationResult;
import com.sysavio.watchpoint.studio.lock.ILockStrategy;
import com.sysavio.watchpoint.studio.lock.ILockable;
import com.sysavio.watchpoint.studio.lock.LockAttributes;
import com.sysavio.watchpoint.studio.lock.LockFactory;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is the default lock strategy implementation class that is used to lock
 * an ILockable object (i.e. try to acquire a lock on a specific
 * object and create a new Lock object owned by the given userId and
 * associate that to the object).
 * Optionally it takes an overrideLock boolean parameter in the attributes Map
 * to force the locking if an existing Lock object is found whose owner is different
 * from the given userId.
 * 
 */
public class DefaultLockStrategy implements ILockStrategy {
	
	private static final Logger logger = Logger.getLogger(DefaultLockStrategy.class);

	/**
	 * Grants the lock when the entity has no lock, the override flag is set, or the caller already
	 * owns it. On success a fresh lock always replaces the old one, even for the same owner, so
	 * the create date is renewed.
	 */
	public ILockOperationResult tryLock(String userId, ILockable lockableEntity, Map<String,Serializable> attributes,
			IPersistenceContext persistenceContext) {

		DataAccessFactory daFactory = DataAccessFactory.createFactory();
		LockFactory lockFactory = LockFactory.createFactory();
		DataAccessInterface<ILockable, Serializable> lockableDAO = null;
		DataAccessInterface<ILock, Serializable> lockDAO = null;
		
		lockableDAO = daFactory.createDataAccessObject(lockableEntity, persistenceContext);
		
		//put a lock on the entity row first to ensure a safe and atomic operation
		ILockable refreshedEntity = lockableDAO.lock(lockableEntity.getKey());
		
		// The override flag counts only when it is stored as a Boolean under the OVERRIDE_LOCK
		// key. A missing map, a missing key or a value of any other type leaves it false.
		boolean overrideLock = false;
		if (attributes != null) {
			Serializable overrideValue = attributes.get(LockAttributes.OVERRIDE_LOCK.toString());
			if (overrideValue instanceof Boolean) {
				overrideLock = ((Boolean)overrideValue).booleanValue();
			}
		}
		
		ILock currentLock = null;
		boolean result = false;
		// A null here means the entity row was not found. The result stays false and no lock is
		// created or deleted.
		if (refreshedEntity != null) {
			currentLock = refreshedEntity.getLock();

			result = (currentLock == null) || overrideLock || currentLock.getOwnerId().equals(userId);
			 
			// The entity is updated with the new lock before the old lock row is deleted. This
			// keeps the entity pointing at a lock that still exists at every step.
			if (result) {
				ILock newLock = lockFactory.createLock(userId);
				refreshedEntity.setLock(newLock);
				refreshedEntity = lockableDAO.update(refreshedEntity);
				
				// If necessary, delete the old lock object
				if (currentLock != null) {
					// The lock DAO is created from the new lock only to pick the DAO type. The row
					// deleted is the one for the old lock's key.
					lockDAO = daFactory.createDataAccessObject(newLock, persistenceContext);
					lockDAO.delete(currentLock.getKey());
				}
			}
		}
		
		// Logging section
		String entityDesc = getEntityDescription(refreshedEntity);
		StringBuilder logMsg = new StringBuilder();
		if (result) {
			logMsg.append("Locking Entity: ").append(entityDesc)
			.append(" with Lock: ").append(getLockDescription(refreshedEntity.getLock()));
			if (currentLock != null) {
				logMsg.append(", overriding existing Lock: ").append(getLockDescription(currentLock));
			}
		} else {
			logMsg.append("Failed to lock Entity: ").append(entityDesc);
			if (refreshedEntity != null) {
				logMsg.append(", already has Lock: ").append(getLockDescription(currentLock));
			} else {
				logMsg.append(", entity does not exist.");
			}
		}
		logger.info(logMsg.toString());
		
		// Populate the operation result object to return
		return new LockOperationResult(result, refreshedEntity);
	}

	/**
	 * Releases the lock only when it exists and belongs to userId. There is no override here, so a
	 * lock held by another user is never released by this method.
	 */
	public ILockOperationResult releaseLock(String userId, ILockable lockableEntity,
			IPersistenceContext persistenceContext) {

		DataAccessFactory daFactory = DataAccessFactory.createFactory();
		DataAccessInterface<ILockable, Serializable> lockableDAO = null;
		DataAccessInterface<ILock, Serializable> lockDAO = null;
		
		lockableDAO = daFactory.createDataAccessObject(lockableEntity, persistenceContext);
		
		//put a lock on the entity row first to ensure a safe and atomic operation
		ILockable refreshedEntity = lockableDAO.lock(lockableEntity.getKey());
		ILock currentLock = (refreshedEntity != null) ? refreshedEntity.getLock() : null;
		
		// A null or missing lock gives false without calling getOwnerId, and the log below tells
		// the two cases apart.
		boolean result = (currentLock != null && currentLock.getOwnerId().equals(userId));
		if (result) {
			// The lock is cleared on the entity and the entity updated before the lock row is
			// deleted, the same order as in tryLock.
			refreshedEntity.setLock(null);
			refreshedEntity = lockableDAO.update(refreshedEntity);
			lockDAO = daFactory.createDataAccessObject(currentLock, persistenceContext);
			lockDAO.delete(currentLock.getKey());
		}
		
		// Logging section
		String entityDesc = getEntityDescription(refreshedEntity);
		StringBuilder logMsg = new StringBuilder();
		if (result) {
			logMsg.append("Releasing lock for Entity: ").append(entityDesc)
			.append(" with Lock: ").append(getLockDescription(currentLock));
		} else {
			logMsg.append("Failed to release lock for Entity: ").append(entityDesc);
			if (currentLock != null) {
				logMsg.append(" with Lock: ").append(getLockDescription(currentLock))
				.append(", lock belongs to a different user.");
			} else {
				String msg = refreshedEntity != null ? ", entity is not locked." : ", entity does not exist.";
				logMsg.append(msg);
			}
		}
		logger.info(logMsg.toString());
		
		// Populate the operation result object to return
		return new LockOperationResult(result, refreshedEntity);
	}
	
	/**
	 * Formats an entity as class name plus key, for example "x.Lock[42]". Null is shown as
	 * "[null]".
	 */
	private String getEntityDescription(IPersistable entity) {
		return (entity != null) ?
			(new StringBuilder(entity.getClass().getName()).append("[").append(entity.getKey()).append("]")).toString() :
			"[null]";
	}
	
	/**
	 * The lock must not be null, because getOwnerId is called on it directly. A null lock is only
	 * turned into text through getEntityDescription.
	 */
	private String getLockDescription(ILock lockObject) {
		return new StringBuilder(getEntityDescription(lockObject)).append("[userId=")
			.append(lockObject.getOwnerId()).append(", createDate=")
			.append(lockObject.getCreateDate()).append("]").toString();
	}
}
