package com.sysavio.workflow.core.service;

/**
 * A service kept in the {@link ServiceRegistry}: registered under its name, started when it is
 * registered by its activator and stopped when the platform stops.
 */
public interface Service {

	/** @return the name the service is registered under */
	String getServiceName();

	void start();

	void stop();
}
