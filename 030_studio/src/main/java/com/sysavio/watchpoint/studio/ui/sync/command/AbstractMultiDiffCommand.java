package com.sysavio.watchpoint.studio.ui.sync.command;

import com.sysavio.watchpoint.studio.ui.command.AbstractCommand;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMultiDiffCommand extends AbstractCommand {

	/** The diffs for the command to process */
	protected List<IDiff> diffs;
	
	protected AbstractMultiDiffCommand(String name, String description) {
		// Commands are enabled by default and start with an empty, mutable diff list.
		this(name,description,true);
	}

	protected AbstractMultiDiffCommand(String name, String description, boolean isEnabled) {
		this(name,description,isEnabled, new ArrayList<IDiff>());
	}


	/**
	 * A default constructor
	 * 
	 * @param name the command name
	 * @param description the command tooltip
	 * @param isEnabled is the command enabled
	 * @param diffs the list of diffs this command can operate on
	 */
	protected AbstractMultiDiffCommand(String name, String description, boolean isEnabled, List<IDiff> diffs) {
		super(name,description, isEnabled);
		// The list is kept by reference, so later changes through addDiff or getDiffs show up in
		// the caller's list.
		this.diffs = diffs;
	}
	
	/**
	 * Gets the diffs.
	 *
	 * @return the diffs
	 */
	public List<IDiff> getDiffs() {
		return diffs;
	}
	
	/**
	 * Allow additional changes to be added to the existing list.
	 * @param diff the diff to add
	 */
	public void addDiff(IDiff diff) {
		diffs.add(diff);
	}
}
