package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.impl.template.ActionInserter;
import com.sysavio.watchpoint.studio.external.wpexport.impl.template.ExpressionsFixer;
import com.sysavio.watchpoint.studio.external.wpexport.impl.template.UniqueNodeNameGenerator;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.ProcessDefinition;
import org.jbpm.gd.jpdl.model.SuperState;
import org.jbpm.gd.jpdl.model.Transition;

public abstract class WorkflowTemplateExporter implements	IWatchPointDTOExporter<WorkflowTemplateDTO> {

	private static final String PARENT = ".."; //$NON-NLS-1$
	
	private static final Lock MODEL_LOCK = new ReentrantLock();

	/**
	 * Implements the post processing on the template model.
	 * 
	 * @param template
	 */
	protected void postProcess(WorkflowTemplate template) {

		// The expressions are converted first.
		
		// all the DecisionExpressions need to be stored in the format based on
		// the execution engine's fomat
		// trimming out semantic extraneous spaces and changing RevXXXX
		// pointer names
		convertExpression(template);
		
		// Display names need to be unique AND NotNull for SuperState node
		// (subprocess).
		checkAndFixSuperStateNodeNames(template);

		// These steps run after the expression and name fixes; node definitions are unwrapped
		// before the loop type is cleared.
		ActionInserter.addActions(template);
		removeNodeDefinitions(template);
		removeLoopNodeType(template);
	}

	protected Map<String, Object> createWorkflowTemplate(String stream)
			throws ExportFailureException {
		// Building semantic elements is serialized across all exporter instances through this
		// single static lock; the lock is released in finally even when parsing fails.
		MODEL_LOCK.lock();

		try {
			return SemanticElementUtil.createSemanticElement( stream, "org.jbpm.gd.jpdl.processDefinition" );
		} catch (Exception ex) {
			String msg = "Failed to construct Semantic Element: WorkflowTemplate from the XML String."; //$NON-NLS-1$
			throw new ExportFailureException(msg, ex);
		} finally {
			MODEL_LOCK.unlock();
		}
	}

	private void convertExpression(NodeElementContainer parent){
		ExpressionsFixer.fixExpressions(parent);
	}
	
	private void checkAndFixSuperStateNodeNames(WorkflowTemplate template) {
		UniqueNodeNameGenerator nameHelper = new UniqueNodeNameGenerator(true);
		nameHelper.setRootContainer(template);
		nameHelper.fixSuperStateNodeNames();
	}

	/**
	 * This method checks for node definitions with the exception of loopnode
	 * definition and replaces then with the actual node.
	 * 
	 * @param parent
	 */
	private void removeNodeDefinitions( final NodeElementContainer parent) {
		final List<NodeElement> orderedNodes = new ArrayList<NodeElement>();
		boolean requiresReordering = false;

		// guard against null nodeElements
		final NodeElement[] childNodes = parent.getNodeElements();
		if (childNodes == null) {
			return;
		}

		for (final NodeElement node : childNodes) {

			if (node instanceof NodeDefinition) {

				final NodeDefinition nodeDefinition = (NodeDefinition) node;

				// Remove possible 'null' process definition variables from the
				// node definition and the corresponding
				// node variable
				removeUnmappedNodeDefinitionVariables(nodeDefinition);

				orderedNodes.add(nodeDefinition.getNode());
				requiresReordering = true;
				switch (nodeDefinition.getNodeType()) {
				case MessageNode:
					fixSingleNodeNodeDefinition(parent, nodeDefinition);
					break;
				case SuperState:
					fixSuperStateNodeDefinition(parent, nodeDefinition);
					break;
				default:
					break;
				}
			} else if (node instanceof LoopNode) {
				// Loop nodes are flattened recursively but kept in place themselves.
				removeNodeDefinitions((NodeElementContainer) node);
				orderedNodes.add(node);
			} else {
				orderedNodes.add(node);
			}
		}

		// Every child is removed and re-added in the collected order so that each node definition
		// is replaced by its contained node at the same position. Containers without node
		// definitions are left untouched.
		if (requiresReordering) {
			// remove all the nodes
			for (final NodeElement node : parent.getNodeElements()) {
				parent.removeNodeElement(node);
			}

			// add the nodes in the correct order
			for (final NodeElement node : orderedNodes) {
				parent.addNodeElement(node);
			}
		}

	}

