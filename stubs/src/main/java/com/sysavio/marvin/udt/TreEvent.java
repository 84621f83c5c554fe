/* Stand-in for the rules engine's title events. */
package com.sysavio.marvin.udt;

public enum TreEvent {
    UICREATED, UIUPDATED, NORMALIZED, INGESTED, DELETED
}
