/*
 * Chooses the leaving transition of a decision node during simulation. simulate starts from all of
 * the node's leaving transitions and picks a transition name by simulation type. The name is
 * either fixed in the data or worked out from the decision's own expression or conditions,
 * evaluated against the live execution context. If a leaving transition has that name, the result
 * narrows to it alone; otherwise every transition remains.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation;

import com.sysavio.watchpoint.studio.debugger.core.graph.Decision2;
import com.sysavio.watchpoint.studio.debugger.model.DecisionSimulationData;
import com.sysavio.watchpoint.studio.debugger.model.SimulationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jbpm.context.def.VariableAccess;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.node.DecisionCondition;
import org.jbpm.jpdl.el.impl.JbpmExpressionEvaluator;

public class DecisionNodeSimulator extends NodeSimulator {
	protected List<Transition> leavingTransitions = null; // The leaving transitions chosen by the simulation

	/**
	 * For decision nodes, the simulation consists of returning the transition which really should be returned.
	 */
	@Override
	public void simulate() {
		// This default is returned unchanged when the type is neither FIXED_TRANSITION nor
		// EXECUTE, or when no name is found.
		leavingTransitions = node.getLeavingTransitions();

		String transitionName = null;
		if (SimulationType.FIXED_TRANSITION.equals(simulationConfig.getSimulationType())) {
			transitionName = pickFixedTransition();
		} else if (SimulationType.EXECUTE.equals(simulationConfig.getSimulationType())) {
			transitionName = evaluateExpression();
		}

		// A name that matches no leaving transition leaves the full list in place.
		if (transitionName != null) {
			for (Transition transition : leavingTransitions) {
				if (transitionName.equals(transition.getName())) {
					// A new list is built so the node's own transition list is not modified.
					leavingTransitions = new ArrayList<Transition>(1);
					leavingTransitions.add(transition);
					break;
				}
			}
		}
	}

	protected String pickFixedTransition() {
		return getSimulationData().getFixedTransitionName();
	}

	protected String evaluateExpression() {
		String transitionName = null;
		// EXECUTE mode needs the node to be a Decision2.
		Decision2 decisionNode = (Decision2) node;

		// A decision expression takes precedence over conditions; its result's toString is used as
		// the transition name.
		if (decisionNode.getDecisionExpression() != null) {
			Object result = JbpmExpressionEvaluator.evaluate(decisionNode.getDecisionExpression(),
					executionContext);
			if (result == null)
				throw new RuntimeException("decision expression '"
						+ decisionNode.getDecisionExpression() + "' returned null");
			transitionName = result.toString();
		} else {
			// The first condition that evaluates to Boolean.TRUE wins; with conditions A false, B
			// true and C true, B's transition is chosen and C is never evaluated.
			Iterator iter = decisionNode.getDecisionConditions().iterator();
			while (iter.hasNext() && transitionName == null) {
				DecisionCondition decisionCondition = (DecisionCondition) iter.next();
				Object result = JbpmExpressionEvaluator.evaluate(
						decisionCondition.getExpression(), executionContext);
				if (Boolean.TRUE.equals(result)) {
					transitionName = decisionCondition.getTransitionName();
				}
			}
			// When no condition holds, the decision's default leaving transition is used.
			if (transitionName == null) {
				transitionName = decisionNode.getDefaultLeavingTransition().getName();
			}
		}
		return transitionName;
	}

	public DecisionSimulationData getSimulationData() {
		DecisionSimulationData result = null;

		// Unlike the message simulators, even missing data is wrapped, so this never returns null.
		if (!(simulationConfig.getSimulationData() instanceof DecisionSimulationData)) {
			result = new DecisionSimulationData(simulationConfig.getSimulationData());
		} else {
			result = (DecisionSimulationData) simulationConfig.getSimulationData();
		}

		simulationConfig.setSimulationData(result);

		return result;
	}

	@Override
	public List<Transition> getLeavingTransitions() {
		return leavingTransitions;
	}

	@Override
	public boolean fail() {
		return super.fail();
	}

	@Override
	public Collection<VariableAccess> getVariables() {
		return Collections.emptyList();
	}
}