	private void removeLoopNodeType(final NodeElementContainer parent) {

		// guard against null nodeElements
		final NodeElement[] childNodes = parent.getNodeElements();
		if (childNodes == null) {
			return;
		}

		for (final NodeElement node : childNodes) {

			if (node instanceof LoopNode) {
				((LoopNode) node).setLoopType(null);
			} else if (node instanceof NodeGroup) {
				// Node groups are searched recursively so nested loop nodes also lose their loop
				// type.
				removeLoopNodeType((NodeGroup) node);
			}

		}

	}

	private void removeUnmappedNodeDefinitionVariables(
			final NodeDefinition nodeDefinition) {
		final List<WPVariable> nodeDefinitionVariables = new ArrayList<WPVariable>();
		// Iteration runs over a copy because the removals below change the definition's variable
		// list.
		if (null != nodeDefinition.getVariables()) {
			nodeDefinitionVariables.addAll(nodeDefinition.getVariables());
		}

		for (final WPVariable variable : nodeDefinitionVariables) {
			// Null entries and variables whose name is null or blank count as unmapped and are
			// removed from the node.
			final String processVariableName = (variable == null) ? null
					: variable.getName();
			if (processVariableName == null
					|| processVariableName.trim().length() == 0) {
				removeUnmappedNodeDefinitionVariable(nodeDefinition, variable);
			}
		}
	}

	private void removeUnmappedNodeDefinitionVariable(
			final NodeDefinition nodeDefinition, final WPVariable variable) {

		// A null entry maps nothing: it is only dropped from the definition's own list.
		if (variable == null) {
			nodeDefinition.getVariables().remove(null);
			return;
		}

		final NodeDefinitionType type = nodeDefinition.getNodeType();

		if (type == NodeDefinitionType.MessageNode) {
			final AutomaticTaskNode node = (AutomaticTaskNode) nodeDefinition
					.getNode();
			node.removeVariable(variable.getMappedName());
		} else if (type == NodeDefinitionType.SuperState) {
			// the variable will also be removed fram
			// the sub nodeDefinitions, so get the name now
			// before it gets removed
			final String superStateVariableName = variable.getMappedName();
			nodeDefinition.removeVariable(superStateVariableName);

			// Remove the variable name for nested definitions
			final NodeElement[] nodeElements = nodeDefinition
					.getNodeElements();
			if (nodeElements == null) {
				return;
			}

			for (final NodeElement nodeElement : nodeElements) {

				if (nodeElement instanceof NodeDefinition) {
					final NodeDefinition innerNodeDefinition = (NodeDefinition) nodeElement;
					final List<WPVariable> innerVariables = innerNodeDefinition
							.getVariables();

					if (null != innerVariables) {
						final AutomaticTaskNode node = (AutomaticTaskNode) innerNodeDefinition
								.getNode();

						for (final WPVariable innerVariable : innerVariables) {
							// Nested variables whose process variable name equals the superstate's
							// mapped name are removed from the nested automatic task node by their
							// own mapped name.
							if (superStateVariableName.equals(innerVariable
									.getName())) {
								node.removeVariable(innerVariable
										.getMappedName());
							}
						}
					}
				}
			}
		}
	}

	private void fixSingleNodeNodeDefinition(
			final NodeElementContainer parent,
			final NodeDefinition childNodeDefinition) {

		// get the contained Node
		final AbstractNode containedNode = childNodeDefinition.getNode();

		// Transfer the parents transitions to the child
		final Transition[] transitions = childNodeDefinition.getTransitions();
		// Transitions are moved from the definition onto the contained node so they survive when
		// the definition is replaced by that node. With a null contained node the transitions are
		// detached and lost.
		for (final Transition transition : transitions) {
			childNodeDefinition.removeTransition(transition);
			transition.setSource(containedNode);
			if (null != containedNode) {
				containedNode.addTransition(transition);
			}
		}
	}

