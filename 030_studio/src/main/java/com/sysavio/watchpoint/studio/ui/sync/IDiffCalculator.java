package com.sysavio.watchpoint.studio.ui.sync;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An interface for internal use where models are compared. Used for
 * calculating non-empty differences between local and remote models only.
 */
public interface IDiffCalculator {
	/**
	 * Both DTOs are compared as local against remote; the resulting tree has an IDiff at every
	 * node.
	 */
	public ITree<IDiff> compare(IWatchPointDTO local, IWatchPointDTO remote, IProgressMonitor monitor);
}
