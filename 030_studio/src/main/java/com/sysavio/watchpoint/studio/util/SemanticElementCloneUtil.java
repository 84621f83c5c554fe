/*
 * Builds copies of process-designer model elements, so that a node and the elements it owns can be
 * duplicated. Each clone method asks the source's own factory for a fresh instance with the same
 * element id, then copies scalar attributes across and clones owned children such as actions,
 * timers, events, tasks and nested nodes. The shared copy helpers each fill in one layer of
 * fields: name, node contents, timers, async flag, task-node data and delegation data.
 * cloneSemanticElement dispatches on the runtime type and feeds back into the group and loop
 * clones for their child elements, which gives recursive copies. Some node, transition and
 * variable types are copied by their own model methods instead of by this class.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.ui.model.AssignNode;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.MailNode;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.model.WPEndState;
import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.Map;

import org.jbpm.gd.common.model.AbstractNamedElement;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.AbstractAsyncableTimerNode;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.AbstractTimerNode;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.CancelTimer;
import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.CreateTimer;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Delegation;
import org.jbpm.gd.jpdl.model.Description;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.ExceptionHandler;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.Handler;
import org.jbpm.gd.jpdl.model.Join;
import org.jbpm.gd.jpdl.model.Node;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.ProcessState;
import org.jbpm.gd.jpdl.model.Script;
import org.jbpm.gd.jpdl.model.SubProcess;
import org.jbpm.gd.jpdl.model.Subject;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Text;
import org.jbpm.gd.jpdl.model.Timer;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * This class provides methods to clone SemanticElements.
 */
public final class SemanticElementCloneUtil {
	
	/**
	 * General purpose method to clone any SemanticElement.
	 * 
	 * This class doesn't handle all types of semantic elements. PLEASE ADD SUPPORT FOR OTHER SEMANTIC ELEMENTS AS NEEDED!
	 * 
	 * @return a clone of the element, or null if the element type is not supported.
	 */
	public static SemanticElement cloneSemanticElement(SemanticElement element) {
		// Branches are tested in order and the first matching type wins. Node is checked last, so
		// any type caught by an earlier branch never reaches the generic cloneNode path.
		if(element instanceof AutomaticTaskNode) {
			AutomaticTaskNode atn = (AutomaticTaskNode)element;
			return atn.cloneAutomaticTaskNode();
		} else if(element instanceof NodeDefinition) {
			NodeDefinition nd = (NodeDefinition)element;
			// Only the MessageNode and SuperState kinds are copied, and both use the node's own
			// clone method. Any other NodeDefinition kind drops out of the if-chain and reaches
			// the final null return.
			if(nd.getNodeType().equals(NodeDefinitionType.MessageNode)) {
				return nd.cloneNodeDefinition();
			} else if(nd.getNodeType().equals(NodeDefinitionType.SuperState)) {
				return nd.cloneNodeDefinition();
			}
		} else if(element instanceof Fork) {
			Fork fork = (Fork)element;
			return cloneFork(fork);
		} else if (element instanceof Join) {
			Join join = (Join)element;
			return cloneJoin(join);
		} else if (element instanceof Decision) {
			Decision decision = (Decision)element;
			return cloneDecision(decision);
		} else if (element instanceof ManualTaskNode) {			
			ManualTaskNode manualTaskNode = (ManualTaskNode)element;
			return manualTaskNode.cloneManualTaskNode();
		} else if (element instanceof WPEndState) {
			WPEndState endState = (WPEndState)element;
			return cloneWPEndState(endState);
		} else if (element instanceof MailNode) {
			MailNode mailNode = (MailNode)element;
			return cloneMailNode(mailNode);
		} else if(element instanceof ProcessState) {
			ProcessState processState = (ProcessState)element;
			return cloneProcessState(processState);
		} else if(element instanceof LoopNode) {
			LoopNode loopNode = (LoopNode)element;
			return cloneLoopNode(loopNode);
		} else if(element instanceof AssignNode){
			AssignNode assignNode = (AssignNode)element;
			return cloneAssignNode(assignNode);
		} else if(element instanceof Node) {
			// This catch-all covers any remaining jPDL Node subtype and copies its named, async,
			// node and timer layers plus its action.
			return cloneNode((Node)element);
		}
		
		// Reached for null input, for unsupported element types, and for NodeDefinition kinds
		// outside the two handled above.
		return null;
	}
	
	
	/**
	 * Helper method that clones the attributes and elements for an AbstractTaskNode.
	 * 
	 */
	private static void copyAbstractTaskNode(AbstractTaskNode source, AbstractTaskNode copy) {
		// Optional child elements are cloned only when present, so absent ones stay unset on the
		// copy instead of being explicitly set to null.
		if(source.getAction() != null) {
			copy.setAction(cloneAction(source.getAction()));
		}
		
		if(source.getCancelTimer() != null) {
			copy.setCancelTimer(cloneCancelTimer(source.getCancelTimer()));
		}
		
		if(source.getCreateTimer() != null) {
			copy.setCreateTimer(cloneCreateTimer(source.getCreateTimer()));
		}
		
		if(source.getScript() != null) {
			copy.setScript(cloneScript(source.getScript()));
		}
		
		// Plain values are assigned directly. The resource group goes through cloneResourceGroup,
		// which returns null for a null source, so no guard is needed there.
		copy.setAsync(source.getAsync());
		copy.setCreateTasks(source.getCreateTasks());
		copy.setDueDate(source.getDueDate());
		copy.setEndTasks(source.getEndTasks());
		copy.setResourceGroup(cloneResourceGroup(source.getResourceGroup()));
		copy.setSignal(source.getSignal());
		
		// Tasks are appended in source order through addTask. If the copy already holds tasks,
		// these are added after them.
		for(Object task: source.getTasks()) {
			copy.addTask(cloneTask((Task)task));
		}
	}
	
