package com.sysavio.watchpoint.studio.external.wpexport.impl.template;

import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.model.WPTransition;

import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * @description: Adds the correct "resource-request" and "resource-release" actions to the 
 * transitions of all nodes within a NodeElementContainer.  If nodes in a container 
 * do not specify a Resource Group to be requested or released then no actions are added.  The appropriate 
 * actions are only ever added once to any Transition.
 */
public class ActionInserter {

	/**
	 * <p>
	 * Adds the correct "resource-request" and "resource-release" actions to the transitions of all 
	 * nodes within a NodeElementContainer.  If nodes in a container do not specify a Resource Group to be requested or released 
	 * then no actions are added.  The appropriate actions are only ever added once to any Transition.
	 * </p>
	 *
	 * @param parent - The parent NodeElementContainer for which actions must be added.
	 */
	public static void addActions( NodeElementContainer parent ) {
		// Both passes run over the whole container tree; the release pass runs first. Neither pass
		// ever removes an action, so calling this again leaves each transition with at most one
		// action per ref name.
		addResourceReleaseActions( parent );
		addResourceRequestActions( parent );
	}

	/**
	 * <p>
	 * Adds a "resource-release" Action to the first Transition of a particular 
	 * NodeElement if this NodeElement is a IResourceGroupElement and it has 
	 * a Resource Group with a non-empty name associated with it.<br>
	 * <br>
	 * This method is recursive in the sense that if it finds a 
	 * NodeElementContainer anywhere within the ContainerNode it will recurse 
	 * into that Node to do the identical actions there.
	 * </p>
	 *
	 * @param containerNode A single NodeElementContainer node within which to
	 *                      search for nodes to which to apply the 
	 *                      "resource-release" actions if they are 
	 *              required.
	 */
	private static void addResourceReleaseActions( NodeElementContainer containerNode ) {
		// Loop through NodeElements.
		for ( NodeElement node :  containerNode.getNodeElements() ) {
			
			if ( node instanceof IResourceGroupElement ) {
				// The node is a resource group element.  Has it a resource group attached?
				ResourceGroup group = ((IResourceGroupElement)node).getResourceGroup();
				// A node with no outgoing transitions has nowhere to hang the release action, so
				// it is skipped rather than indexing an empty array.
				if ( group == null || group.getName() == null || group.getName().length() == 0 || node.getTransitions().length == 0 ) {
					continue;
				}
				
				// We have a resource group element with a resource group having a non-blank name.
				// Create and add the "resource-release" action
				Action action = createAction( node.getTransitions()[0].getFactory() );  
				action.setRefName( "resource-release" );
				// Only the first transition gets the release; other outgoing transitions of the
				// same node carry none. The cast assumes every transition here is a WPTransition.
				addRefAction( (WPTransition) node.getTransitions()[0], action );
			} else if ( node instanceof NodeElementContainer ) {
				// Node is a node container.  Drill into it.
				addResourceReleaseActions( (NodeElementContainer)node );
			}
		}
	}

	/**
	 * <p>For each Node with a Resource Group having a non-empty name, adds a 
	 * "resource-request" Action to every Transition in the same container 
	 * that leads to that Node.<br>
	 * <br>
	 * This method recurses into any NodeElementContainer found within the 
	 * ContainerNode.</p> 
	 * @param containerNode A single NodeElementContainer node within which to
	 *                      search for nodes to which to apply the 
	 *                      "resource-request" actions if they are 
	 *              required.
	 */
	private static void addResourceRequestActions( NodeElementContainer containerNode ) {
		// Loop through NodeElements.
		for ( NodeElement node : containerNode.getNodeElements() ) {
			
			if ( node instanceof IResourceGroupElement ) {
				// The node is a resource group element.  Has it a resource group attached?
				ResourceGroup group = ((IResourceGroupElement)node).getResourceGroup();
				if ( group == null || group.getName() == null || group.getName().length() == 0 ) {
					continue;
				}
				
				// We have a resource group element with a resource group having a non-blank name.
				// Loop through the nodes searching for pathways to this node.
				for ( NodeElement currentNode : containerNode.getNodeElements() ) {
					for ( Transition transition : currentNode.getTransitions() ) {
						// A target may be written as the plain node name or with a leading "/", so
						// both forms count as a path into the node. Only transitions from nodes in
						// the same container are searched, so a transition into the node from a
						// nested container is not matched.
						if ( transition.getTo().equals( node.getName() ) || transition.getTo().equals( "/" + node.getName() ) ) {
							// We have a pathway to the node having a resource group.
							// Create and add the "resource-request" action
							Action action  = createAction( transition.getFactory() );
							action.setRefName( "resource-request" );
							// A transition leading into two grouped nodes still gets one request,
							// because addRefAction checks the ref name first.
							addRefAction( (WPTransition) transition, action );
						}
					}
				}
			} else if ( node instanceof NodeElementContainer ) {
				// Node is a node container.  Drill into it.
				addResourceRequestActions( (NodeElementContainer)node );
			}
		}
	}

	/**
	 * <p>
	 * Adds the Action to the specified Transition unless the Transition 
	 * already has an Action with the same ref name.
	 * </p>
	 *
	 * @param transition - The Transition to which the Action must be added.
	 * @param action     - The Action to be added to the Transition.
	 */
	private static void addRefAction( WPTransition transition, Action action ) {
		// Duplicates are found by ref name alone, so an existing action with the same ref name
		// blocks the new one whatever else it holds.
		if (!transition.hasAction(action.getRefName()))
			transition.addActionElement( action );
	}

	/**
	 * <p>
	 * Creates a new Action and returns it.
	 * </p>
	 *
	 * @param factory - The Semantic Element Factory to use for creating the 
	 *          Action.
	 *
	 * @return The created action.
	 */
	private static Action createAction( SemanticElementFactory factory ) {
		// The factory of the target transition is used so the new action belongs to the same model
		// as that transition.
		return (Action) factory.createById( "org.jbpm.gd.jpdl.action" );
	}
	
}
