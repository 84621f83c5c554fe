/*
 * Exposes the calculated differences as a tree of IDiff entries.
 */
package com.sysavio.watchpoint.studio.ui.sync;

import com.sysavio.watchpoint.studio.ui.model.tree.ITree;

public interface IDiffModel {
	public ITree<IDiff> getDifferences();
}
