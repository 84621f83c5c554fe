package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.ConvertExprUtility;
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
import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.SuperState;
import org.jbpm.gd.jpdl.model.Transition;

public abstract class WorkflowTemplateExporter implements IWatchPointDTOExporter<WorkflowTemplateDTO> {

    private static final String MODEL_ID = "ModelForExport"; //$NON-NLS-1$
    private static final Lock MODEL_LOCK = new ReentrantLock();

    @SuppressWarnings("nls")
    public Map<String, Object> export(WorkflowTemplateDTO template, Map<String, Object> exportInputs)
            throws ExportFailureException {

        try {
            String xml = template.getXml();

            // strip carriage returns from the template XML
            xml = xml.replaceAll("\r", "");

            Map<String, Object> modelData = createWorkflowTemplate(xml);

            WorkflowTemplate templateModel = null;
            templateModel = (WorkflowTemplate) SemanticElementUtil.getSemanticElement(modelData);

            // The order of these steps matters. Expressions and names are fixed while node
            // definitions still exist. Release actions go onto first leaving transitions before
            // request actions go onto incoming ones. Node definitions are unwrapped last, because
            // every earlier step looks up NodeDefinition wrappers.
            convertExpression(templateModel);
            checkAndFixSuperStateNodeNames(templateModel);
            addResourceReleaseActions(templateModel);
            addResourceRequestActions(templateModel);
            removeNodeDefinitions(templateModel);

            return modelData;
        } catch (ExportFailureException efe) {
            throw efe;
        } catch (Exception ex) {
            String msg = "Failed to export the Workflow Template.";
            throw new ExportFailureException(msg, ex);
        }
    }

    @SuppressWarnings("nls")
    private Map<String, Object> createWorkflowTemplate(String xml) throws ExportFailureException {
        // Every call builds its semantic element under the same fixed MODEL_ID. The static lock
        // serializes construction across all exporter instances.
        MODEL_LOCK.lock();
        try {
            return SemanticElementUtil.createSemanticElement(MODEL_ID, xml,
                    "org.jbpm.gd.jpdl.processDefinition");
        } catch (Exception ex) {
            String msg = "Failed to construct Semantic Element: WorkflowTemplate from the XML String.";
            throw new ExportFailureException(msg, ex);
        } finally {
            MODEL_LOCK.unlock();
        }
    }

    /**
     * POST OPERATION TASKS
     */

    /**
     * Converts the expressions of each node element
     * 
     * @param parent
     *            node parent (can be work flow template or super state)
     */
    private void convertExpression(NodeElementContainer parent) {

        NodeElement[] childNodes = parent.getNodeElements();
        if (childNodes == null) {
            return;
        }

        for (NodeElement node : childNodes) {
            convertNodeExpressions(node, parent);
        }
    }

    /**
     * Converts the timer and decision expressions of a node and the conditions of its transitions
     * 
     * @param nodeElement
     *            node to have expressions converted
     */
    private void convertNodeExpressions(NodeElement nodeElement, NodeElementContainer container) {

        // Automatic task nodes are excluded from timer conversion, even when they carry due-date
        // or duration fields. Blank or null values are left unchanged.
        if (nodeElement instanceof AutomaticTaskNode == false && nodeElement instanceof IDueDateElement) {
            IDueDateElement dueDate = (IDueDateElement) nodeElement;
            String oldDueDate = dueDate.getDueDate();
            if (oldDueDate != null && oldDueDate.trim().length() > 0) {
                String newDueDate = ConvertExprUtility.convertTimerExpression(oldDueDate);
                dueDate.setDueDate(newDueDate);
            }
            if (nodeElement instanceof IDurationElement) {
                IDurationElement duration = (IDurationElement) nodeElement;
                String oldDuration = duration.getDuration();
                if (oldDuration != null && oldDuration.trim().length() > 0) {
                    String newDuration = ConvertExprUtility.convertTimerExpression(oldDuration);
                    duration.setDuration(newDuration);
                }

            }
        }

        if (nodeElement instanceof Decision) {

            Decision decision = (Decision) nodeElement;
            String oldExpression = decision.getExpression();
            if (oldExpression != null && oldExpression.trim().length() > 0) {
                String newExpression = ConvertExprUtility.convertDecisionExpression(oldExpression);

                decision.setExpression(newExpression);
            }
        }

        if (nodeElement instanceof NodeDefinition) {
            NodeDefinition nodeDefinition = (NodeDefinition) nodeElement;
            // Only super-state definitions are descended into, so their inner nodes also get their
            // expressions converted. Single-node definitions are not descended into.
            if (nodeDefinition.getNodeType() == NodeDefinitionType.SuperState) {
                convertExpression(nodeDefinition);
            }
        }

        Transition[] transitions = nodeElement.getTransitions();
        for (Transition transition : transitions) {

            Condition condition = transition.getCondition();
            // A transition without a condition, or with a blank expression, is skipped.
            String oldExpression = condition != null ? condition.getExpression() : null;

            if (oldExpression != null && oldExpression.trim().length() > 0) {

                String newExpression = ConvertExprUtility.convertDecisionExpression(oldExpression);
                condition.setExpression(newExpression);
            }
        }
    }

