/*
 * Compares two super state node definitions by counting the node elements and transitions in each
 * group rather than matching them one by one. ResourceTypeComparer picks this comparer for node
 * definitions of type SuperState. doCompare records the four counts in fields, and the overridden
 * added and removed steps then read those fields, so the counts must be set before those steps
 * run.
 */
package com.sysavio.watchpoint.studio.ui.sync.compare;

import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.MutableTreeNode;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.impl.Diff;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compares two SuperState Node Definitions
 * Note - a very basic comparison is done, based on element and transition counts
 *
 */
public class SuperStateComparer extends NodeDefinitionComparer {

	int localElementsSize;
	int remoteElementsSize;
	int localTransitionsSize;
	int remoteTransitionsSize;
	
	@Override
	protected ITree<IDiff> doCompare(IProgressMonitor monitor) {
		ITree<IDiff> tree = createDiffTree();
		ITreeNode<IDiff> root = tree.getRoot();
		
		try {
			if (monitor != null) monitor.beginTask("Calculating changes to variables", 3);
			
			// Both nodes are cast to NodeGroup; a node of any other type fails here with a
			// ClassCastException.
			NodeGroup localGroup = (NodeGroup)localElement.getNode();
			NodeGroup remoteGroup = (NodeGroup)remoteElement.getNode();
			
			localElementsSize = localGroup.getNodeElements().length;
			remoteElementsSize = remoteGroup.getNodeElements().length;
			localTransitionsSize = localGroup.getTransitions().length;
			remoteTransitionsSize = remoteGroup.getTransitions().length;
			
			for (ITreeNode<IDiff> treenode : getAddedTreeNodes()) {
				root.addChild(treenode);
			}
			
			incrementMonitor(monitor);
			
			for (ITreeNode<IDiff> treenode : getRemovedTreeNodes()) {
				root.addChild(treenode);
			}
			
			incrementMonitor(monitor);
			
			for (ITreeNode<IDiff> treenode : getChangedTreeNodes()) {
				root.addChild(treenode);
			}
			
			incrementMonitor(monitor);
			
			// Unlike the rollback comparer, the tree is returned even when the root has no
			// children.
			return tree;

		} finally {
			if (monitor != null) monitor.done();
		}
	}
	
	@Override
	protected List<ITreeNode<IDiff>> getAddedTreeNodes() {
		List<ITreeNode<IDiff>> treenodes = super.getAddedTreeNodes();
		// Example: 3 local and 4 remote elements give one ADD diff for the whole remote element,
		// appended after the diffs from the parent class.
		if (remoteElementsSize > localElementsSize ||
			remoteTransitionsSize > localTransitionsSize) {
			
			treenodes.add(new MutableTreeNode<IDiff>(new Diff(remoteElement, DiffKind.ADD)));
		}
		return treenodes;
	}

	@Override
	protected List<ITreeNode<IDiff>> getRemovedTreeNodes() {
		List<ITreeNode<IDiff>> treenodes = super.getRemovedTreeNodes();
		// Growth in one count and shrinkage in the other, such as more elements but fewer
		// transitions, yields both an ADD and a REMOVE diff.
		if (remoteElementsSize < localElementsSize ||
			remoteTransitionsSize < localTransitionsSize) {
			
			treenodes.add(new MutableTreeNode<IDiff>(new Diff(localElement, DiffKind.REMOVE)));
		}
		return treenodes;
	}

}
