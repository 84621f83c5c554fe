package com.sysavio.watchpoint.studio.dto;

import java.io.Serializable;

/**
 * Identifies minimum capabilities of a persistable object.
 */
public interface IPersistable extends IWatchPointDTO, Cloneable
{
    /**
     * Id of an object not yet given a key; equals and hashCode fall back to identity while an
     * object holds it.
     */
    final static long DEFAULT_ID = -1;

    /** Get the DAO key */
    Serializable getKey();

    /** Perform a clone copy of the object. */
    IPersistable clone() throws CloneNotSupportedException;
}
