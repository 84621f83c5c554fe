package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.driver.DriverException;

import org.jbpm.graph.exe.Token;

/**
 * Stand-in for the workflow engine's process manager: starts a created process and resumes a
 * suspended one.
 */
public interface IProcessManagerService {

	void start(Token token) throws DriverException;

	void resume(Token token) throws DriverException;
}
