/*
 * A JbpmTypeMatcher for date-typed variables that answers false for a null class instead of
 * passing it to isAssignableFrom.
 */
package com.sysavio.watchpoint.studio.debugger.core.graph;

import java.util.Date;

import org.jbpm.context.exe.JbpmTypeMatcher;

public class DateTypeMatcher2 implements JbpmTypeMatcher{

	private static final long serialVersionUID = -7444244116722537972L;

	/* 
	 * Matches java.util.Date and any of its subclasses.
	 */	        	
	@Override
	public boolean matches(Class clazz) {
		
		if(clazz == null)
			return false;
		
		return Date.class.isAssignableFrom(clazz);
	}
}
