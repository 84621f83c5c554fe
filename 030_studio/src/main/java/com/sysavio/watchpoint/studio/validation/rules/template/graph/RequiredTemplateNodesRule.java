package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * Validates the Workflow Template Nodes according to the following rules:
 *
 * <ul>
 * <li> Must have a single Start Node
 * <li> Must have at least one end node
 * <li> Must have at least one other node
 * </ul>
 */
public class RequiredTemplateNodesRule extends ValidationRule<WorkflowTemplateGraph>
{
	/**
	 * Counts start and end nodes in one pass over the vertices and reports each count rule
	 * separately, so one template can get up to three messages. An empty graph gets all three:
	 * missing start, missing end and missing other node.
	 */
	@Override
	public List<ValidationMessage> validateRule(WorkflowTemplateGraph graph)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		int startNodeCount = 0;
		int endNodeCount = 0;
		boolean otherNodesExist = false;

		// iterate through list of nodes in graph to get counts of different node type
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex : vertices)
		{
			NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);

			// The checks are exclusive, so a StartState is never counted as an "other" node. A
			// graph with one start and one end only still fails the other-node rule.
			if (node instanceof StartState)
			{
				startNodeCount++;
			}
			else if (node instanceof EndState)
			{
				endNodeCount++;
			}
			else
			{
				otherNodesExist = true;
			}
		}

		// get template element
		Object graphElement = WatchPointGraphUtils.getElement(graph);

		// validate node counts and add appropriate messages
		validateStartNodeCount(startNodeCount, messages, graphElement);
		// All three checks always run; none is skipped because an earlier one already added a
		// message.
		validateEndNodeCount(endNodeCount, messages, graphElement);
		validateNodeCount(otherNodesExist, messages, graphElement);

		return messages;
	}

	/**
	 * Validates the number of start nodes. If the count is
	 * less than 1 a message is generated.  If the count is
	 * greater than 1 a message is generated.
	 *
	 * @param count count of start nodes
	 * @param messages list of validation messages
	 * @param element graph element
	 */
	private void validateStartNodeCount(int count, List<ValidationMessage> messages, Object element)
	{
		// Zero and more than one give different codes. For example, two start states give
		// TEMPLATE_EXTRA_START_NODE, while one gives no message.
		if (count == 0)
			ValidationMessageAdder.getInstance().addValidationMessage(messages,
				element, ValidationMessageCode.TEMPLATE_MISSING_START_NODE);
		else if (count > 1)
			ValidationMessageAdder.getInstance().addValidationMessage(messages,
				element, ValidationMessageCode.TEMPLATE_EXTRA_START_NODE);
	}

	/**
	 * Validates the number of end nodes. If the count is
	 * less than 1 a message is generated.
	 *
	 * @param count count of end nodes
	 * @param messages list of validation messages
	 * @param element graph element
	 */
	private void validateEndNodeCount(int count, List<ValidationMessage> messages, Object element)
	{
		// Any number of end nodes from one upward is accepted.
		if (count == 0)
			ValidationMessageAdder.getInstance().addValidationMessage(messages,
				element, ValidationMessageCode.TEMPLATE_MISSING_END_NODE);
	}

	/**
	 * Validates the presence of other node types in the Template
	 *
	 * @param nodeExists whether other node types exist or not.
	 * @param messages list of validation messages
	 * @param element graph element
	 */
	private void validateNodeCount(boolean nodeExists, List<ValidationMessage> messages, Object element)
	{
		if (!nodeExists)
			ValidationMessageAdder.getInstance().addValidationMessage(messages,
				element, ValidationMessageCode.TEMPLATE_MISSING_NODE);
	}
}
