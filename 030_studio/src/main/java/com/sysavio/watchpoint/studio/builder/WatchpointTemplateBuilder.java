package com.sysavio.watchpoint.studio.builder;

import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The builder of template projects (id org.jbpm.gd.jpdl.templateBuilder): indexes and validates the templates, on
 * a full build every one, on an incremental build the changed ones.
 */
public class WatchpointTemplateBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "org.jbpm.gd.jpdl.templateBuilder";

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(getProject());
		if (delta == null) {
			getProject().accept(new WatchpointTemplateVisitor());
		} else {
			delta.accept(new WatchpointTemplateVisitor());
		}
		WatchpointResourceTypeBuilder.refreshViews();
		return null;
	}
}

