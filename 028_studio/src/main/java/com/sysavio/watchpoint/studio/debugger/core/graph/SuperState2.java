package com.sysavio.watchpoint.studio.debugger.core.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.SuperState;
import org.jbpm.graph.def.Transition;
import org.jbpm.jpdl.xml.JpdlXmlReader;

public class SuperState2 extends SuperState {

	private static final long serialVersionUID = 1214915925481664560L;
	private Long resourceGroupID;
	private String duration;
	private String taskDuration;
	/**
	 * Setting null stores -1, and the getter reports both null and -1 as null.
	 */
	private static final Long DEFAULT_RESOURCE_GROUP_ID = -1L;

    public List<Node> getNodes() {
        return (List<Node>) super.getNodes();
    }
    
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Long getResourceGroupID() {
    		if(resourceGroupID == null || resourceGroupID.equals(DEFAULT_RESOURCE_GROUP_ID)) {
    			return null;
    		} else {
    			return resourceGroupID;
    		}
    }

    public void setResourceGroupID(Long resourceGroupID) {
    		this.resourceGroupID = (resourceGroupID == null) ? DEFAULT_RESOURCE_GROUP_ID : resourceGroupID;
    }

    public String getTaskDuration() {
        return taskDuration;
    }

    public void setTaskDuration(String taskDuration) {
        this.taskDuration = taskDuration;
    }
	
	public void read(Element nodeElement, JpdlXmlReader jpdlReader) {
		
		// The action, duration and taskDuration are read before super.read runs.
		action = jpdlReader.readSingleAction(nodeElement);
		
        setDuration(nodeElement.attributeValue("duration"));
        setTaskDuration(nodeElement.attributeValue("taskDuration"));
		
		super.read(nodeElement, jpdlReader);
	}
	
	/**
	 * Returns the first node in the supernode that has no arriving transitions
	 * or has an arriving transition from outside the supernode.
	 * Useful if we want to delegate execution to a particular subnode.
	 */
	public Node first() {
		
		// Also returns a node whose arriving transition comes from a top-level node. Returns null
		// when no child qualifies.
		Iterator<?> iterator = nodes.iterator();
		while(iterator.hasNext()) {
			Node node = (Node)iterator.next();

			if(node.getArrivingTransitions()==null || node.getArrivingTransitions().isEmpty())
				return node;
			
			// check for a transition arriving from outside the supernode
			Iterator<?> itr2 = node.getArrivingTransitions().iterator();
			while(itr2.hasNext()) {
				Transition transition = (Transition)itr2.next();
				SuperState superState = transition.getFrom().getSuperState();
				if(superState==null || !superState.equals(this))
					return node;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the last node in the supernode's node list.
	 * Useful if we want to finish execution at a particular subnode.
	 */
	public Node last() {
		// last in list should have only leaving transitions that are not back into the supernode
		return (Node)nodes.get(nodes.size()-1);
	}
	
	/**
	 * Exposes only the child transitions whose target is not inside this super state, so the super
	 * state appears as a single node to callers.
	 */
	@Override
	public List<?> getLeavingTransitions() {
		
		// A new list on every call, so changing it does not affect the child nodes.
		List list = new ArrayList<Transition>();
		
		Iterator<?> iterator = getNodes().iterator();
		while(iterator.hasNext()) {
			Node node = (Node)iterator.next();
			if(node.getLeavingTransitions()==null)
				continue;
			Iterator<?> iterator2 = node.getLeavingTransitions().iterator();
			while(iterator2.hasNext()) {
				org.jbpm.graph.def.Transition transition = (org.jbpm.graph.def.Transition)iterator2.next();
				Node target = transition.getTo();
				// must not return any transitions that target this node
				// must return the equivalent of the leaving transition in the
				// state this replaces
				if(!this.equals(target.getSuperState()))
					list.add(transition);
			}
		}
		
		return list;
	}

	/**
	 * Only transitions into the first node from nodes outside this super state. Transitions
	 * between children are excluded.
	 */
	@Override
	public Set<?> getArrivingTransitions() {
		
		// A new set on every call. It is empty when the first node has no arriving transitions.
		Set ret = new HashSet();
		
		Node first = first();
		if(first==null || first.getArrivingTransitions()==null)
			return ret;
		
		Iterator<?> iterator = first.getArrivingTransitions().iterator();
		while(iterator.hasNext()) {
			Transition transition = Transition.class.cast(iterator.next());
			Node from = transition.getFrom();
			if(!this.equals(from.getSuperState()))
				ret.add(transition);
		}
		
		return ret;
	}	
}
