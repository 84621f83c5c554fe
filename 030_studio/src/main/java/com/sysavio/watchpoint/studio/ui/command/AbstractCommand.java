/*
 * Holds a command's name and description, fixed at construction, and an enabled flag that can
 * change later. The two-argument constructor starts the command enabled.
 */
package com.sysavio.watchpoint.studio.ui.command;

/**
 * A named command that can be switched off.
 */
public abstract class AbstractCommand implements ICommand {

	private final String name;
	private final String description;
	private boolean enabled;

	protected AbstractCommand(String name, String description) {
		this(name, description, true);
	}

	protected AbstractCommand(String name, String description, boolean enabled) {
		this.name = name;
		this.description = description;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

