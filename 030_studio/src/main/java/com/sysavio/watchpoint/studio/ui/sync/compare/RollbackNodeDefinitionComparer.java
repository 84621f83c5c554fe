/*
 * Compares only the rollback variables of two node definitions and builds a diff tree from them.
 * compare stores both elements in the inherited localElement and remoteElement fields, checks that
 * the local rollback uid matches the remote uid, and then runs doCompare. doCompare hangs the
 * added, removed and changed variables under the root diff. Variables are matched by mapped name,
 * with the local side read from the rollback variables and the remote side from the ordinary
 * variables.
 */
package com.sysavio.watchpoint.studio.ui.sync.compare;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.MutableTreeNode;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.SynchronizationException;
import com.sysavio.watchpoint.studio.ui.sync.impl.Diff;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * RollbackComparer determines the relevant change between OnEnter/OnCompletion rollback variables.
 *
 */
public class RollbackNodeDefinitionComparer extends NodeDefinitionComparer {

	@Override
	public ITree<IDiff> compare(NodeDefinition local, NodeDefinition remote, IProgressMonitor monitor) {
		// The inherited helpers read these fields, not parameters, so both must be set before
		// checkRename and doCompare run.
		this.localElement = local;
		this.remoteElement = remote;
		
		// Runs first so a uid mismatch throws before any diff is computed.
		checkRename();
		
		ITree<IDiff> tree = doCompare(monitor);

		return tree;
	}
	
	@Override
	/*
	 * This comparer only compares the rollback properties of the node
	 */
	protected ITree<IDiff> doCompare(IProgressMonitor monitor) {
		
		ITree<IDiff> tree = createDiffTree();
		ITreeNode<IDiff> root = tree.getRoot();
		
		try {
			// Three units of work, one for each of the added, removed and changed steps; the
			// monitor may be null.
			if (monitor != null) monitor.beginTask("Calculating changes to variables", 3);
			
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
			
			// When no variable differs, an empty tree built from the inherited local field is
			// returned in place of the bare root.
			if (!root.hasChildren()) {
				return createEmptyTree(local);
			} else {
				return tree;
			}

		} finally {
			if (monitor != null) monitor.done();
		}
	}
	
	@Override
	protected void checkRename() { 
		//If the local rollback uid does not match the remote uid
		//the rollback has been renamed remotely and a synchronization
		//exception should occur.
		boolean match =  localElement.getRollbackUid().equals(remoteElement.getUid());
		
		// A local rollback uid that differs from the remote uid is treated as a remote rename, and
		// comparison stops with a SynchronizationException.
		if (!match)
			throw new SynchronizationException("Node " + local.getName() + " - uid mismatch, current [" + localElement.getUid() + "], new [" + remoteElement.getUid() + "]");
	}
	
	
	@Override
	protected List<ITreeNode<IDiff>> getAddedTreeNodes() {
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		//ADD THE VARIABLES
		for (WPVariable remoteVariable : remoteElement.getVariables()) {
			// Example: a remote variable mapped as "amount" with no local rollback variable of
			// that mapped name yields one ADD diff.
			boolean hasVariable = localElement.hasRollbackVariable(remoteVariable.getMappedName());

			if (!hasVariable) {
				treenodes.add(new MutableTreeNode<IDiff>(new Diff(remoteVariable, DiffKind.ADD)));
			}
		}
		
		return treenodes;
	}

	
	@Override
	protected List<ITreeNode<IDiff>> getRemovedTreeNodes() {
		
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		List<WPVariable> variables = localElement.getRollbackVariables();
		
		for (WPVariable localVariable : variables) {
			// The remote side is searched in its ordinary variables, so a local rollback variable
			// counts as removed when no remote variable has its mapped name.
			if (!remoteElement.hasVariable(localVariable.getMappedName()))	{
				treenodes.add(new MutableTreeNode<IDiff>(new Diff(localVariable, DiffKind.REMOVE)));
			}
		}
		
		return treenodes;
	}

	
	/*
	 * Find updates - by testing the access and mapped type of the rollback variables
	 * 
	 */
	@Override
	protected List<ITreeNode<IDiff>> getChangedTreeNodes() {
		
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		List<WPVariable> variables = localElement.getRollbackVariables();

		for (WPVariable localVariable : variables) {
			
			// Composite keys are never changed, only deleted
			if (localVariable.isCompositeKey())	{
				// Composite key variables are skipped here and can only appear as removals.
				continue;
			} else if (remoteElement.hasVariable(localVariable.getMappedName())) {
				
				WPVariable remoteVariable = remoteElement.getVariable(localVariable.getMappedName());
				
				// Access and type are checked separately, so a variable whose access and type both
				// changed yields two CHANGE diffs, labelled "access" and "type".
				if (hasAccessChanged(localVariable, remoteVariable)) {
					treenodes.add(new MutableTreeNode<IDiff>(new Diff(remoteVariable, "access", DiffKind.CHANGE)));
				}
				
				if (hasTypeChanged(localVariable, remoteVariable)) {
					treenodes.add(new MutableTreeNode<IDiff>(new Diff(remoteVariable, "type", DiffKind.CHANGE)));
				}
			}
		}
		
		return treenodes;
	}
}
