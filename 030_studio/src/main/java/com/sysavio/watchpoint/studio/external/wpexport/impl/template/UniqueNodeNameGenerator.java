package com.sysavio.watchpoint.studio.external.wpexport.impl.template;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * @description: This class keeps track of the names of the nodes in the workflow and generates unique names 
 * for nodes.
 * A map is kept associating the name with a list of the nodes that use that name.  A running number is kept
 * per name prefix, so new names are built from the node's name prefix followed by a number.
 * <p>
 * When the case arises that an existing name is not unique, the node is renamed within its
 * prefix scope, which means the same prefix with the next numeric value that is not used yet.
 * After the rename is completed the map is updated.
 * <p>
 * The use of the class should always start by calling setRootContainer with the root container for the node map.
 */
public class UniqueNodeNameGenerator {

	/**
	 * Only controls whether buildNodesMap goes into superstates; loop nodes are always mapped.
	 */
	protected boolean considerSuperstates;
	protected NodeElementContainer rootContainer;

	/**
	 * The map table that maps names to the nodes.  
	 * This is the central map of the class that keeps track of the names of the nodes in the whole of the export workflow.
	 */
	protected Map<String, List<NodeElement> > nodeMap = new HashMap<String, List<NodeElement> >();
	/**
	 * This local map keeps track of the numbers with in a name prefix scope.
	 */
	protected Map<String, Integer> nodeNameRunnerMap = new HashMap<String, Integer>();

	/**
	 * Construct the UniqueNodeNameGenerator object.
	 * @param findSuperstates - Pass in true to also map the nodes inside superstates.
	 */
	public UniqueNodeNameGenerator(boolean findSuperstates) {

		considerSuperstates = findSuperstates;
	}

	/**
	 * This method must be called before any of the other methods are called.
	 * It calls the buildNodesMap method to build the map for the nodes of the workflow.
	 * <p>
	 * @param rootContainer - The container of the top level of the workflow.
	 */
	public void setRootContainer(NodeElementContainer rootContainer) {

		this.rootContainer = rootContainer;
		// The map is only ever added to, so calling this twice without a new instance lists every
		// node twice and makes every name clash.
		buildNodesMap(rootContainer);
	}

	/**
	 * This method can be use with a workflow or internal scope (superstate or loop).
	 * It will look at all the nodes at the given scope and enter them into the central node storage map of the class.
	 * <p>
	 * @param containerNode - The container of all the nodes for a scope.
	 * <p>
	 */
	protected void buildNodesMap(NodeElementContainer containerNode) {

		for( NodeElement node : containerNode.getNodeElements() ) {
			// The definition itself is mapped before it is swapped for its inner node, so the
			// superstate's own name is counted too.
			putNode(node);
			boolean isSuperstateDefinition = false;

			if ( node instanceof NodeDefinition ) {
				// Node has superstate inside.
				NodeDefinition ss = (NodeDefinition)node;
				isSuperstateDefinition = ss.getNodeType().equals(NodeDefinitionType.SuperState);
				if (isSuperstateDefinition == true) {
					// From here on, node is the inner container held by the definition, not the
					// definition itself.
					node = ss.getNode();
				}
			}
			
			// Recurse into loop nodes, and into superstates if requested
			if( node instanceof LoopNode || ( isSuperstateDefinition == true && considerSuperstates == true ) ) {
				buildNodesMap((NodeElementContainer)node);
			}
		}
	}

	/**
	 * Set unique name for a specified node.
	 * <p>
	 * @param node - The node that gets a newly generated name.
	 * @return - The name generated and set as the new name of the node passed into the method.
	 */
	public String setUniqueNodeNameFor(NodeElement node) {
		String newName = findNewName(node);
		renameNode(newName, node);
		return newName;
	}

	/**
	 * Find the next available number within the prefix scope specified by the name prefix field of the node.
	 *  
	 * @param nameElement - The node used for the prefix. 
	 * 
	 * @return String value to be the new name of the node.
	 */
	protected String findNewName(NodeElement nameElement) {
		// Get the prefix
		String prefix = nameElement.getNamePrefix();
		
		// Get numeric portion of name
		Integer runner = nodeNameRunnerMap.get(prefix);
		// A prefix starts at 1, so with prefix "Task" the first name tried is "Task1".
		if (runner == null) {
			runner = 1;
		}
		
		// Iterate (increment) Runner until unique
		String newName = null;
		do { 
			newName = prefix + runner;
			// The runner is saved one past the name handed out, so the next call for "Task" after
			// "Task3" starts its search at 4.
			runner = runner + 1;
		} while (nodeMap.containsKey(newName));

		// Save new number for future runs
		nodeNameRunnerMap.put(prefix, runner);
		
		return newName;
	}

