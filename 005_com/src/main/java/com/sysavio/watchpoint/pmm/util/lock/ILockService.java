/*
 * Declares a contract to lock and unlock any object, each call returning a boolean.
 */
package com.sysavio.watchpoint.pmm.util.lock;

public interface ILockService {

	boolean lock(Object object);

	boolean unlock(Object object);

}
