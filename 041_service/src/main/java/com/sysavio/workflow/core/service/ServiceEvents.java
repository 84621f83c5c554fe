package com.sysavio.workflow.core.service;

/**
 * What happened to a service, as told by a {@link ServiceEvent}.
 */
public enum ServiceEvents {
	STARTED, STOPPED
}