	/**
	 * Helper method that clones the attributes and elements for a Delegation.
	 * 
	 */
	private static void copyDelegation(Delegation source, Delegation copy) {
		// The class name and config values are shared as they are. The nested generic elements are
		// deep-copied, and cloneGenericElement recurses into their own children.
		copy.setClassName(source.getClassName());
		copy.setConfigInfo(source.getConfigInfo());
		copy.setConfigType(source.getConfigType());
		
		// Each entry must be a GenericElement, because the raw list is cast per element.
		for(Object genericElement: source.getGenericElements()) {
			copy.addGenericElement(cloneGenericElement((GenericElement)genericElement));
		}
	}
	
	/**
	 * Helper method that clones the attributes and elements for an AbstractTimerNode.
	 * 
	 */
	private static void copyAbstractTimerNode(AbstractTimerNode source, AbstractTimerNode copy) {
		// Each timer is deep-copied, including its action and script, and appended in source
		// order.
		for(Object timer: source.getTimers()) {
			copy.addTimer(cloneTimer((Timer)timer));
		}
	}
	
	/**
	 * Helper method that clones the attributes and elements for an AbstractAsyncableTimerNode.
	 * 
	 */
	private static void copyAbstractAsyncableTimerNode(AbstractAsyncableTimerNode source, AbstractAsyncableTimerNode copy) {
		copy.setAsync(source.getAsync());
	}
	
	/**
	 * Helper method that clones the attributes and elements for an AbstractNamedElement.
	 * 
	 */
	private static void copyAbstractNamedElement(AbstractNamedElement source, AbstractNamedElement copy) {
		copy.setName(source.getName());
	}
	