	private void fixSuperStateNodeDefinition(final NodeElementContainer parent,
			final NodeDefinition childNodeDefinition) {

		// get the contained SuperState
		final SuperState superState = (SuperState) childNodeDefinition
				.getNode();

		// Need to remove the SuperStates local variables (from the
		// SuperState nodeDefinition).
		// These variables have been represented as jPDL variables.
		// Define a list that contains the SuperState node definition's
		// Variables.
		// This will be used later to transform any expressions based on the
		// SuperStates variables
		removeNodeDefinitionVariables(childNodeDefinition,
				childNodeDefinition.getVariables());

		// handle the inner nodes
		removeNodeDefinitions(superState);

		// locate the entry node
		final NodeElement entryNode = getSuperStateEntryNode(superState);
		// Incoming transitions now target a path into the superstate, for example a transition to
		// "Sub" becomes "Sub/Start". A superstate whose nodes all have incoming transitions (a loop
		// back to its first step) is entered at its first node.
		final String transitionPathToAppend = "/" + entryNode.getName(); //$NON-NLS-1$

		// Transfer the parents transitions to the SuperState Entry node
		final Set<Transition> inTransitions = getIncomingTransitions(parent,
				childNodeDefinition);
		// The incoming transitions must be collected before any retargeting, since the match is on
		// the plain node definition name.
		for (final Transition transition : inTransitions) {
			transition.setTo(transition.getTo() + transitionPathToAppend);
		}

		// locate and remove the exit node
		final EndState exitNode = getSuperStateExitNode(superState);

		final Set<Transition> exitTransitions = getTransitionsToNode(superState,
				exitNode);

		// With an exit transition on the node definition, every transition that led to the inner
		// end state is redirected out of the superstate to that target, and the exit transition's
		// actions are copied onto it.
		if (childNodeDefinition.getTransitions().length > 0) {
			// get the node definition exit transition
			final WPTransition nodeDefExitTransition = (WPTransition) childNodeDefinition
					.getTransitions()[0];
			childNodeDefinition.removeTransition(nodeDefExitTransition);

			for (org.jbpm.gd.jpdl.model.Transition trans : exitTransitions) {
				final WPTransition transition = (WPTransition) trans;

				// get the output variable mapping and add as a list of Input
				// Actions to child transition
				String prefix = ""; //$NON-NLS-1$
				// Outside the process root the target is written as "../Target"; at the root it is
				// "/Target".
				if (!(parent instanceof ProcessDefinition)) {
					prefix = PARENT; // alt format for being in a loop
				}
				transition.setTo(prefix
						+ '/' + nodeDefExitTransition.getTo());

				for (final ActionElement action : nodeDefExitTransition
						.getActionElements()) {
					if (action instanceof Action) {
						final Action newAction = cloneAction((Action) action,
								trans.getFactory());
						// The action is skipped when the transition already holds one with the
						// same reference name, so repeated exits do not stack duplicates.
						addRefAction(transition, newAction);
					}
				}
			}
		}else if (parent instanceof LoopNode){
			for (NodeElement node : superState.getNodeElements()){
				if (node.getTransitions().length > 0){
					for (org.jbpm.gd.jpdl.model.Transition t : node.getTransitions()){
						if (exitTransitions.contains(t)){
							node.removeTransition(t);
						}
					}
				}
			}
		}

		// The end state is removed last, after all transitions to it were found by name.
		superState.removeNodeElement(exitNode);
	}