    /**
     * Checks for existing node names and appends a number to uniqueify them. This is done within the context of the
     * super state.
     * 
     * @param template
     */
    @SuppressWarnings("nls")
    private void checkAndFixSuperStateNodeNames(WorkflowTemplate template) {

        for (NodeElement node : template.getNodeElements()) {

            if (node instanceof NodeDefinition == false
                    || ((NodeDefinition) node).getNodeType() == NodeDefinitionType.SingleNode) {
                continue;
            }

            NodeGroup superState = (NodeGroup) ((NodeDefinition) node).getNode();
            for (NodeElement nodeElement : superState.getNodeElements()) {

                int runner = 1;
                String newName = null;
                boolean nameClash = false;

                String oldName = nodeElement.getName();
                // This loop runs while the super-state child's name collides with a top-level node
                // name. Each pass tries the name prefix plus the next number, and it skips any
                // candidate already used inside the same super state. The check is made again
                // after every rename, so a new name that also clashes at top level is renamed
                // again.
                while (template.getNodeElementByName(nodeElement.getName()) != null) {

                    newName = nodeElement.getNamePrefix() + runner;
                    runner++;

                    if (superState.getNodeElementByName(newName) != null) {
                        continue;
                    }

                    nodeElement.setName(newName);
                    nameClash = true;
                }

                // Transitions inside the super state that still point to the old name are
                // retargeted to the last name assigned. Only siblings within the super state are
                // scanned, so top-level references are left unchanged.
                if (nameClash) {
                    for (NodeElement clashNode : superState.getNodeElements()) {
                        for (Transition transition : clashNode.getTransitions()) {
                            if (transition.getTo().equals(oldName)) {
                                transition.setTo(newName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a resource release action to the first leaving transition of each node with a mapped resource-group.
     * 
     * @param template
     *            the top level parent (WorkflowTemplate)
     */
    @SuppressWarnings("nls")
    private void addResourceReleaseActions(WorkflowTemplate template) {

        for (NodeElement node : template.getNodeElements()) {

            if (node instanceof IResourceGroupElement == false) {
                continue;
            }

            IResourceGroupElement resourceNode = (IResourceGroupElement) node;
            ResourceGroup resourceGroup = resourceNode.getResourceGroup();

            if (resourceGroup == null || resourceGroup.getName() == null || resourceGroup.getName().length() == 0) {
                continue;
            }

            // The release action goes only on the first leaving transition. A resource node with
            // no leaving transitions would fail here with an index error.
            Action action = createAction(node.getTransitions()[0].getFactory());
            action.setRefName("resource-release");

            addRefAction((WPTransition) node.getTransitions()[0], action);
        }
    }

    /**
     * Adds a resource request action to all transitions leading to a node with a mapped resource-group.
     * 
     * @param template
     *            the top level parent (WorkflowTemplate)
     */
    @SuppressWarnings("nls")
    private void addResourceRequestActions(WorkflowTemplate template) {

        for (NodeElement node : template.getNodeElements()) {

            if (node instanceof IResourceGroupElement == false) {
                continue;
            }

            IResourceGroupElement resourceNode = (IResourceGroupElement) node;
            ResourceGroup resourceGroup = resourceNode.getResourceGroup();

            if (resourceGroup == null || resourceGroup.getName() == null || resourceGroup.getName().length() == 0) {
                continue;
            }

            for (NodeElement currentNode : template.getNodeElements()) {
                for (Transition transition : currentNode.getTransitions()) {
                    // Both the plain name and the root-qualified "/name" count as targets, because
                    // transitions leaving a super state are written with a leading "/".
                    if (transition.getTo().equals(node.getName())
                            || transition.getTo().equals("/" + node.getName())) {
                        Action action = createAction(transition.getFactory());
                        action.setRefName("resource-request");
                        addRefAction((WPTransition) transition, action);
                    }
                }
            }
        }
    }

    /**
     * Iterate through all the Node Definitions and fix based on NodeType.
     * 
     * <ul>
     * <li>SingleNode - remove node definition</li>
     * <li>SuperState - get the associated node and append it to the transitions path, add new transitions and remove
     * node definition</li>
     * </ul>
     * 
     * A node definition is removed at the end of the procedure.
     * 
     * @param parent
     */
    private void removeNodeDefinitions(NodeElementContainer parent) {

        List<NodeElement> orderedNodes = new ArrayList<NodeElement>();
        boolean requiresReordering = false;
        NodeElement[] childNodes = parent.getNodeElements();

        if (childNodes == null) {
            return;
        }

        for (NodeElement node : childNodes) {

            if (node instanceof NodeDefinition == false) {

                orderedNodes.add(node);
                continue;
            }

            NodeDefinition nodeDefinition = (NodeDefinition) node;
            removeUnmappedNodeDefinitionVariables(nodeDefinition);
            orderedNodes.add(nodeDefinition.getNode());

            // Unwrapped nodes take the place of their definitions in the same position. The
            // container is refilled in this order below, which keeps the original node order.
            requiresReordering = true;

            switch (nodeDefinition.getNodeType()) {
            case SingleNode:
                fixSingleNodeNodeDefinition(parent, nodeDefinition);
                break;
            case SuperState:
                // A super-state definition is only expected at top level. Here the parent must be
                // the WorkflowTemplate, or the cast fails.
                WorkflowTemplate template = (WorkflowTemplate) parent;
                fixSuperStateNodeDefinition(template, nodeDefinition);
                break;
            }
        }

        if (requiresReordering) {

            // All existing children are removed, including the definitions already unwrapped. The
            // list is then rebuilt from orderedNodes.
            for (NodeElement node : parent.getNodeElements()) {
                parent.removeNodeElement(node);
            }

            for (NodeElement node : orderedNodes) {
                parent.addNodeElement(node);
            }
        }
    }

    /**
     * Checks for existing NodeDefinition mapped variables which are missing. If they are missing then we will remove
     * them from the NodeDefinition.
     * 
     * @param nodeDefinition
     */
    private void removeUnmappedNodeDefinitionVariables(NodeDefinition nodeDefinition) {

        List<WPVariable> nodeDefinitionVariables = new ArrayList<WPVariable>();
        if (nodeDefinition.getVariables() != null) {
            nodeDefinitionVariables.addAll(nodeDefinition.getVariables());
        }

        for (WPVariable variable : nodeDefinitionVariables) {

            String processVariableName = variable != null ? variable.getName() : null;
            // Only variables with no name, or a blank name, are treated as unmapped and removed. A
            // null entry also reaches the removal step.
            if (processVariableName != null && processVariableName.trim().length() != 0) {
                continue;
            }
            removeUnmappedNodeDefinitionVariable(nodeDefinition, variable);
        }
    }

    /**
     * Removes a NodeDefinition Variable. If it's a single node remove from the contained node's variables, otherwise
     * any nested single nodes variables must also be updated to remove all references to the nodes variable mapping.
     * 
     * @param nodeDefinition
     * @param variable
     */
    private void removeUnmappedNodeDefinitionVariable(NodeDefinition nodeDefinition, WPVariable variable) {

        // A null entry maps nothing: it is only dropped from the definition's own list.
        if (variable == null) {
            nodeDefinition.getVariables().remove(null);
            return;
        }

        NodeDefinitionType type = nodeDefinition.getNodeType();
        if (type == NodeDefinitionType.SingleNode) {

            AutomaticTaskNode node = (AutomaticTaskNode) nodeDefinition.getNode();
            node.removeVariable(variable.getMappedName());

        } else if (type == NodeDefinitionType.SuperState) {

            String superStateVariableName = variable.getMappedName();
            nodeDefinition.removeVariable(superStateVariableName);

            NodeElement[] nodeElements = nodeDefinition.getNodeElements();
            if (nodeElements == null) {
                return;
            }

            for (NodeElement nodeElement : nodeElements) {

                if (nodeElement instanceof NodeDefinition == false) {
                    continue;
                }

                NodeDefinition innerNodeDefinition = (NodeDefinition) nodeElement;
                List<WPVariable> innerVariables = innerNodeDefinition.getVariables();

                if (innerVariables == null) {
                    continue;
                }

                AutomaticTaskNode node = (AutomaticTaskNode) innerNodeDefinition.getNode();
                for (WPVariable innerVariable : innerVariables) {

                    // Nested single nodes drop any variable mapped to the removed super-state
                    // variable. The match is made by the nested variable's name, and removal uses
                    // its mapped name.
                    if (superStateVariableName.equals(innerVariable.getName())) {
                        node.removeVariable(innerVariable.getMappedName());
                    }
                }
            }
        }
    }

    /**
     * Moves all leaving transitions of the node definition to the contained node.
     * 
     * @param parent
     * @param childNodeDefinition
     */
    private void fixSingleNodeNodeDefinition(NodeElementContainer parent, NodeDefinition childNodeDefinition) {

        AbstractNode containedNode = childNodeDefinition.getNode();

        for (Transition transition : childNodeDefinition.getTransitions()) {

            // Each transition is detached from the definition and reattached to the contained
            // node, with its source updated to match.
            childNodeDefinition.removeTransition(transition);
            transition.setSource(containedNode);
            containedNode.addTransition(transition);
        }
    }

    /**
     * Fix super state node definition by:
     * <ul>
     * <li>Redirect each transition pointing to the node definition to the entry node of the super state</li>
     * <li>Redirect each transition pointing to the exit node to the next node in the process, copying the actions of
     * the node definition's leaving transition, and remove the exit node</li>
     * </ul>
     * 
     * @param parent
     * @param childNodeDefinition
     */
    @SuppressWarnings("nls")
    private void fixSuperStateNodeDefinition(WorkflowTemplate parent, NodeDefinition childNodeDefinition) {

        SuperState superState = (SuperState) childNodeDefinition.getNode();

        // Variables and decision operands inside the super state are renamed to the super state's
        // own variable names before flattening. After flattening, the nested definitions that held
        // the mapping are gone.
        removeNodeDefinitionVariables(childNodeDefinition);
        // Nested node definitions are flattened before the entry and exit nodes are searched. This
        // makes those searches see the contained nodes and their transitions.
        removeNodeDefinitions(superState);
        NodeElement entryNode = getSuperStateEntryNode(superState);

        String transitionPathToAppend = "/" + entryNode.getName();

        Set<Transition> inTransitions = getIncomingTransitions(parent, childNodeDefinition);
        for (Transition transition : inTransitions) {
            // Incoming transitions keep the node definition's name and gain "/entryName" as a
            // suffix. For example, "nd" becomes "nd/start", so the path resolves into the super
            // state's first node.
            transition.setTo(transition.getTo() + transitionPathToAppend);
        }

        NodeElement exitNode = getSuperStateExitNode(superState);
        Set<Transition> exitTransitions = getTransitionsToNode(superState, exitNode);

        WPTransition nodeDefExitTransition = (WPTransition) childNodeDefinition.getTransitions()[0];
        childNodeDefinition.removeTransition(nodeDefExitTransition);

        for (Transition trans : exitTransitions) {

            WPTransition transition = (WPTransition) trans;
            // Transitions that reached the exit node now leave the super state. They get a leading
            // "/" so the target is resolved from the root. They also take on the copied actions of
            // the node definition's first leaving transition, which was detached above.
            transition.setTo("/" + nodeDefExitTransition.getTo());
            for (ActionElement action : nodeDefExitTransition.getActionElements()) {
                if (action instanceof Action) {
                    Action newAction = cloneAction((Action) action, trans.getFactory());
                    addRefAction(transition, newAction);
                }
            }
        }

        // The exit node is removed only after all transitions pointing to it have been retargeted.
        // It has no leaving transitions, so nothing else depends on it.
        superState.removeNodeElement(exitNode);
    }

    /**
     * Replace all variables defined on child node definitions for this super state with those variables defined on the
     * SuperState.
     * 
     * @param superStateNodeDefinition
     */
    private void removeNodeDefinitionVariables(NodeDefinition superStateNodeDefinition) {

        List<WPVariable> nodeDefinitionVars = superStateNodeDefinition.getVariables();

        for (NodeElement nodeElement : superStateNodeDefinition.getNodeElements()) {

            if (nodeElement instanceof NodeDefinition) {

                NodeDefinition nestedNodeDefinition = (NodeDefinition) nodeElement;
                for (WPVariable variable : nestedNodeDefinition.getVariables()) {

                    // A nested variable's name is the mapped name of a super-state variable. That
                    // variable's name replaces it, along with any composite key entry. A nested
                    // variable that names no super-state variable keeps its name.
                    WPVariable nodeDefVar = findVariableByMappedName(nodeDefinitionVars, variable.getName());
                    if (nodeDefVar == null) {
                        continue;
                    }

                    if (nestedNodeDefinition.getCompositeKey(variable.getMappedName()) != null) {
                        nestedNodeDefinition.setCompositeKey(variable.getMappedName(), nodeDefVar.getName());
                    }
                    variable.setName(nodeDefVar.getName());
                }
            } else if (nodeElement instanceof Decision) {
                Decision decision = (Decision) nodeElement;

                String expression = decision.getExpression();
                if (expression != null && expression.length() > 0) {

                    // The keys are operand start positions in the original expression. They are
                    // sorted so that the offset correction below only has to account for
                    // replacements made to the left.
                    Map<Integer, String> operandMap = DecisionExprValidationUtil.getOperands(decision.getExpression());
                    Object[] indexArray = operandMap.keySet().toArray();
                    Arrays.sort(indexArray);

                    int exprLength = expression.length();

                    for (Object obj : indexArray) {
                        int index = (Integer) obj;
                        String operand = operandMap.get(index);

                        WPVariable nodeDefVar = findVariableByMappedName(nodeDefinitionVars, operand);
                        // An operand that names no super-state variable is left as it is.
                        if (nodeDefVar == null) {
                            continue;
                        }

                        // Operands are rewritten in ascending position order, and each replacement
                        // can change the expression length. exprLength minus the current length is
                        // the total shift caused by earlier replacements. For example, if "ab" at
                        // index 4 became "xyz", a later operand at index 10 is now at index 11.
                        index = index - (exprLength - expression.length());
                        expression = expression.substring(0, index) + nodeDefVar.getName()
                                + expression.substring(index + operand.length());
                    }
                }
                // The expression is written back even when it is null or empty, which leaves it
                // unchanged.
                decision.setExpression(expression);
            }
        }
    }

    /**
     * Searches for a variable matching the mapped name
     * 
     * @param variables
     *            lists of variables (node definition)
     * @param mappedName
     *            mapped name
     * @return WPVariable
     */
    private WPVariable findVariableByMappedName(List<WPVariable> variables, String mappedName) {

        WPVariable foundVar = null;
        for (WPVariable variable : variables) {
            if (variable.getMappedName().equals(mappedName)) {
                foundVar = variable;
                break;
            }
        }
        return foundVar;
    }

    /**
     * Gets the entry node of the super state
     * 
     * @param superState
     * @return NodeElement
     */
    private NodeElement getSuperStateEntryNode(SuperState superState) {

        Set<String> nodesWithIncomingTransition = new HashSet<String>();

        for (NodeElement node : superState.getNodeElements()) {
            for (Transition transition : node.getTransitions()) {
                nodesWithIncomingTransition.add(transition.getTo());
            }
        }

        NodeElement entryNode = superState.getNodeElements()[0];
        for (NodeElement node : superState.getNodeElements()) {
            // The entry node is the first child that no sibling transition targets by name. If
            // every child has an incoming transition, it is the first child.
            if (nodesWithIncomingTransition.contains(node.getName()) == false) {

                entryNode = node;
                break;
            }
        }

        return entryNode;
    }

    /**
     * Gets the exit node of the super state.
     * 
     * @param superState
     * @return NodeElement
     */
    private NodeElement getSuperStateExitNode(SuperState superState) {

        NodeElement exitNode = null;

        for (NodeElement node : superState.getNodeElements()) {

            // The exit node is the first child with no leaving transitions.
            if (node.getTransitions().length == 0) {

                exitNode = node;
                break;
            }
        }
        return exitNode;
    }

    /**
     * Returns a list of transitions that have a destination matching the give node
     * 
     * @param superState
     * @param node
     * @return Set<Transition>
     */
    private Set<Transition> getTransitionsToNode(SuperState superState, NodeElement node) {

        Set<Transition> transitions = new HashSet<Transition>();

        for (NodeElement currentNode : superState.getNodeElements()) {
            for (Transition transition : currentNode.getTransitions()) {

                if (transition.getTo().equals(node.getName())) {

                    transitions.add(transition);
                }
            }
        }

        return transitions;
    }

    /**
     * Returns a list of transitions that are pointing to a node definition
     * 
     * @param template
     * @param nodeDefinition
     * @return Set<Transition>
     */
    private Set<Transition> getIncomingTransitions(WorkflowTemplate template, NodeDefinition nodeDefinition) {

        Set<Transition> incomingTransitions = new HashSet<Transition>();

        for (NodeElement node : template.getNodeElements()) {

            getIncomingTransitions(node, nodeDefinition, false, incomingTransitions);

            if (node instanceof NodeDefinition) {

                NodeDefinition currentNodeDefinition = (NodeDefinition) node;
                AbstractNode containedNode = currentNodeDefinition.getNode();

                switch (currentNodeDefinition.getNodeType()) {
                case SingleNode:
                    getIncomingTransitions(containedNode, nodeDefinition, false, incomingTransitions);
                    break;
                case SuperState:
                    SuperState containedSuperState = (SuperState) containedNode;
                    for (NodeElement superStateNode : containedSuperState.getNodeElements()) {
                        // Transitions from inside another super state name their target with a
                        // leading "/". Top-level transitions and single-node transitions use the
                        // bare name.
                        getIncomingTransitions(superStateNode, nodeDefinition, true, incomingTransitions);
                    }
                    break;
                }
            }
        }

        return incomingTransitions;
    }

    /**
     * Adds a set of incoming transitions to a target node
     * 
     * @param source
     * @param target
     * @param isSuperStateNode
     * @param incomingTransitions
     */
    private void getIncomingTransitions(NodeElement source, NodeDefinition target, boolean isSuperStateNode,
            Set<Transition> incomingTransitions) {

        for (Transition transition : source.getTransitions()) {
            if (isIncomingTransition(transition, target, isSuperStateNode)) {
                incomingTransitions.add(transition);
            }
        }
    }

    /**
     * Checks if a transition is pointing to a node
     * 
     * @param transition
     * @param node
     * @param fromSuperStateNode
     * @return boolean
     */
    @SuppressWarnings("nls")
    private boolean isIncomingTransition(Transition transition, NodeElement node, boolean fromSuperStateNode) {

        String dest = transition.getTo();
        String name = node.getName();

        String pathQualifiedName = "/" + name;

        return fromSuperStateNode ? dest.equals(pathQualifiedName) : dest.equals(name);
    }

    /**
     * Checks if there is an existing action on the transition and if not it adds a new action tag
     * 
     * @param transition
     * @param action
     */
    private void addRefAction(WPTransition transition, Action action) {

        // An action is added only when the transition has no action with the same ref name. This
        // prevents duplicate request or release actions.
        if (transition.hasAction(action.getRefName()) == false) {
            transition.addActionElement(action);
        }
    }

    @SuppressWarnings("nls")
    private Action cloneAction(Action action, SemanticElementFactory factory) {

        Action newAction = createAction(factory);
        newAction.setAsync(action.getAsync());
        newAction.setClassName(action.getClassName());
        newAction.setAcceptPropagatedEvents(action.getAcceptPropagatedEvents());
        newAction.setConfigInfo(action.getConfigInfo());
        newAction.setClassName(action.getClassName());
        newAction.setConfigType(action.getConfigType());
        newAction.setExpression(action.getExpression());
        newAction.setName(action.getName());
        newAction.setRefName(action.getRefName());

        return newAction;
    }

    @SuppressWarnings("nls")
    private Action createAction(SemanticElementFactory factory) {
        return (Action) factory.createById("org.jbpm.gd.jpdl.action");
    }

}
