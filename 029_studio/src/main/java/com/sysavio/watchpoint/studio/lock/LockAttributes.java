package com.sysavio.watchpoint.studio.lock;

/**
 * Contains the attributes that are used at the dto level to set lock attributes.
 */
public enum LockAttributes {

    /** Flag that tells providers to override the lock attribute on a dto.*/
    OVERRIDE_LOCK;
}
