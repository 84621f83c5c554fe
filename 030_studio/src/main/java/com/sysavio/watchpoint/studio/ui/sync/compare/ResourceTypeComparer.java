package com.sysavio.watchpoint.studio.ui.sync.compare;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.DefaultTree;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.MutableTreeNode;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IDiffCalculator;
import com.sysavio.watchpoint.studio.ui.sync.impl.Diff;
import com.sysavio.watchpoint.studio.ui.sync.impl.UpdateElement;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;

/**
 * Builds a diff tree between a local and a remote resource type; the root is a CHANGE for the type
 * itself and each added, removed or changed message and node definition hangs under it as a child.
 */
public class ResourceTypeComparer implements IDiffCalculator {

	private static final Logger logger = Logger.getLogger(ResourceTypeComparer.class);
	
	
	/**
	 * Compare two resource types
	 * 
	 */
	public ITree<IDiff> compare(IWatchPointDTO localDTO, IWatchPointDTO remoteDTO, IProgressMonitor monitor) {
		
		// Both casts throw ClassCastException if a DTO is not a ResourceType, so this comparer
		// must only receive resource types.
		ResourceType local =  ResourceType.class.cast(localDTO);
		ResourceType remote = ResourceType.class.cast(remoteDTO);
		
		ITree<IDiff> tree = createDiffTree(local, remote);
		ITreeNode<IDiff> root = tree.getRoot();
		
		try {
			// Three units of work: one for additions, one for removals, and one handed to the
			// sub-monitor that covers the per-node comparisons.
			monitor.beginTask("Calculating", 3);
					
			for (ITreeNode<IDiff> treenode : getAddedTreeNodes(local, remote)) {
				root.addChild(treenode);
			}
			
			monitor.worked(1);
			
			for (ITreeNode<IDiff> treenode : getRemovedTreeNodes(local, remote)) {
				root.addChild(treenode);
			}
			
			monitor.worked(1);
			
			//Compare nodes with the same name
	        for (ITreeNode<IDiff> treenode : getChangedTreeNodes(local, remote, new SubProgressMonitor(monitor, 1))) {
				root.addChild(treenode);
			}
		} finally {
			// Runs even when a nested comparer throws, so the monitor is always closed.
			monitor.done();
		}
		
		// Counts only direct children of the root; diffs nested inside node subtrees are not
		// included.
		logger.info(local.getName() + " " + root.getChildren().size() + " diffs");
		
		return tree;
	}

	/**
	 * Find all new messages and nodes
	 * @param local
	 * @param remote
	 * @return
	 */
	protected List<ITreeNode<IDiff>> getAddedTreeNodes(ResourceType local, ResourceType remote) {
	
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		for (Message message : getAddedMessages(local, remote)) {
			treenodes.add(new MutableTreeNode<IDiff>(new Diff(message, DiffKind.ADD)));
		}
		
		for (NodeDefinitionDTO node : getAddedNodeDefinitions(local, remote)) {
			IDiff diff = new Diff(node, createSemanticElement(node), DiffKind.ADD);
			treenodes.add(new MutableTreeNode<IDiff>(diff));
		}
		
		return treenodes;
	}
	
