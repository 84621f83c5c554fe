/*
 * Enumerates the adaptor, heartbeat and initialization groups into which ResourceType sorts its
 * parameters.
 */
package com.sysavio.watchpoint.studio.dto;

public enum ParameterType implements IWatchPointDTO
{
    ADAPTOR,
    HEARTBEAT,
    INITIALIZATION
}
