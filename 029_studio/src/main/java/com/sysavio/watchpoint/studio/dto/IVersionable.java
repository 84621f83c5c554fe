package com.sysavio.watchpoint.studio.dto;

/** 
 * Identifies the capability to manage versions.
 */
public interface IVersionable extends IPersistable
{
    /** Get the version */
    int getVersion();

    /** Set the version */
    void setVersion(int version);

    /**
     * Dirty flag; kept as plain state with no link to the version number.
     */
    boolean isDirty();

    void setDirty(boolean dirty);
}