	private void removeNodeDefinitionVariables(
			final NodeElementContainer container,
			final List<WPVariable> nodeDefinitionVars) {

		for (final NodeElement nodeElement : container.getNodeElements()) {

			if (nodeElement instanceof NodeDefinition) {
				final NodeDefinition nestedNodeDefinition = (NodeDefinition) nodeElement;

				for (final WPVariable var : nestedNodeDefinition.getVariables()) {

					final WPVariable nodeDefVar = findVariableByMappedName(
							nodeDefinitionVars, var.getName());
					// A nested variable that names no superstate variable (one removed as unmapped,
					// or none at all) keeps its name.
					if (nodeDefVar == null) {
						continue;
					}
					// The composite key is keyed by mapped name and rewritten only when one is
					// present, before the variable name itself changes.
					if (nestedNodeDefinition.getCompositeKey(var.getMappedName()) != null){
						nestedNodeDefinition.setCompositeKey(var.getMappedName(), nodeDefVar.getName());
					}
					// Nested variables are renamed from the superstate's mapped names to its
					// process variable names.
					var.setName(nodeDefVar.getName());
				}
			} else if (nodeElement instanceof Decision) {
				final Decision decision = (Decision) nodeElement;
				String expression = decision.getExpression();
				expression = createRemovedDefinitionVariablesExpression(
						expression, nodeDefinitionVars);
				decision.setExpression(expression);
			} else if (nodeElement instanceof LoopNode) {
				final LoopNode loopNode = (LoopNode) nodeElement;

				String index = loopNode.getIndex();
				// The loop index and the optional list name are renamed like nested variables; one
				// that names no superstate variable keeps its name.
				WPVariable v = findVariableByMappedName( nodeDefinitionVars, index );
				if (v != null) {
					loopNode.setIndex(v.getName());
				}

				String name = loopNode.getListName();
				if (name != null){
					WPVariable listvar = findVariableByMappedName(nodeDefinitionVars, name);
					if (listvar != null) {
						loopNode.setListName(listvar.getName());
					}
				}
				
				String expression = loopNode.getExpression();
				expression = createRemovedDefinitionVariablesExpression(
						expression, nodeDefinitionVars);
				loopNode.setExpression(expression);

				// Process the Loop nested variables
				removeNodeDefinitionVariables(loopNode, nodeDefinitionVars);
			}

		}
	}

	private String createRemovedDefinitionVariablesExpression(
			String expression, final List<WPVariable> nodeDefinitionVars) {

		if (expression != null && expression.length() > 0) {
			final Map<Integer, String> operandMap = DecisionExprValidationUtil
					.getOperands(expression);
			final Integer[] indexArray = operandMap.keySet().toArray(
					new Integer[] {});
			// The left-to-right order is required for the offset correction below; the map's key
			// order is not relied upon.
			Arrays.sort(indexArray);

			final int exprLength = expression.length();
			for (final int index : indexArray) {
				final String operand = operandMap.get(index);
				final WPVariable nodeDefVar = findVariableByMappedName(
						nodeDefinitionVars, operand);
				// An operand that names no superstate variable is left as it is.
				if (nodeDefVar == null) {
					continue;
				}

				// Operands are replaced left to right in ascending index order, so each
				// replacement shifts every later operand; subtracting the growth so far maps the
				// original index into the edited string. Example: "abc > x" with operand "abc" at
				// 0 renamed to "longname" grows by 5, so an operand originally at 6 is found at
				// 11.
				final int newIndex = index - (exprLength - expression.length());
				final String prefix = expression.substring(0, newIndex);
				final String suffix = expression.substring(newIndex
						+ operand.length());
				expression = prefix + nodeDefVar.getName() + suffix;
			}
		}

		return expression;
	}

	private WPVariable findVariableByMappedName(
			final List<WPVariable> variables, final String mappedName) {
		for (final WPVariable var : variables) {
			if (var.getMappedName().equals(mappedName)) {
				return var;
			}
		}
		return null;
	}

	private NodeElement getSuperStateEntryNode(final SuperState superState) {
		// The entry node is the first node that no sibling transition names as its target;
		// transitions with path targets do not count as matches. Where every node is named, it is
		// the first node, which the engine enters for a transition into the superstate.
		final Set<String> nodesWithIncomingTransition = new HashSet<String>();
		for (final NodeElement node : superState.getNodeElements()) {
			for (final Transition transition : node.getTransitions()) {
				nodesWithIncomingTransition.add(transition.getTo());
			}
		}

		NodeElement entryNode = superState.getNodeElements()[0];
		for (final NodeElement node : superState.getNodeElements()) {
			if (!nodesWithIncomingTransition.contains(node.getName())) {
				entryNode = node;
				break;
			}
		}

		return entryNode;
	}

