package com.sysavio.watchpoint.studio.interpreterwrapper;

public interface IRuntimeCommandFacade {

	/**
	 * obtains the stack as a formatted string
	 * @return a formatted string with the stack
	 */
	public abstract String getStack();
	
	/**
	 * 
	 * @param varName the variable name, if it is null, then returns all variables. All the variables value is a String.
	 * @return a formatted String with the variable name and the respective value.
	 */
	public abstract String getVar(String varName);

	/**
	 * 
	 * @param var the name of the node, Base64 encoded, that gets a breakpoint
	 */
	public abstract void set(String var);

	/**
	 * 
	 * @param var the name of the node, Base64 encoded, whose breakpoint is cleared, or null if all breakpoints are to be cleared
	 */
	public abstract void clear(String var);

	public abstract void resume();

	public abstract void suspend();

}
