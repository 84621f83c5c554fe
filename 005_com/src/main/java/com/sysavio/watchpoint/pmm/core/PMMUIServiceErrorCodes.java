package com.sysavio.watchpoint.pmm.core;

public final class PMMUIServiceErrorCodes {

	
	private PMMUIServiceErrorCodes() {}

	
	/** The nationalization is not valid for a given platform and service name. */
	public static final String INVALID_NATIONALIZATION_ERROR = "PMMUI-001";
	
	
}
