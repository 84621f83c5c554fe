package com.sysavio.watchpoint.studio.debugger.core.graph;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.jbpm.JbpmException;
import org.jbpm.graph.def.Action;
import org.jbpm.graph.def.Event;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.SuperState;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.jpdl.el.impl.JbpmExpressionEvaluator;
import org.jbpm.jpdl.xml.JpdlXmlReader;

/**
 * Loop node: a super state whose child nodes are executed repeatedly
 * while the loop expression holds, tracked by an index variable.
 */
public class Loop2 extends SuperState {

	private static final long serialVersionUID = -2696666366298339153L;
	private String variable;
	private String index;
	private int initialValue;
	private String expression;
	
	public void read(Element nodeElement, JpdlXmlReader jpdlReader) {
		super.read(nodeElement, jpdlReader);
		variable = nodeElement.attributeValue("variable");
		index = nodeElement.attributeValue("index");
		// A missing index is only recorded as a reader error. Reading still goes on.
		if(index == null || index.isEmpty())
			jpdlReader.addError("Node "+name+" does not have an index variable");
		// Defaults to 0 when the attribute is absent. A non-numeric value throws
		// NumberFormatException instead of being recorded as a reader error.
		initialValue = Integer.valueOf(nodeElement.attributeValue("initialValue","0"));
		expression = nodeElement.attributeValue("expression");
		
		// Relies on super.read having filled nodes first.
		if(nodes==null || nodes.isEmpty())
			jpdlReader.addError("Node "+name+" does not have child nodes");
	}
	
	public Transition getDefaultLeavingTransition() {
		
		// Applies only when the enclosing super state is itself inside a Loop2 and has no leaving
		// transitions. A detached transition is then built that leaves that super state.
		if(superState != null && superState.getParent() instanceof Loop2) {
			List<?> leavingTransitions = superState.getLeavingTransitions();
			if(leavingTransitions==null || leavingTransitions.isEmpty())
				return createLeavingTransition();
		}

		// if the most upstream loop then use the parent class version of the method
		return super.getDefaultLeavingTransition();
	}
	
	/**
	 * Returns the first node in the loop that has no arriving transitions.
	 * Useful if we want to delegate execution to a particular loop sub node.
	 */
	public Node first() {
		
		// List order decides the result: the earliest node with no arriving transitions wins.
		Iterator<?> iterator = nodes.iterator();
		while(iterator.hasNext()) {
			Node node = (Node)iterator.next();
			// check first node with no arriving transitions
			if(node.getArrivingTransitions()==null || node.getArrivingTransitions().isEmpty())
				return node;
		}
		
		// Also thrown when every child has an arriving transition, not only when there are no
		// children.
		throw new JbpmException(name+" has no nodes to delegate execution");
	}
	
	/**
	 * Returns the last node in the loop that has no leaving transitions.
	 * Useful if we want to finish execution at a particular loop sub node.
	 */
	public Node last() {
		
		// List order decides the result: the earliest node with no leaving transitions wins.
		Iterator<?> iterator = nodes.iterator();
		while(iterator.hasNext()) {
			Node node = (Node)iterator.next();
			// check first node with no leaving transitions
			if(node.getLeavingTransitions()==null || node.getLeavingTransitions().isEmpty())
				return node;
		}
		
		throw new JbpmException(name+" has no nodes to finish execution");
	}
	
	/**
	 * Increments the value of the index variable by 1
	 */
	public void incrementIndex(ExecutionContext executionContext) {
		// The index variable must already hold an Integer, e.g. 2 becomes 3.
		Integer i = (Integer)executionContext.getVariable(index);
		executionContext.setVariable(index, i+1);
	}
	
	/**
	 * Evalutes the expression, returns FALSE if it does not evaluate to a boolean
	 */
	public boolean evaluateExpression(ExecutionContext executionContext) {
		// Any result whose string form is not "true" (any case) gives false.
		Object result = expression == null ? null : JbpmExpressionEvaluator.evaluate(expression, executionContext);
		return Boolean.parseBoolean(String.valueOf(result));
	}
	
	/**
	 * Gets the transition that arrives at the loop sub node 
	 * If it cannot be found then we create one that processes the supernodes resource-request
	 * action before delegating to the real transition (the transition doesn't exist because
	 * loop nodes are not defined in the dpd so, unlike nodes in the dpd, they won't have 
	 * transitions defined on them).
	 * This is used, for example, when we need to delegate execution to a particular node in
	 * a supernode.
	 * 
	 * It can be used for any loop node for which there's no arriving transition defined.
	 */
	protected Transition getArrivingTransition(Node node) {
		
		// An existing arriving transition is reused. When there are several, only the first in
		// iteration order is returned.
		if(node.getArrivingTransitions()!=null && !node.getArrivingTransitions().isEmpty())
			return (Transition)node.getArrivingTransitions().iterator().next();
		
		// a super state target delegates to its first sub node
		Node target = node;
		if(node instanceof SuperState2)
			target = SuperState2.class.cast(node).first();
		
		// Unlike a regular transition, take here only fires the transition event. It does not
		// enter the target node.
		Transition transition = new Transition() {
		    private static final long serialVersionUID = 1L;
		    public void take(ExecutionContext executionContext) {
		      this.fireEvent(Event.EVENTTYPE_TRANSITION, executionContext);
		    }
		};
		
		// should be a loop node
		transition.setTo(target);
		transition.setProcessDefinition(processDefinition);
		
		// The resource-request action is copied only when this loop is not directly inside a
		// SuperState2. The process definition must define an action with that name.
		if(!(this.getSuperState() instanceof SuperState2))
			addEvent(transition, "resource-request");
		
		return transition;
	}
	
	/**
	 * Creates an unconnected leaving transition from the loop node. 
	 * If the loop node is in a supernode then ensure we progress to the
	 * next node outside the loop
	 */
	protected Transition createLeavingTransition() {

		// take leaves the enclosing super state first, then fires the transition event.
		Transition transition = new Transition() {
			  private static final long serialVersionUID = 1L;
			  public void take(ExecutionContext executionContext) {

			    // get the parent node
			    superState.leave(executionContext);

			    // fire the event			    
		      fireEvent(Event.EVENTTYPE_TRANSITION, executionContext);
			  }
			};
		// we have a loop node
		transition.setFrom(this);
		// No target is set, so the transition stays unconnected.
		transition.setProcessDefinition(processDefinition);
		
		return transition;
	}
	
	protected void addEvent(Transition transition, String actionName) {

		// Each call adds a new event and a new Action sharing the named action's delegation. The
		// definition's own action is never attached to the transition.
		Event event = new Event(transition,Event.EVENTTYPE_TRANSITION);
		// creates a copy of the resource request action
		Action a = transition.getProcessDefinition().getAction(actionName);
		event.addAction(new Action(a.getActionDelegation()));
		transition.addEvent(event);

	}
	
	public String getIndex() {
		return index;
	}
	
	public int getInitialValue() {
		return initialValue;
	}
	
	public String getExpression() {
		return expression;
	}
}
