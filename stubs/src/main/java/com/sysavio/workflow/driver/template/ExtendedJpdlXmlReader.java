package com.sysavio.workflow.driver.template;

import com.sysavio.workflow.core.WorkflowTemplate;

import java.io.InputStream;

import org.dom4j.Element;
import org.jbpm.jpdl.JpdlException;
import org.jbpm.jpdl.xml.JpdlParser;
import org.jbpm.jpdl.xml.JpdlXmlReader;
import org.jbpm.jpdl.xml.Problem;

/**
 * Stand-in for the workflow engine's jPDL reader: it reads a template with jBPM's reader, into a
 * {@link WorkflowTemplate} instead of a plain process definition.
 */
public class ExtendedJpdlXmlReader extends JpdlXmlReader {

	private static final long serialVersionUID = 1L;

	public ExtendedJpdlXmlReader(InputStream in) {
		super(new org.xml.sax.InputSource(in));
	}

	public org.jbpm.graph.def.ProcessDefinition readProcessDefinition() {
		processDefinition = new WorkflowTemplate();
		problems = new java.util.ArrayList();
		unresolvedTransitionDestinations = new java.util.ArrayList();
		unresolvedActionReferences = new java.util.ArrayList();
		try {
			Element root = JpdlParser.parse(inputSource, this).getRootElement();
			parseProcessDefinitionAttributes(root);
			String description = root.elementTextTrim("description");
			if (description != null) {
				processDefinition.setDescription(description);
			}
			readSwimlanes(root);
			readActions(root, null, null);
			readNodes(root, processDefinition);
			readEvents(root, processDefinition);
			readExceptionHandlers(root, processDefinition);
			readTasks(root, null);
			resolveTransitionDestinations();
			resolveActionReferences();
			verifySwimlaneAssignments();
		} catch (Exception e) {
			addProblem(new Problem(Problem.LEVEL_ERROR, "couldn't parse process definition", e));
		}
		if (Problem.containsProblemsOfLevel(problems, Problem.LEVEL_ERROR)) {
			throw new JpdlException(problems);
		}
		return processDefinition;
	}
}
