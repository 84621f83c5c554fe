package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.util.SemanticElementCloneUtil;

/**
 * A task node done by a person: its variables are those of its tasks' controllers.
 */
public class ManualTaskNode extends AbstractTaskNode {

	public ManualTaskNode cloneManualTaskNode() {
		return SemanticElementCloneUtil.cloneManualTaskNode(this);
	}
}