	public boolean nameExists(String name) {
		return nodeMap.containsKey(name);
	}

	public boolean nameClash(String name, NodeElement node) {
		// find clashing nodes
		List<NodeElement> nodes = nodeMap.get(name);
		boolean result = false;
		if (nodes != null) {
			// Two or more nodes sharing a name is always a clash, even when node is one of them.
			if (nodes.size() > 1) {
				// Have a name clash
				result = true;
			} else {
				// Have one node -- test for myself
				NodeElement node2 = nodes.get(0);
				// Nodes are compared by identity, so a different node with an equal name clashes.
				result = node2 != node;
			}
		}
		return result;
	}

	protected void putNode(NodeElement node) {
		List<NodeElement> nodes = nodeMap.get(node.getName());
		if (nodes == null)
			nodes = new ArrayList<NodeElement>();
		
		nodes.add(node);
		// Nodes with the same name share one list, and a null name is also a valid key in this
		// HashMap.
		nodeMap.put(node.getName(), nodes);
	}

	protected void popNode(NodeElement node) {
		List<NodeElement> nodes = nodeMap.get(node.getName());
		if (nodes == null) 
			return;
		// Have found the list of nodes with this name. Throw away the node we were called on
		Iterator<NodeElement> iter = nodes.iterator();
		while (iter.hasNext()) {
			NodeElement iterNode = iter.next();
			if (iterNode == node) {
				// Only the first entry that is the same object is removed, matching one earlier
				// putNode for it.
				iter.remove();
				break;
			}
		}
		// If list is now empty, throw it away
		if (nodes.isEmpty())
			nodeMap.remove(node.getName());		
	}

	protected void renameNode(String newName, NodeElement node) {
		// A node with no name or an empty name was never removed from its old key here; the new
		// name is added either way.
		if ((node.getName() != null) && (!"".equals(node.getName())))
			popNode(node);
		// popNode reads the current name as its key, so it must run before setName.
		node.setName(newName);
		putNode(node);
	}

	/**
	 * Fix duplicate names of the nodes inside super-state nodes, starting from the root container.
	 * A node is renamed if its name is also used by another node in the map. See nameClash method.
	 */
	public void fixSuperStateNodeNames() {
		fixSuperStateNodeNames(rootContainer);
	}

	/**
	 * This will recursively iterate loop nodes until it finds a superstate.  
	 * It will then fix the naming in it.
	 * <p>
	 * @param containerNode - The container that contains named nodes.
	 */
	protected void fixSuperStateNodeNames(NodeElementContainer containerNode) {
		
		for( NodeElement node : containerNode.getNodeElements() ) {
			if (node instanceof NodeDefinition && (((NodeDefinition)node).getNodeType() == NodeDefinitionType.SuperState)) {

				NodeGroup superState = (NodeGroup) ((NodeDefinition)node).getNode();
				
				// The cast assumes a superstate definition always holds a NodeGroup.
				recursiveFixNodeContainerNodeNames(superState);
			} else if (node instanceof LoopNode) {
			    fixSuperStateNodeNames((LoopNode)node);
            }
		}
	}
	
	/**
	 * Renames the clashing nodes of a node container, such as a super-state, and its loop nodes.
	 * <p>
	 * @param superState - The superstate (NodeElementContainer) that contains named nodes.
	 */
	protected void recursiveFixNodeContainerNodeNames(NodeElementContainer superState) {
		for( NodeElement nodeElement : superState.getNodeElements() ) {
			
			// Get name and check if it is in use.
			String oldName = nodeElement.getName();
			// The first node in the map with a given name keeps it; the nodes after it are renamed
			// as they are met. Top level nodes are never renamed here, only nodes inside
			// superstates.
			boolean nameClash = nameClash(oldName, nodeElement);
			if (nameClash) {
				// Name is in use.  Get a new one.
				String newName = setUniqueNodeNameFor(nodeElement);
				// Fix transitions to see new name.
				for( NodeElement node : superState.getNodeElements() ) {
					for (Transition transition : node.getTransitions()) {
						// Only transitions in this same superstate are redirected, and only an
						// exact match on the old name, not a "/" form.
						if (transition.getTo().equals(oldName)) {
							transition.setTo(newName);
						}
					}
				}
			}
			// Recurse into loop nodes.
			if (nodeElement instanceof LoopNode) {
				// Renaming inside a loop only redirects transitions within that loop, not ones in
				// the outer superstate.
				recursiveFixNodeContainerNodeNames((LoopNode)nodeElement);
			}
		}
	}
}
