package com.sysavio.watchpoint.studio.ui.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A command made of commands, run in order (the disabled ones are skipped).
 */
public class CompositeCommand extends AbstractCommand {

	private final List<ICommand> commands = new ArrayList<ICommand>();

	public CompositeCommand(String name, String description) {
		super(name, description);
	}

	public void addCommand(ICommand command) {
		commands.add(command);
	}

	public List<ICommand> getCommands() {
		return commands;
	}

	public void execute() {
		for (ICommand command : commands) {
			if (command.isEnabled()) {
				command.execute();
			}
		}
	}
}

