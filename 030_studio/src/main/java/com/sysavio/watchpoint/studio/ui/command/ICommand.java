package com.sysavio.watchpoint.studio.ui.command;

/**
 * Core Command interface.
 * 
 */
public interface ICommand {

	/**
	 * Executes this command.
	 * 
	 */
	public void execute();

	/**
	 * True if this command can be executed.
	 */
	public boolean isEnabled();

	/**
	 * Returns the string representation of this command.
	 */
	public String getName();

	/**
	 * Returns the description of this command.
	 */
	public String getDescription();
}
