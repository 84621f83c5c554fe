package com.sysavio.workflow.driver.service;

/**
 * Stand-in for the workflow engine's persistence service type.
 */
public interface IPersistenceService {
}
