package com.sysavio.watchpoint.studio.debugger.runtime.debug;

import com.sysavio.watchpoint.studio.debugger.runtime.Services;
import com.sysavio.workflow.core.AutomaticTaskNode;
import com.sysavio.workflow.core.NodeGroup;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.graph.IProcessFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.DriverException;
import com.sysavio.workflow.driver.service.IProcessManagerService;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jbpm.JbpmConfiguration;
import org.jbpm.graph.def.Action;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.RuntimeAction;
import org.jbpm.instantiation.Delegation;

/**
 * Collection of commands used to interact with a process.
 */
public class Commands {
	
	private static final Logger logger = Logger.getLogger(Commands.class);
	
	/**
	 * Creates a new process.
	 * 
	 * @param template
	 * @param parameters
	 * @return
	 */
	public static WorkflowProcess create(ProcessDefinition template, Map<String, Object> parameters) {
		// The process factory comes from the jBPM configuration under this key rather than being
		// constructed here.
		IProcessFactory factory = (IProcessFactory) JbpmConfiguration.Configs.getObject("jbpm.process.factory");  
		WorkflowProcess process = factory.create(template, ProcessPriority.NORMAL, parameters);
		//	The new process starts without any runtime actions.
		process.getRuntimeActions().clear();
		return process;
	}
	
	/**
	 * Returns the first cached process that has no super process.
	 * 
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static WorkflowProcess find() {
		// Keys are looked up one at a time and the first process with no super process wins; an
		// empty cache or one holding only subprocesses throws.
		ICacheService<WorkflowProcess> cache = getCache();
		for(Object key : cache.getKeys()) {
			WorkflowProcess process = (WorkflowProcess) ((ICacheService) cache).get((Serializable) key);
			if(process.getSuperProcessToken() == null) {
				return process;
			}
		}		
		throw new RuntimeException();
	}
	
	/**
	 * Finds the first node that matches the name of the node being searched for.
	 * 
	 * @param template
	 * @param name
	 * @return
	 */
	public static Node findNode(WorkflowTemplate template, String name) {
		NodeFinder visitor = new NodeFinder(name);
		template.depthFirstTraversal(visitor);
		return visitor.getTarget();
	}
	
	/**
	 * Adds a breakpoint to a node in the process.
	 * 
	 * @param process
	 * @param node
	 */
	public static void addBreakpoint(WorkflowProcess process, Node node) {
		// Only automatic task nodes and node groups take breakpoints; other nodes are left
		// unchanged.
		if((node instanceof AutomaticTaskNode) || (node instanceof NodeGroup)) {
			Set<?> transitions = node.getArrivingTransitions();
			if(transitions == null) {
				return;
			}
			if(transitions.isEmpty()) {
				return;
			}
			for(Object obj : transitions) {
				Transition t = (Transition) obj;
				// One breakpoint action per arriving transition, fired on its "transition" event,
				// so the process stops however the node is reached.
				Action action = new Action ( new Delegation ( Breakpoint.class.getName ( ) ) );
				process.addRuntimeAction(new RuntimeAction(t, "transition", action));
			}
			// Logged only when at least one arriving transition was found.
			logger.info(process.getRootToken()+", set breakpoint at "+node.getName());
		}
	}
	
	/**
	 * Removes a specific breakpoint from a process for a specific node.
	 * 
	 * @param process
	 * @param node
	 */
	public static void removeBreakpoint(WorkflowProcess process, Node node) {
		Set<?> transitions = node.getArrivingTransitions();
		if(transitions == null) {
			return;
		}
		if(transitions.isEmpty()) {
			return;
		}
		for(Object obj : transitions) {
			Transition t = (Transition) obj;
			// Removes every "transition" runtime action on the arriving transitions, not just
			// breakpoints, matched by identity on the transition.
			for(Iterator<?> i=process.getRuntimeActions().iterator(); i.hasNext();) {
				RuntimeAction action = (RuntimeAction) i.next();
				if(action.getGraphElement() == t) {
					if(action.getEventType().equals("transition")) {
						i.remove();
					}
				}
			}
		} 
		// Logged even if no action was actually removed.
		logger.info(process.getRootToken()+", removed breakpoint at "+node.getName());
	}
	
	/**
	 * Suspends a process so that it can be resumed later on and debugged.
	 * 
	 * @param process
	 */
	public static void suspend(WorkflowProcess process) {
		process.getRootToken().suspend();
	}
	
	/**
	 * Starts a newly created process, otherwise resumes it.
	 * 
	 * @param process
	 * @throws DriverException 
	 */
	public static void resume(WorkflowProcess process) throws DriverException {
		// A process never started must be started; resume is used only for one already run.
		if(process.getRootToken().getStatus() == ProcessStatus.CREATED)
			Services.getService(IProcessManagerService.class).start(process.getRootToken());
		else
			Services.getService(IProcessManagerService.class).resume(process.getRootToken());
	}
	
	/**
	 * Returns the process cache.
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static ICacheService<WorkflowProcess> getCache() {
		return ((ICacheService<WorkflowProcess>)ServiceRegistry.getDefault().lookup("Process Cache"));
	}
}
