package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.ui.model.SemanticElementVisitor;
import com.sysavio.watchpoint.studio.ui.model.WPAbstractNode;

import org.jbpm.gd.jpdl.model.Transition;

/**
 * A SemanticElementVisitor that sets up the source elements for transitions.
 *
 */
public class TransitionSourceSetupVisitor extends SemanticElementVisitor {

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.model.SemanticElementVisitor#visit(WPAbstractNode)
	 */
	public void visit(WPAbstractNode node) {

		// Points every transition of the visited node back at that node as its source.
		for (Transition transition : node.getTransitions()) {
			transition.setSource(node);			
		}

	}

}