	/**
	 * Helper method that clones the attributes and elements for an AbstractNode.
	 * 
	 */
	private static void copyAbstractNode(AbstractNode source, AbstractNode copy) {
		// Events, exception handlers and transitions are all deep-copied. Every transition must be
		// a WPTransition, because the cast throws ClassCastException for any other transition
		// type.
		for(Object event: source.getEvents()) {
			copy.addEvent(cloneEvent((Event)event));
		}
		
		for(Object exceptionHandler: source.getExceptionHandlers()) {
			copy.addExceptionHandler(cloneExceptionHandler((ExceptionHandler)exceptionHandler));
		}
		
		// Transitions are copied by WPTransition's own cloneTransition rather than by
		// cloneWPTransition in this class.
		for(Object transition: source.getTransitions()) {
			copy.addTransition(((WPTransition)transition).cloneTransition());
		}
		
		// A null description stays null, because cloneDescription returns null for null input.
		copy.setDescription(cloneDescription(source.getDescription()));
	}
	
	/**
	 * Create a clone of a LoopNode.
	 */
	public static LoopNode cloneLoopNode(LoopNode source) {
		LoopNode clone = null;
		if(source != null) {
			// Creating the copy by the source's element id through its factory gives an instance
			// of the same registered element kind, with no field values yet.
			clone = (LoopNode)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			
			clone.setExpression(source.getExpression());
			clone.setIndex(source.getIndex());
			clone.setInitialValue(source.getInitialValue());
			clone.setListName(source.getListName());
			clone.setLoopType(source.getLoopType());
			
			// Each child goes back through cloneSemanticElement, so loops and groups nested inside
			// this loop are copied recursively to any depth.
			for(NodeElement element: source.getNodeElements()) {
				clone.addNodeElement((NodeElement)cloneSemanticElement(element));
			}
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a ProcessState.
	 */
	public static ProcessState cloneProcessState(ProcessState source) {
		ProcessState clone = null;
		if(source != null) {
			clone = (ProcessState)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			// The helpers are independent field layers, so their relative order does not matter
			// here; each one writes different properties.
			copyAbstractAsyncableTimerNode(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			
			// The subprocess reference is deep-copied, keeping its name and version. A null
			// subprocess stays null.
			clone.setSubProcess(cloneSubProcess(source.getSubProcess()));
			
			// Process-state variables are copied with WPVariable's own cloneVariable, so each
			// entry must be a WPVariable.
			for(Object variable: source.getVariables()) {
				clone.addVariable(((WPVariable)variable).cloneVariable());
			}
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a SubProcess
	 */
	public static SubProcess cloneSubProcess(SubProcess source) {
		SubProcess clone = null;
		if(source != null) {
			clone = (SubProcess)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			
			clone.setVersion(source.getVersion());
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a MailNode.
	 */
	public static MailNode cloneMailNode(MailNode source) {
		MailNode clone = null;
		if(source != null) {
			clone = (MailNode)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractAsyncableTimerNode(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			
			clone.setActors(source.getActors());
			clone.setAttachment(source.getAttachment());
			// The subject and text are child elements and get deep-copied. Actors, attachment,
			// template and recipient are plain values and are assigned directly.
			clone.setSubject(cloneSubject(source.getSubject()));
			clone.setTemplate(source.getTemplate());
			clone.setText(cloneText(source.getText()));
			clone.setTo(source.getTo());
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a Subject.
	 */
	public static Subject cloneSubject(Subject source) {
		Subject clone = null;
		if(source != null) {
			clone = (Subject)source.getFactory().createById(source.getElementId());
			
			clone.setSubject(source.getSubject());
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a Text.
	 */
	public static Text cloneText(Text source) {
		Text clone = null;
		if(source != null) {
			clone = (Text)source.getFactory().createById(source.getElementId());
			
			clone.setText(source.getText());
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a Fork, covering its named, node and timer layers, its async flag and
	 * each of its scripts. Returns null for a null source.
	 */
	public static Fork cloneFork(Fork source) {
		Fork clone = null;
		if(source != null) {
			clone = (Fork)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			
			clone.setAsync(source.getAsync());
			for(Object script: source.getScripts()) {
				clone.addScript(cloneScript((Script)script));
			}
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a plain jPDL node, with its action.
	 */
	public static Node cloneNode(Node source) {
		// Unlike the other clone methods, this one has no null guard, so the source must be
		// non-null or getFactory throws NullPointerException. It is only reached from
		// cloneSemanticElement after a successful instanceof check.
		Node clone = (Node)source.getFactory().createById(source.getElementId());
		copyAbstractNamedElement(source, clone);
		copyAbstractAsyncableTimerNode(source, clone);
		copyAbstractNode(source, clone);
		copyAbstractTimerNode(source, clone);
		// No guard is needed here, because cloneAction returns null when the node has no action.
		clone.setAction(cloneAction(source.getAction()));
		return clone;
	}
	
	/**
	 * Create a clone of a Join.
	 */
	public static Join cloneJoin(Join source) {
		Join clone = null;
		if(source != null) {
			clone = (Join)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			
			clone.setAsync(source.getAsync());
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a Decision. The decision expression is copied as a value, and the handler
	 * is deep-copied with its delegation data. Returns null for a null source.
	 */
	public static Decision cloneDecision(Decision source) {
		Decision clone = null;
		if(source != null) {
			clone = (Decision)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			
			clone.setAsync(source.getAsync());
			clone.setExpression(source.getExpression());
			// A null handler stays null on the copy.
			clone.setHandler(cloneHandler(source.getHandler()));
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a NodeGroup.
	 */
	public static NodeGroup cloneNodeGroup(NodeGroup source) {
		NodeGroup clone = null;
		if(source != null) {
			clone = (NodeGroup)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			
			clone.setAsync(source.getAsync());
			clone.setDueDate(source.getDueDate());
			// The resource group is cloned here, as in copyAbstractTaskNode and
			// cloneNodeDefinition.
			clone.setResourceGroup(cloneResourceGroup(source.getResourceGroup()));
			// Child node elements are cloned through the dispatcher, so a group containing groups
			// or loops is copied all the way down.
			for(NodeElement element: source.getNodeElements()) {
				clone.addNodeElement((NodeElement) cloneSemanticElement(element));
			}
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a ManualTaskNode.
	 */
	public static ManualTaskNode cloneManualTaskNode(ManualTaskNode source) {
		ManualTaskNode clone = null;
		if(source != null) {
			clone = (ManualTaskNode)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			copyAbstractTaskNode(source, clone);
		}
		
		return clone;
	}
	
	
	/**
	 * Create a clone of an AutomaticTaskNode.
	 */
	public static AutomaticTaskNode cloneAutomaticTaskNode(AutomaticTaskNode source) {
		AutomaticTaskNode clone = null;
		if(source != null) {
			clone = (AutomaticTaskNode)source.getFactory().createById(source.getElementId());

			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			copyAbstractTaskNode(source, clone);
			
			// Rollback variables are added straight to the list returned by the clone's getter,
			// not through a setter. The null and empty checks skip the loop when there is nothing
			// to copy.
			if(source.getRollbackVariables() != null && !source.getRollbackVariables().isEmpty()) {
				for(Object variable : source.getRollbackVariables()) {
					clone.getRollbackVariables().add(((WPVariable)variable).cloneVariable());
				}
			}
			
			// The uid is copied only when it is non-null and non-empty; otherwise the clone keeps
			// whatever uid its factory gave it. For example, a source uid of "" leaves the clone's
			// uid untouched.
			if(source.getUid() != null && !source.getUid().isEmpty()) {
				clone.setUid(source.getUid());
			}
			
			// Composite keys are replayed one entry at a time through setCompositeKey, so the
			// clone gets the same key/value pairs without sharing the source's map.
			for(Map.Entry<String,String> entry : source.getCompositeKeys().entrySet()) {
				clone.setCompositeKey(entry.getKey(), entry.getValue());
			}
			
			for(Object variable : source.getVariables()) {
				clone.addVariable(((WPVariable)variable).cloneVariable());
			}
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a NodeDefinition.
	 */
	public static NodeDefinition cloneNodeDefinition(NodeDefinition source) {
		NodeDefinition clone = null;
		if(source != null) {
			clone = (NodeDefinition)source.getFactory().createById(source.getElementId());

			// Only the node layer is copied by a helper. The name is set directly below instead of
			// through copyAbstractNamedElement.
			copyAbstractNode(source, clone);
			
			clone.setDefinitionName(source.getDefinitionName());
			clone.setDueDate(source.getDueDate());
			clone.setId(source.getId());
			clone.setIncoming(source.isIncoming());
			clone.setName(source.getName());
			
			// These two checks are independent. A wrapped AutomaticTaskNode or NodeGroup is cloned
			// by its own method, and any other wrapped node type is not copied, leaving the
			// clone's node unset.
			if(source.getNode() instanceof AutomaticTaskNode) {
				AutomaticTaskNode atn = (AutomaticTaskNode)source.getNode();
				clone.setNode(atn.cloneAutomaticTaskNode());
			}
			if(source.getNode() instanceof NodeGroup) {
				NodeGroup ng = (NodeGroup)source.getNode();
				clone.setNode(ng.cloneNodeGroup());
			}
			
			clone.setNodeType(source.getNodeType());
			
			// The guard means a null resource group leaves the clone's value as the factory
			// created it, instead of explicitly setting it to null.
			if(source.getResourceGroup() != null) clone.setResourceGroup(cloneResourceGroup(source.getResourceGroup()));
			
			clone.setResourceType(source.getResourceType());
			clone.setUid(source.getUid());
			
			if(source.getRollbackVariables() != null && !source.getRollbackVariables().isEmpty()) {
				for(Object variable : source.getRollbackVariables()) {
					clone.getRollbackVariables().add(((WPVariable)variable).cloneVariable());
				}
			}
			
			for(Map.Entry<String,String> entry : source.getCompositeKeys().entrySet()) { 
				clone.setCompositeKey(entry.getKey(), entry.getValue());
			}
			
			// Constants are replayed by name through setConstantValue. Each entry must be a
			// NameValuePair.
			for(Object nameValuePair : source.getConstants()) {
				NameValuePair constant = (NameValuePair)nameValuePair;
				clone.setConstantValue(constant.getName(), constant.getValue());
			}
			
			for(Object variable : source.getVariables()) {
				clone.addVariable(((WPVariable)variable).cloneVariable());
			}
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a WPTransition.
	 */
	public static WPTransition cloneWPTransition(WPTransition source) {
		WPTransition clone = null;
		if(source != null) {
			// The condition is cloned only when present. The description is cloned
			// unconditionally, because cloneDescription already handles null.
			clone = (WPTransition)source.getFactory().createById(source.getElementId());

			if(source.getCondition() != null) {
				clone.setCondition(cloneCondition(source.getCondition()));
			}
			clone.setDescription(cloneDescription(source.getDescription()));
			clone.setName(source.getName());
			// The source and target are set from the original's values rather than cloned, so the
			// copy points at whatever the original transition referenced.
			clone.setSource(source.getSource());
			clone.setTo(source.getTo());
			clone.setType(source.getType());
			
			// Only entries that are Action instances are copied; other action-element kinds in the
			// list are not carried over to the clone.
			for(Object actionElement : source.getActionElements()) {
				if(actionElement instanceof Action) {
					clone.addActionElement(cloneAction((Action)actionElement));
				}
			}
			
			for(Object exceptionHandler : source.getExceptionHandlers()) {
				clone.addExceptionHandler(cloneExceptionHandler((ExceptionHandler)exceptionHandler));
			}
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a ResourceGroup.
	 */
	public static ResourceGroup cloneResourceGroup(ResourceGroup source) {
		ResourceGroup clone = null;
		if(source != null) {
			clone = (ResourceGroup)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of an Action. It copies the delegation data first, then the
	 * event-propagation flag, async flag, expression, name and reference name. Returns null for a
	 * null source.
	 */
	public static Action cloneAction(Action source) {
		Action clone = null;
		if(source != null) {
			clone = (Action)source.getFactory().createById(source.getElementId());
			
			copyDelegation(source, clone);

			clone.setAcceptPropagatedEvents(source.getAcceptPropagatedEvents());
			clone.setAsync(source.getAsync());
			clone.setExpression(source.getExpression());
			clone.setName(source.getName());
			clone.setRefName(source.getRefName());
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a CancelTimer, which carries only a name. Returns null for a null source.
	 */
	public static CancelTimer cloneCancelTimer(CancelTimer source) {
		CancelTimer clone = null;
		if(source != null) {
			clone = (CancelTimer)source.getFactory().createById(source.getElementId());
			clone.setName(source.getName());
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of a CreateTimer.
	 */
	public static CreateTimer cloneCreateTimer(CreateTimer source) {
		CreateTimer clone = null;
		if(source != null) {
			// The cast relies on cloneTimer creating the copy by the source's element id, which
			// gives the same registered kind as the CreateTimer passed in.
			clone = (CreateTimer) cloneTimer(source);
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a Script, copying its propagation flag, name and script body. Returns
	 * null for a null source.
	 */
	public static Script cloneScript(Script source) {
		Script clone = null;
		if(source != null) {
			clone = (Script)source.getFactory().createById(source.getElementId());
			
			clone.setAcceptPropagatedEvents(source.getAcceptPropagatedEvents());
			clone.setName(source.getName());
			clone.setScript(source.getScript());
		}
		
		return clone;
	}
	
	public static Description cloneDescription(Description source) {
		Description clone = null;
		if(source != null) {
			// Unlike the other clones, this one creates the copy from a fixed registered element
			// id instead of the source's own id.
			clone = (Description)source.getFactory().createById("org.jbpm.gd.jpdl.description");
			clone.setDescription(source.getDescription());
		}
		
		return clone;
	}
	
	/**
	 * Creates a deep copy of a GenericElement tree. The name and value are copied, and each child
	 * is cloned by recursing into this method, so the copy has the same nesting depth as the
	 * source.
	 */
	public static GenericElement cloneGenericElement(GenericElement source) {
		GenericElement clone = null;
		if(source != null) {
			clone = (GenericElement)source.getFactory().createById(source.getElementId());
			clone.setName(source.getName());
			clone.setValue(source.getValue());
			for(Object genericElement: source.getGenericElements()) {
				clone.addGenericElement(cloneGenericElement((GenericElement)genericElement));
			}
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a Timer. The action and script are cloned only when present, while the
	 * due date, repeat and transition values are copied directly. cloneCreateTimer also relies on
	 * this method.
	 */
	public static Timer cloneTimer(Timer source) {
		Timer clone = null;
		if(source != null) {
			clone = (Timer)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			
			if(source.getAction() != null) {
				clone.setAction(cloneAction(source.getAction()));
			}
			
			if(source.getScript() != null) {
				clone.setScript(cloneScript(source.getScript()));
			}
			
			clone.setDueDate(source.getDueDate());
			clone.setRepeat(source.getRepeat());
			// The transition is copied as a plain value and is not resolved or cloned.
			clone.setTransition(source.getTransition());
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of an ExceptionHandler, copying its exception class and each Action among
	 * its action elements. Entries of any other kind are skipped.
	 */
	public static ExceptionHandler cloneExceptionHandler(ExceptionHandler source) {
		ExceptionHandler clone = null;
		if(source != null) {
			clone = (ExceptionHandler)source.getFactory().createById(source.getElementId());
			
			clone.setExceptionClass(source.getExceptionClass());
			
			for(Object actionElement : source.getActionElements()) {
				if(actionElement instanceof Action) {
					clone.addActionElement(cloneAction((Action)actionElement));
				}
			}
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a Condition by copying its expression and script values. Returns null for
	 * a null source.
	 */
	public static Condition cloneCondition(Condition source) {
		Condition clone = null;
		if(source != null) {
			clone = (Condition)source.getFactory().createById(source.getElementId());
			
			clone.setExpression(source.getExpression());
			clone.setScript(source.getScript());
		}
		
		return clone;
	}
	
	/**
	 * Creates a deep copy of a Task: its scalar settings, its optional controller, its
	 * description, its properties and its timers. Returns null for a null source.
	 */
	public static Task cloneTask(Task source) {
		Task clone = null;
		if(source != null) {
			clone = (Task)source.getFactory().createById(source.getElementId());
			
			clone.setAssignment(source.getAssignment());
			clone.setBlocking(source.getBlocking());
			if(source.getController() != null) {
				clone.setController(cloneController(source.getController()));
			}
			
			clone.setDescription(cloneDescription(source.getDescription()));
			clone.setDueDate(source.getDueDate());
			clone.setName(source.getName());
			clone.setNotify(source.getNotify());
			clone.setPriority(source.getPriority());
			clone.setReminder(source.getReminder());
			clone.setSignalling(source.getSignalling());
			clone.setSwimlane(source.getSwimlane());
			
			// Properties come back from a raw map, so each entry is cast and assumed to hold
			// String keys and String values. They are then replayed onto the copy one entry at a
			// time.
			for(Object entry: source.getProperties().entrySet()) {
				Map.Entry<String, String> mapEntry = (Map.Entry<String, String>)entry;
				clone.setProperty(mapEntry.getKey(), mapEntry.getValue());
			}
			
			// Task timers are deep-copied through cloneTimer, the same method used for node-level
			// timers.
			for(Object timer: source.getTimers()) {
				clone.addTimer(cloneTimer((Timer)timer));
			}
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a Controller. It copies the delegation data and each variable through
	 * WPVariable.cloneVariable. Returns null for a null source.
	 */
	public static Controller cloneController(Controller source) {
		Controller clone = null;
		if(source != null) {
			clone = (Controller)source.getFactory().createById(source.getElementId());
			
			copyDelegation(source, clone);
			
			for(Object variable: source.getVariables()) {
				clone.addVariable(((WPVariable)variable).cloneVariable());
			}
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of an Event. It keeps the event type and deep-copies only the entries that
	 * are Action instances.
	 */
	public static Event cloneEvent(Event source) {
		Event clone = null;
		if(source != null) {
			clone = (Event)source.getFactory().createById(source.getElementId());
			
			clone.setType(source.getType());
			
			for(Object actionElement : source.getActionElements()) {
				if(actionElement instanceof Action) {
					clone.addActionElement(cloneAction((Action)actionElement));
				}
			}
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a Handler, which carries only delegation data: class name, config values
	 * and generic elements.
	 */
	public static Handler cloneHandler(Handler source) {
		Handler clone = null;
		if(source != null) {
			clone = (Handler)source.getFactory().createById(source.getElementId());
			
			copyDelegation(source, clone);
		}
		
		return clone;
	}
	
	/**
	 * Creates a clone of a WPEndState, copying only its name and node layers. It has no timer or
	 * task data. Returns null for a null source.
	 */
	public static WPEndState cloneWPEndState(WPEndState source) {
		WPEndState clone = null;
		
		if(source != null) {
			clone = (WPEndState)source.getFactory().createById(source.getElementId());
			
			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
		}
		
		return clone;
	}
	
	/**
	 * Create a clone of an AssignNode.
	 */
	private static SemanticElement cloneAssignNode(AssignNode source) {
		AssignNode clone = null;
		if(source != null) {
			clone = (AssignNode)source.getFactory().createById(source.getElementId());

			copyAbstractNamedElement(source, clone);
			copyAbstractNode(source, clone);
			copyAbstractTimerNode(source, clone);
			// AssignNode gets the same four copy layers as ManualTaskNode, including the task-node
			// data such as actions, timers, resource group and tasks.
			copyAbstractTaskNode(source, clone);
		}
		
		return clone;
	}
}
