/* Stand-in for the rules engine's process priorities. */
package com.sysavio.marvin.udt;

public enum Priority {
    LOW, NORMAL, P10
}
