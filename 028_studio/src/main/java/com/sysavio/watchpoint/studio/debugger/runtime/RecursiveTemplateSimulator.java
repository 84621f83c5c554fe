/*
 * Walks a process definition depth first from its start state. For each node it runs the simulator
 * the factory returns and reports the node's start and completion to the writer. Forks push a
 * branch count onto a stack, and joins count it down so the walk continues past a join only once.
 * Loop2 nodes repeat their body while their expression holds. A failed simulator stops all further
 * recursion, and startSimulation must run first because it creates the shared execution context.
 */
package com.sysavio.watchpoint.studio.debugger.runtime;

import com.sysavio.watchpoint.studio.debugger.core.graph.Loop2;
import com.sysavio.watchpoint.studio.debugger.core.graph.exe.ExecutionContext2;
import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.model.SimulationType;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulator;
import com.sysavio.watchpoint.studio.debugger.runtime.output.TemplateSimulationOutputWriter;

import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.node.Fork;
import org.jbpm.graph.node.Join;

/**
 * Class RecursiveTemplateSimulator 
 *
 * This class implements a workflow template simulation engine.
 * This simulates the running of a workflow template
 */
public class RecursiveTemplateSimulator extends TemplateSimulator {

	/**
	 * Branch counts of open forks, with the innermost on top, so nested forks keep separate
	 * counts.
	 */
	private Stack<Integer> forkState = new Stack<Integer>();
		
	private ExecutionContext executionContext;
	private TemplateSimulationOutputWriter writer;
	/**
	 * The Loop2 whose body is being walked, or null outside any loop. While it is set, other nodes
	 * stop the walk when its expression is false.
	 */
	private Loop2 loop;	
	/**
	 * Set from each simulator's fail() result. Once true, every pending recursion level returns
	 * without visiting more nodes.
	 */
	private boolean hasFailed = false;
	
		
	/**
	 * Constructor
	 * 
	 * @param template
	 * @param simulationConfigMap
	 * @param writer
	 */
	public RecursiveTemplateSimulator(ProcessDefinition template, Map<String, NodeSimulationConfig> simulationConfigMap, TemplateSimulationOutputWriter writer) {
		super(template, simulationConfigMap);		
		this.writer = writer;
	}
		
	/**
	 * Simulates the node and then, recursively, the nodes that follow it
	 */
	public void runNode(Node node) {
		NodeSimulator nodeSimulator = simulatorFactory.getSimulatorFor(node);
		writer.nodeSimulationStarted(executionContext, node, nodeSimulator);
		if(nodeSimulator != null) {
            //	Only simulate if not a skip node
        	if(!SimulationType.SKIP_NODE.equals(nodeSimulator.getSimulationConfig().getSimulationType())) {
        		nodeSimulator.startSimulation(executionContext);
        	}
        	// A node without a simulator leaves the flag unchanged.
        	hasFailed = nodeSimulator.fail();
		}		
		writer.nodeSimulationCompleted(executionContext, node, nodeSimulator);
		if(hasFailed) {
			return;
		}
		if(node instanceof Join) {
			// With a fork of three branches, the count goes from 3 to 2 to 1 on the first two
			// arrivals, which return here. The third arrival pops 1, leaves 0 off the stack and
			// continues past the join.
			int currentForkState = forkState.pop();
			if (--currentForkState > 0) {
				forkState.push(currentForkState);
				return;
			}
		}
		else if(node instanceof Fork) {
			forkState.push(node.getLeavingTransitions().size());
		}
		if(node instanceof Loop2) {
			loop = (Loop2) node;
		}
		else if(loop != null && !loop.evaluateExpression(executionContext)) {
			return;
		}
		List<?> transitions = null;
		// A simulator supplies the transitions to follow. Without one, the node's own leaving
		// transitions are used.
		if(nodeSimulator != null) {
			transitions=nodeSimulator.getLeavingTransitions();
		}
		else {
			transitions=node.getLeavingTransitions();
		}
		if(transitions != null) {
			for (Object obj: transitions) {
				Transition transition = (Transition) obj;
				if(transition.getTo() != null) {
					if(hasFailed) {
						return;
					}
					if(node != loop) {
						runNode(transition.getTo());
					}
					else {
						Loop2 currentLoop = (Loop2) node;
						// Each pass walks the body from the transition target, then reports the
						// loop node again around incrementIndex, which advances the context to the
						// next iteration.
						while(currentLoop.evaluateExpression(executionContext)) {
							loop = currentLoop;
							runNode(transition.getTo());
							if(hasFailed) {
								return;
							}
							writer.nodeSimulationStarted(executionContext, node, nodeSimulator);
							currentLoop.incrementIndex(executionContext);
							writer.nodeSimulationCompleted(executionContext, node, nodeSimulator);
						}
						// Clearing the field lets nodes after the loop run unchecked. The exit
						// path is the target of the loop node's first leaving transition.
						loop = null;
						Transition loopExit=(Transition)node.getLeavingTransitions().get(0);
						runNode(loopExit.getTo());
					}
				}
			}
		}
	}
	
	
	/**
	 * Start the simulation
	 */
	@Override
	public void startSimulation() {
		ProcessInstance processInstance = new ProcessInstance(template);
		// The context wraps a fresh instance's root token and is shared by every runNode call.
		executionContext = new ExecutionContext2(processInstance.getRootToken());	
		writer.templateSimulationStarted(executionContext, this.template);
		Node currentNode = this.template.getStartState();
		runNode(currentNode);		
		writer.templateSimulationCompleted(executionContext,template);
	}
}
