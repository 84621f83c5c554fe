package com.sysavio.watchpoint.studio.ui.sync.compare;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.DefaultTree;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.MutableTreeNode;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IDiffCalculator;
import com.sysavio.watchpoint.studio.ui.sync.SynchronizationException;
import com.sysavio.watchpoint.studio.ui.sync.impl.Diff;
import com.sysavio.watchpoint.studio.ui.sync.impl.UpdateElement;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A base class for objects that can compare Model objects against each other,
 * to produce Diff objects. Abstracts out all common functionality for the diff
 * process, and handles addition/removal of differences.
 *
 */
public class NodeDefinitionComparer implements IDiffCalculator {

	protected NodeDefinitionDTO local;
	protected NodeDefinitionDTO remote;
	protected NodeDefinition localElement;
	protected NodeDefinition remoteElement;
	
	@Override
	public ITree<IDiff> compare(IWatchPointDTO localDTO, IWatchPointDTO remoteDTO, IProgressMonitor monitor) {
		// Throws ClassCastException unless both DTOs are NodeDefinitionDTOs.
		this.local = NodeDefinitionDTO.class.cast(localDTO);
		this.remote = NodeDefinitionDTO.class.cast(remoteDTO);
		// createSemanticElement throws a SynchronizationException if a node cannot be created.
		return this.compare(createSemanticElement(local),createSemanticElement(remote),monitor);
	}


	/**
	 * Compares the two models, and produce the diff set.
	 * 
	 * @param local The local model.
	 * @param remote The remote model.
	 * @return the tree of attribute differences, which may be empty, but never null
	 */
	public ITree<IDiff> compare(NodeDefinition local, NodeDefinition remote, IProgressMonitor monitor) {
		this.localElement = local;
		this.remoteElement = remote;
		
		// The uid check runs first, so mismatched nodes throw before any diff is built.
		checkRename();
		ITree<IDiff> tree = doCompare(monitor);
		
		return tree;
	}
	

	/**
	 * Performs the actual diff for the models, looking for differences using
	 * nameable attributes.
	 * 
	 * Override this method to do additional comparison work like using relations
	 * if used
	 * 
	 * 
	 * @param monitor - the progress monitor
	 * 
	 * @return the diff model, which may be empty, but never null
	 */
	protected ITree<IDiff> doCompare(IProgressMonitor monitor) {
		ITree<IDiff> tree = createDiffTree();
		ITreeNode<IDiff> root = tree.getRoot();
		
		try {
			// Three units of work, one for each of the added, removed and changed passes below.
			if(monitor != null)
				monitor.beginTask("Calculating changes to variables", 3);
	
			for (ITreeNode<IDiff> treenode : getAddedTreeNodes())
				root.addChild(treenode);
			incrementMonitor(monitor);
	
			for (ITreeNode<IDiff> treenode : getRemovedTreeNodes())
				root.addChild(treenode);
			incrementMonitor(monitor);
	
			for (ITreeNode<IDiff> treenode : getChangedTreeNodes())
				root.addChild(treenode);
			incrementMonitor(monitor);
	
			// With no variable diffs and no change to due date or constants, a single NONE node
			// replaces the CHANGE root.
			if(!root.hasChildren()) {
				if(!hasChanged())
					return createEmptyTree(local);
			}
			
		} finally {
			// The monitor is closed even when a pass throws.
			if(monitor != null)
				monitor.done();
		}
		return tree;
	}

	protected void incrementMonitor(IProgressMonitor monitor) {
		if(monitor != null)
			monitor.worked(1);
	}


	/**
	 * Should raise an exception if the name uid of the local/remote objects do
	 * not match A class should implement naming rules as appropriate
	 */
	protected void checkRename() {
		if(!localElement.matchUids(remoteElement))
			throw new SynchronizationException(
				"Node "+local.getName()+" - uid mismatch, current ["+localElement.getUid()+ "], new ["+remoteElement.getUid()+"]");
	}


	/**
	 * Get the tree nodes for data attributes that are newly added (remote only)
	 * 
	 * @return the tree nodes
	 */
	protected List<ITreeNode<IDiff>> getAddedTreeNodes() {
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		for (WPVariable remoteVariable : remoteElement.getVariables()) {
			// Variables are matched by mapped name, not by display name.
			if (!localElement.hasVariable(remoteVariable.getMappedName())) {
				IDiff diff = new Diff(remoteVariable,DiffKind.ADD);
				ITreeNode<IDiff> treenode = new MutableTreeNode<IDiff>(diff);
				treenodes.add(treenode);
			}
		}
		return treenodes;	
	}