	private EndState getSuperStateExitNode(
			final NodeElementContainer container) {
		for (final NodeElement node : container.getNodeElements()) {
			if (node instanceof EndState) {
				return (EndState) node;
			}
		}

		// A superstate without an end state cannot be flattened, so export stops here.
		throw new IllegalArgumentException(((AbstractNode)container).getName() + " does not have an End node" );
	}

	private Set<Transition> getTransitionsToNode(
			final NodeElementContainer container, final EndState node) {
		final Set<Transition> transitions = new HashSet<Transition>();
		
		for ( NodeElement currentNode : container.getNodeElements() ) {
			for ( Transition transition : currentNode.getTransitions() ) {
				if ( transition.getTo().equals( node.getName() )) {
					transitions.add( transition );
				}
			}
		}
		
		return transitions;
	}

	private Set<Transition> getIncomingTransitions(
			final NodeElementContainer template,
			final NodeDefinition nodeDefinition) {
		final Set<Transition> incomingTransitions = new HashSet<Transition>();

		for (final NodeElement node : template.getNodeElements()) {

			// Transitions are gathered from the plain nodes and from nodes wrapped in node
			// definitions, including nodes nested inside wrapped superstates, which address the
			// target by path.
			getIncomingTransitions(node, nodeDefinition, false,
					incomingTransitions);
			
			// get any incoming transitions on the neted subprocess node/s
			if ( node instanceof NodeDefinition ) {
				final NodeDefinition currentNodeDefinition = (NodeDefinition) node;
				final AbstractNode containedNode = currentNodeDefinition.getNode();
				switch (currentNodeDefinition.getNodeType()) {
				case MessageNode:
					getIncomingTransitions(containedNode, nodeDefinition, false,
							incomingTransitions);
					break;
				case SuperState:
					final SuperState containedSuperState = (SuperState) containedNode;
					for (final NodeElement superStateNode : containedSuperState.getNodeElements()) {
						getIncomingTransitions(superStateNode, nodeDefinition, true,
								incomingTransitions);
					}
				}
			}
		}

		return incomingTransitions;
	}

	private void getIncomingTransitions(final NodeElement source,
			final NodeDefinition target, final boolean isSuperStateNode,
			final Set<Transition> incomingTransitions) {

		if ((null == source) || (null == source.getTransitions())) {
			return;
		}

		for (final Transition transition : source.getTransitions()) {
			if (isIncomingTransition(transition, target, isSuperStateNode)) {
				incomingTransitions.add(transition);
			}
		}
	}

	private boolean isIncomingTransition(final Transition transition,
			final NodeElement node, final boolean fromSuperStateNode) {
		final String dest = transition.getTo();
		final String name = node.getName();
		final String pathQualifiedName = '/' + name;
		final String relativePathName = PARENT + pathQualifiedName; 

		// Nested superstate nodes match "/Name" or "../Name"; other nodes match the bare name
		// only.
		return fromSuperStateNode ? (dest.equals(pathQualifiedName) || dest
				.equals(relativePathName)) : dest.equals(name);
	}

	private void addRefAction(final WPTransition transition, final Action action) {
		if (!(transition.hasAction(action.getRefName()))) {
			transition.addActionElement(action);
		}
	}

	private Action cloneAction(final Action action, final SemanticElementFactory factory) {
		final Action newAction = createAction(factory);
		newAction.setAsync(action.getAsync());
		newAction.setClassName(action.getClassName());
		newAction.setAcceptPropagatedEvents(action.getAcceptPropagatedEvents());
		newAction.setConfigInfo(action.getConfigInfo());
		// The class name is set twice; the second call has no further effect.
		newAction.setClassName(action.getClassName());
		newAction.setConfigType(action.getConfigType());
		newAction.setExpression(action.getExpression());
		newAction.setName(action.getName());
		newAction.setRefName(action.getRefName());
		return newAction;
	}

	private Action createAction(SemanticElementFactory factory) {
		return (Action) factory
				.createById("org.jbpm.gd.jpdl.action");
	}
}
