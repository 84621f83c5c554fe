/*
 * Computes what a mail node would send, without sending it. The to, subject, text and attachment
 * parts of the node action's configuration are read, and any that hold expressions are evaluated
 * against the current execution context. The results are kept in fields for the getters. They stay
 * null when the node has no configured action or a part is absent.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation;

import java.util.Collection;
import java.util.Collections;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jbpm.context.def.VariableAccess;
import org.jbpm.graph.def.Action;
import org.jbpm.jpdl.el.impl.JbpmExpressionEvaluator;

/**
 * Simulates a mail node without sending mail: the recipients, subject, text and attachment of its
 * mail action are worked out (expressions evaluated) so that they can be reported.
 */
public class MailNodeSimulator extends NodeSimulator {

	protected String to;
	protected String subject;
	protected String text;
	protected String attachment;

	@Override
	protected void simulate() throws Exception {
		Action action = node.getAction();
		if (action == null || action.getActionDelegation() == null || action.getActionDelegation().getConfiguration() == null) {
			return;
		}
		// The configuration may hold several sibling elements, so it is wrapped in a <config> root
		// to parse as one XML document.
		Element config = DocumentHelper.parseText("<config>" + action.getActionDelegation().getConfiguration() + "</config>").getRootElement();
		to = evaluate(config.elementText("to"));
		subject = evaluate(config.elementText("subject"));
		text = evaluate(config.elementText("text"));
		attachment = evaluate(config.elementText("attachment"));
	}

	private String evaluate(String expression) {
		// Text without "#{" is returned unevaluated. A null evaluation result stays null; any
		// other result becomes its toString().
		if (expression == null || expression.indexOf("#{") < 0) {
			return expression;
		}
		Object value = JbpmExpressionEvaluator.evaluate(expression, executionContext);
		return value == null ? null : value.toString();
	}

	public String getTo() {
		return to;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public String getAttachment() {
		return attachment;
	}

	@Override
	public Collection<VariableAccess> getVariables() {
		return Collections.emptyList();
	}
}
