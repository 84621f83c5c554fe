/*
 * Adds the resourceType builder to a project's build spec when the nature is configured and
 * removes it when deconfigured. setProject must run before either method, since both use project.
 * Each reads the description, changes its build spec and writes it back with setDescription.
 * configure does nothing if the builder is already listed, so repeated calls add it once;
 * deconfigure removes every entry with that builder id.
 */
package com.sysavio.watchpoint.studio.eclipse.custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The project nature that runs the resourceType builder: configuring a project adds the builder to its build spec, deconfiguring
 * removes it.
 */
public class WatchpointResourceTypeNature implements IProjectNature {

	public static final String BUILDER_ID = "org.jbpm.gd.jpdl.resourceTypeBuilder";

	private IProject project;

	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (ICommand command : commands) {
			if (BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		// The new command goes last, after the existing builders, which keep their order.
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		// The changed description only takes effect once it is set on the project; null means no
		// progress monitor.
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (Iterator<ICommand> i = commands.iterator(); i.hasNext();) {
			if (BUILDER_ID.equals(i.next().getBuilderName())) {
				i.remove();
			}
		}
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}

