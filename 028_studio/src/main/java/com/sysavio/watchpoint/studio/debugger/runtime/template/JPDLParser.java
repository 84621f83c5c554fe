/*
 * Reads a jPDL process definition from a file and prepares it for simulation. Node enter and leave
 * actions become simulation handlers. Transition actions are dropped. Message and
 * task-notification actions are redirected to simulation handlers. A process-end handler is added.
 * Each sub-process is parsed recursively from its own directory. Every definition read,
 * sub-processes included, is saved through the template loader service.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.template;

import com.sysavio.watchpoint.studio.debugger.runtime.Services;
import com.sysavio.watchpoint.studio.debugger.runtime.exe.ManualTaskHandler;
import com.sysavio.watchpoint.studio.debugger.runtime.exe.NodeEnterHandler;
import com.sysavio.watchpoint.studio.debugger.runtime.exe.NodeLeaveHandler;
import com.sysavio.watchpoint.studio.debugger.runtime.exe.ProcessEndHandler;
import com.sysavio.watchpoint.studio.debugger.runtime.exe.SimulationDataHandler;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.driver.DriverException;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;
import com.sysavio.workflow.driver.template.ExtendedJpdlXmlReader;
import com.sysavio.workflow.driver.template.TemplateReaderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.jbpm.graph.def.Action;
import org.jbpm.graph.def.Event;
import org.jbpm.graph.def.GraphElement;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.NodeCollection;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.node.Decision;
import org.jbpm.graph.node.NodeTypes;
import org.jbpm.graph.node.ProcessState;
import org.jbpm.graph.node.StartState;
import org.jbpm.instantiation.Delegation;

public class JPDLParser extends ExtendedJpdlXmlReader {

	private static final long serialVersionUID = -8644316196789750523L;
	private static final Logger logger = Logger.getLogger(JPDLParser.class);
	
	private File dir;
	
	public JPDLParser(String file) throws FileNotFoundException {
		super(new FileInputStream(file));
		// The base directory is two levels above the file. For example,
		// a/b/c/processdefinition.xml gives a/b, and sub-processes are looked up beneath it.
		dir = new File(file).getParentFile().getParentFile();
	}
	
	public ProcessDefinition readProcessDefinition() {
		super.readProcessDefinition();
		
		// Hooks ProcessEndHandler to the process-end event so the simulation is notified when the
		// process finishes.
		Event e = new Event(processDefinition, "process-end");
		e.addAction(new Action(new Delegation(ProcessEndHandler.class.getName())));
		processDefinition.addEvent(e);
		
		save(processDefinition);
		return processDefinition;
	}

	protected void parseProtectionKeys(Element processDefinitionElement) {
		// protection keys are ignored
	}

	public Map<String, String> getPredefinedActions() {
		return new HashMap<String, String>();
	}
	
	public void readNodes(final Element nodesElement, final NodeCollection parent) {
		
		// Element names with no registered node type are skipped silently. Failed instantiation
		// and a second start-state are recorded as errors, and the element is skipped.
		for (Iterator i = nodesElement.elementIterator(); i.hasNext();) {
			Element nodeElement = (Element) i.next();
			String elementName = nodeElement.getName();
			Class nodeType = NodeTypes.getNodeType(elementName);
			
			if (nodeType == null) {
				continue;
			}

			Node node = null;
			try {
				node = (Node) nodeType.newInstance();
			} catch (Exception e) {
				addError("Couldn't instantiate node " + elementName + " of type " + nodeType.getName(), e);
				continue;
			}
			
			node.setProcessDefinition(processDefinition);
			if (node instanceof StartState) {
				if (processDefinition.getStartState() != null) {
					addError("At most one start-state allowed in a process");
					continue;
				}
			}

			readNode(nodeElement, node, parent);
			if (node instanceof ProcessState) {
				// sub-processes are parsed and saved from their own directory
				File f = new File(dir, nodeElement.element("sub-process").attributeValue("name"));
				parse(new File(f, "processdefinition.xml").getAbsolutePath());
			} else {
				boolean isDecision = (node instanceof Decision);
			}

			node.read(nodeElement, this);
		}
	}
	
	protected void addAction(GraphElement graphElement, String eventType, Action action) {
		// Returning early drops every action on transitions, so they never run during simulation.
		if ("transition".equals(eventType)) {
			return;
		}
		
		// The parsed action is discarded and replaced, so only the simulator's enter and leave
		// handlers run on nodes and super-states.
		if ("node-leave".equals(eventType) || "superstate-leave".equals(eventType)) {
			action = new Action(new Delegation(NodeLeaveHandler.class.getName()));
		} else if ("node-enter".equals(eventType) || "superstate-enter".equals(eventType)) {
			action = new Action(new Delegation(NodeEnterHandler.class.getName()));
		}
		
		super.addAction(graphElement, eventType, action);
	}

	public Action readSingleAction(Element element) {
		Action a = super.readSingleAction(element);
		if (a != null && a.getActionDelegation() != null) {
			Delegation d = a.getActionDelegation();
			String className = d.getClassName();
			// Matching is by class-name suffix, and the configuration is cleared so the
			// replacement handler is not given the original settings.
			if (className.endsWith("MessageEmitter") || className.endsWith("MessageReceiver")) {
				d.setClassName(SimulationDataHandler.class.getName());
				d.setConfiguration(null);
			} else if (className.endsWith("TaskNotificationHandler")) {
				d.setClassName(ManualTaskHandler.class.getName());
				d.setConfiguration(null);
			} else {
				logger.info(className);
			}
		}
		return a;
	}

	protected void readExceptionHandler(Element exceptionHandlerElement, GraphElement graphElement) {
		super.readExceptionHandler(exceptionHandlerElement, graphElement);
	}
	
	protected void parse(String processDefinitionFile) {
		try {
			// A fresh parser is used for each sub-process, so its base directory is derived from
			// the sub-process's own path.
			new JPDLParser(processDefinitionFile).readProcessDefinition();
		} catch (FileNotFoundException e) {
			throw new TemplateReaderException(processDefinitionFile, e);
		}
	}
	
	protected void save(ProcessDefinition pd) {
		try {
			// The definition must be a WorkflowTemplate for this cast; driver failures are
			// rethrown as TemplateReaderException.
			Services.getService(ITemplateLoaderService.class).update((WorkflowTemplate) pd);
		} catch (DriverException e) {
			throw new TemplateReaderException(":(", e);
		}
	}
	
}