	/**
	 * Get the tree nodes for data attributes that have been removed (local only)
	 * This is the reverse of the add routine
	 * 
	 * @return the tree nodes
	 */
	protected List<ITreeNode<IDiff>> getRemovedTreeNodes() {
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		for (WPVariable localVariable : localElement.getVariables()) {
			if (!remoteElement.hasVariable(localVariable.getMappedName())) {
				IDiff diff = new Diff(localVariable,DiffKind.REMOVE);
				ITreeNode<IDiff> treenode = new MutableTreeNode<IDiff>(diff);
				treenodes.add(treenode);
			}
		}
		return treenodes;
	}


	/**
	 * Gets the subset of diffs that are concerned with nameable attribute
	 * changes. Called by subclasses to add changed diffs specific to their model
	 * data
	 * 
	 * @return The attribute diffs. This can be more than 1 if multiple items per
	 *         attribute have changed. May be empty but never null.
	 */
	protected List<ITreeNode<IDiff>> getChangedTreeNodes() {
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		for (WPVariable localVariable : localElement.getVariables()) {
			// Composite-key variables are never reported as changed, though they can still be
			// added or removed.
			if (localVariable.isCompositeKey())
				continue;
			
			if (!remoteElement.hasVariable(localVariable.getMappedName()))
				continue;
			
			WPVariable remoteVariable = remoteElement.getVariable(localVariable.getMappedName());
			if(hasAccessChanged(localVariable, remoteVariable)) {
				// The changed diff carries the remote variable, the new state, with the attribute
				// named.
				IDiff diff = new Diff(remoteVariable,"access",DiffKind.CHANGE);
				ITreeNode<IDiff> treenode = new MutableTreeNode<IDiff>(diff);
				treenodes.add(treenode);
			}
			if(hasTypeChanged(localVariable, remoteVariable)) {
				IDiff diff = new Diff(remoteVariable,"type",DiffKind.CHANGE);
				ITreeNode<IDiff> treenode = new MutableTreeNode<IDiff>(diff);
				treenodes.add(treenode);
			}
		}
		
		
		return treenodes;
	}

	/**
	 * Throws NullPointerException if the local access is null.
	 */
	protected boolean hasAccessChanged(WPVariable local, WPVariable remote) {
		return !local.getAccess().equals(remote.getAccess());
	}


	protected boolean hasTypeChanged(WPVariable local, WPVariable remote) {
		// When only the remote type is null, the type has changed; when both are null, it has not.
		String type1 = local.getEmptySafeType();
		String type2 = remote.getEmptySafeType();
		if(type1==null && type2==null)
			return false;
		if(type1!=null)
			return !type1.equals(type2);
		return true;
	}


	protected boolean hasChanged() {
		// Returns change to data elements other than those we find above
		if(hasDueDateChanged())
			return true;
		
		// Counts are compared first; then each local constant must exist remotely with an equal
		// value. Equal counts and matching local names mean the remote holds no extra names,
		// unless local has duplicates.
		List<NameValuePair> localConstants = localElement.getConstants();
		if(localConstants.size()!=remoteElement.getConstants().size())
			return true;
		for(NameValuePair nvp : localConstants) {
			String value = remoteElement.getConstantValue(nvp.getName());
			if(value==null || !value.equals(nvp.getValue()))
				return true;
		}
		return false;
	}


	protected boolean hasDueDateChanged() {
		if(localElement.getDueDate()==null && remoteElement.getDueDate()==null)
			return false;
		// Equivalent to a null-safe equals on the two due dates.
		if(localElement.getDueDate()!=null)
			return !localElement.getDueDate().equals(remoteElement.getDueDate());
		return true;
	}


	protected ITree<IDiff> createDiffTree() {
		// The root is a CHANGE diff holding both DTOs and the remote element; doCompare hangs the
		// variable diffs under it.
		IDiff diff = new UpdateElement(this.local, this.remote, this.remoteElement, DiffKind.CHANGE);
		ITree<IDiff> tree = new DefaultTree<IDiff>(new MutableTreeNode<IDiff>(diff));
		return tree;
	}

	protected ITree<IDiff> createEmptyTree(NodeDefinitionDTO local) {
		IDiff diff = new Diff(local, DiffKind.NONE);
		ITree<IDiff> tree = new DefaultTree<IDiff>(new MutableTreeNode<IDiff>(diff));
		return tree;
	}

	/**
	 * Returns a semantic element generated from a node DTO with associated (up
	 * to date) XML. This is not ideal, as we have done this conversion multiple
	 * times, but we are stuck with the DTO at the interface
	 * 
	 * @param dto the node definition DTO
	 * @return the node definition; a SynchronizationException is thrown if it could not be created
	 */
	protected NodeDefinition createSemanticElement(NodeDefinitionDTO dto) {
		NodeDefinition node = null;
		try {
			node = SemanticElementUtil.createNodeDefinition(dto.getXml());
			node.setId(dto.getId());
			// Any failure in parsing or setting fields is reported with its cause.
			node.setResourceType(dto.getResourceType().getId());
		} catch (Exception e) {
			throw new SynchronizationException(
				"Node "+dto.getName()+" - could not be created", e);
		}
		return node;
	
	}




}