	/**
	 * Find removed nodes and deleted messages
	 * @param local
	 * @param remote
	 * @return
	 */
	protected List<ITreeNode<IDiff>> getRemovedTreeNodes(ResourceType local, ResourceType remote) {
		
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		for (NodeDefinitionDTO dto : getRemovedNodeDefinitions(local, remote)) {
			IDiff diff = new Diff(dto, createSemanticElement(dto), DiffKind.REMOVE);
			treenodes.add(new MutableTreeNode<IDiff>(diff));
		}
		
		for (Message message : getRemovedMessages(local, remote)) {
			treenodes.add(new MutableTreeNode<IDiff>(new Diff(message, DiffKind.REMOVE)));
		}
		
		return treenodes;
	}
			
	
	/**
	 * Find message and node definition diffs
	 * @param local
	 * @param remote
	 * @param monitor
	 * @return
	 */
	protected List<ITreeNode<IDiff>> getChangedTreeNodes(ResourceType local, ResourceType remote, IProgressMonitor monitor) {
		
		List<ITreeNode<IDiff>> treenodes = new ArrayList<ITreeNode<IDiff>>();
		
		for (Message message : getChangedMessages(local, remote)) {
			treenodes.add(new MutableTreeNode<IDiff>(new Diff(message, DiffKind.CHANGE)));
		}

		// Nodes are matched by name, so a node renamed remotely shows up as one removal plus one
		// addition, not as a change.
		for (NodeDefinitionDTO node : local.getNodes()) {
        	
			String name = node.getName();
        	NodeDefinitionDTO n = remote.getNode(name);
        	
			if (n != null) {
				
        		// The remote node takes the local id and resource type before comparing, so
        		// whatever is applied from the diff keeps the existing identity.
        		n.setId(node.getId());	//Persist the id
        		n.setResourceType(local); //Push the existing resource type to the node
        		
				//compare the nodes
        		ITreeNode<IDiff> treenode = getComparer(n).compare(node, n, monitor).getRoot();
        		treenodes.add(treenode);
			}
        }
		
		return treenodes;
	}
	
	
	/**
	 * Find all new node definitions (new in the remote resource type)
	 * @param local
	 * @param remote
	 * @return
	 */
	protected List<NodeDefinitionDTO> getAddedNodeDefinitions(ResourceType local, ResourceType remote) {
		
		List<NodeDefinitionDTO> nodes = new ArrayList<NodeDefinitionDTO>();
		
		// Remote nodes whose name is absent locally; they are re-parented to the local resource
		// type before being returned.
		for (NodeDefinitionDTO node : remote.getNodes()) {
        	
			String name = node.getName();
        	
			if (local.getNode(name)== null) {
				node.setResourceType(local); //Push the existing resource type to the node
        		nodes.add(node);
			}
        }
		
		return nodes;
	}
	
	
	/**
	 * Find all deleted node definitions (Not found in the remote (new) resource type)
	 * @param local
	 * @param remote
	 * @return
	 */
	protected List<NodeDefinitionDTO> getRemovedNodeDefinitions(ResourceType local, ResourceType remote) {
		
		List<NodeDefinitionDTO> nodes = new ArrayList<NodeDefinitionDTO>();
		
		for (NodeDefinitionDTO node : local.getNodes()) {
        	
			String name = node.getName();
        	
			if (remote.getNode(name)== null) {
				nodes.add(node);
			}
        }
		
		return nodes;
	}
	
	
	/**
	 * Get new messages
	 * @param local
	 * @param remote
	 * @return
	 */
	protected Collection<Message> getAddedMessages(ResourceType local, ResourceType remote) {
		
		// Messages are matched by uid rather than by name, so a renamed message is reported as a
		// change.
		Collection<Message> messages = new ArrayList<Message>();
		
		/**
		 * Find new message definitions
		 */
		for (Message message : remote.getMessages()) {
			if (local.getMessage(message.getUid()) == null) {
				message.setResourceType(local); //Push the existing resource type to the message
				messages.add(message);
			}
		}
		
		return messages;
	}
	
	
	/**
	 * Get Deleted messages
	 * @param local
	 * @param remote
	 * @return
	 */
	protected Collection<Message> getRemovedMessages(ResourceType local, ResourceType remote) {
		
		Collection<Message> messages = new ArrayList<Message>();
		
		/**
		 * Find deleted message definitions
		 */
		for (Message message : local.getMessages()) {
			if (remote.getMessage(message.getUid()) == null) {
				messages.add(message);
			}
		}
		
		return messages;
	}
	
	
	/**
	 * Get changed messages
	 * @param local
	 * @param remote
	 * @return
	 */
	protected Collection<Message> getChangedMessages(ResourceType local, ResourceType remote) {
		
		Collection<Message> messages = new ArrayList<Message>();
		
		for (Message message : local.getMessages()) {
			Message other = remote.getMessage(message.getUid());
			
			// Changed messages are reported with the remote version, re-parented to the local
			// resource type.
			if (other != null && hasChanged(message, other)) {
				other.setResourceType(local); //Push the existing resource type to the message
				messages.add(other);
			}
		}
		
		return messages;
	}
	
	
	/**
	 * Check whether two messages have changed
	 * @param local
	 * @param remote
	 * @return
	 */
	protected boolean hasChanged(Message local, Message remote) {
		
		//If names are different then yes definitely changed
		if (!local.getName().equals(remote.getName()))
			return true;
		
		//Maybe the description has changed?
		if (local.getDescription() == null && remote.getDescription() == null) {
			// Both descriptions are null, so nothing changed.
			return false;
		} else if (local.getDescription() != null) {
			// A null remote description against a non-null local one counts as a change, because
			// equals(null) is false.
			return !local.getDescription().equals(remote.getDescription());
		} else {
			// Local is null and remote is not, so the description was added.
			return true;
		}
	}
	
	
	/**
	 * SuperState nodes get the count-based comparer; every other type goes to the plain node
	 * definition comparer.
	 */
	private IDiffCalculator getComparer(NodeDefinitionDTO node) {
		if (node.getType() == NodeDefinitionType.SuperState) {
			return new SuperStateComparer();
		} else {
			return new NodeDefinitionComparer();
		}
	}
	
	

	
	//Used to determine a semantic element from a DTO - for the UI
	protected NodeDefinition createSemanticElement(NodeDefinitionDTO dto) {
		NodeDefinition n = null;
		try {
			// If the XML cannot be parsed, the exception is logged and null is returned, so the
			// Diff may hold no semantic element.
			n = SemanticElementUtil.createNodeDefinition(dto.getXml());
			n.setId(dto.getId());
		} catch (Exception e) {
			logger.error("Could not create node definition " + dto.getName() + " from its XML", e);
		}

		return n;
	}
	
	protected com.sysavio.watchpoint.studio.ui.model.ResourceType createSemanticElement(ResourceType local) {
    	// The UI model element is built through the jBPM factory by extension id, and only its id
    	// and name are copied over.
    	SemanticElement e = new SemanticElementFactory("org.jbpm.gd.jpdl.editor").createById("com.sysavio.watchpoint.studio.resourceType");
    	com.sysavio.watchpoint.studio.ui.model.ResourceType rt = (com.sysavio.watchpoint.studio.ui.model.ResourceType)e;
    	rt.setId(local.getId());
    	rt.setName(local.getName());
    	return rt;
    }
	
	
	protected ITree<IDiff> createDiffTree(ResourceType local, ResourceType remote) {
    	// The root's semantic element is built from the remote DTO but carries the remote id and
    	// name.
    	IDiff diff = new UpdateElement(local, remote, createSemanticElement(remote), DiffKind.CHANGE);
		ITreeNode<IDiff> root = new MutableTreeNode<IDiff>(diff);
		ITree<IDiff> tree = new DefaultTree<IDiff>(root);
		return tree;
	}
}
