/*
 * Exports workflow templates into a temporary folder and checks the jPDL text written for each.
 * The export helper builds a template DTO from a name and XML text, hands it to the exporter the
 * factory returns for WorkflowTemplateDTO, and reads back the file at name/name.jpdl. Most tests
 * pass raw template XML and assert on substrings of that file: converted decision and condition
 * expressions, message nodes, and super-state definitions. The GROUP text is shared by two tests.
 * The last test skips the file and calls postProcess directly on a template parsed from GROUP.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The template export writes the template as the engine deploys it, with its decision and condition expressions
 * converted, into a folder named after the template.
 */
public class WorkflowTemplateFileExporterTest {

	/**
	 * The rule gives each test a new root folder and deletes it afterwards, so files from one
	 * export are never read by another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** exports the template to the temporary folder and returns the jPDL written for it */
	private String export(String name, String xml) throws Exception {
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName(name);
		template.setXml(xml);
		// The exporter is chosen by the DTO's class, and the export folder path is its only input
		// attribute.
		WatchPointDTOExporterFactory.createFactory().getExporter(WorkflowTemplateDTO.class).export(template,
				Collections.<String, Object>singletonMap(ExporterInputAttributes.EXPORT_FOLDER_PATH,
						folder.getRoot().getPath()));
		// The file is read from the name/name.jpdl layout under the root folder; if the exporter
		// writes it anywhere else, readAllBytes throws and the test fails with that exception
		// rather than with an assertion.
		return new String(Files.readAllBytes(new File(folder.getRoot(), name + "/" + name + ".jpdl").toPath()), "UTF-8");
	}

	@Test
	public void writesTheTemplateWithConvertedExpressions() throws Exception {
		// The decision and its transition's condition carry the same bare expression, size ==
		// 'big', with no #{ } around it.
		String written = export("ingest", "<process-definition name=\"ingest\">"
				+ "<start-state name=\"start\"><transition name=\"go\" to=\"check\"/></start-state>"
				+ "<decision name=\"check\" expression=\"size == 'big'\">"
				+ "<transition name=\"big\" to=\"end\"><condition expression=\"size == 'big'\"/></transition></decision>"
				+ "<end-state name=\"end\"/></process-definition>");
		// The written text is the assertion message, so a failure prints the whole jPDL; the
		// decision's expression must come out wrapped as #{size == 'big'}.
		assertTrue(written, written.contains("expression=\"#{size == 'big'}\""));
		// The first and last positions of the wrapped expression differ only when it occurs at
		// least twice, so both the decision and the condition must have been converted.
		assertTrue(written, written.indexOf("#{size == 'big'}") != written.lastIndexOf("#{size == 'big'}"));
	}

	/** a message node is deployed as its auto-task, under the template node's name and with one due-date timer */
	@Test
	public void writesAMessageNodeAsItsTaskUnderTheNodeName() throws Exception {
		// The template node node1 wraps an auto-task named StartJob that already has a node-enter
		// create-timer and a node-leave timer-delete action.
		String written = export("flow", "<process-definition name=\"flow\">"
				+ "<start-state name=\"start\"><transition name=\"go\" to=\"node1\"/></start-state><end-state name=\"end\"/>"
				+ "<nodeDefinition definitionName=\"StartJob\" duedate=\"\" name=\"node1\">"
				+ "<auto-task duedate=\"00:10:00\" name=\"StartJob\"><event type=\"node-enter\"><create-timer duedate=\"00:10:00\">"
				+ "<action ref-name=\"timer-fire\"/></create-timer></event><event type=\"node-leave\"><action ref-name=\"timer-delete\"/>"
				+ "</event><action class=\"com.sysavio.watchpoint.cms.action.MessageEmitter\"><send>014202.WK1</send></action>"
				+ "<resource-group name=\"G\"/></auto-task><transition name=\"go\" to=\"end\"/></nodeDefinition></process-definition>");
		// The deployed node must carry the template node's name, node1, and the task's own name,
		// StartJob, must not appear as a name anywhere in the output.
		assertTrue(written, written.contains("name=\"node1\"") && !written.contains("name=\"StartJob\""));
		// The first and last positions of node-enter match when it occurs at most once, which
		// rules out a second timer event being added beside the existing one.
		assertTrue(written, written.indexOf("node-enter") == written.lastIndexOf("node-enter"));
	}

	/** a super-state definition whose inner message node's variable names no variable of the super state */
	private static final String GROUP = "<process-definition name=\"group\">"
			+ "<start-state name=\"start\"><transition name=\"go\" to=\"group1\"/></start-state>"
			+ "<nodeDefinition definitionName=\"Group\" name=\"group1\"><super-state name=\"Group\">"
			+ "<nodeDefinition definitionName=\"StartJob\" name=\"inner\"><auto-task name=\"StartJob\"><task><controller>"
			+ "<variable name=\"size\" mapped-name=\"jobSize\" access=\"read,write\"/></controller></task>"
			+ "<action class=\"com.sysavio.watchpoint.cms.action.MessageEmitter\"><send>014202.WK1</send></action></auto-task>"
			+ "<transition name=\"done\" to=\"exit\"/></nodeDefinition><end-state name=\"exit\"/></super-state>"
			+ "<transition name=\"go\" to=\"end\"/></nodeDefinition><end-state name=\"end\"/></process-definition>";

	/**
	 * The inner node maps size to jobSize, but the super state declares no variable of its own;
	 * the export must still complete and write the inner node.
	 */
	@Test
	public void exportsASuperStateWhoseInnerVariableNamesNoSuperStateVariable() throws Exception {
		assertTrue(export("group", GROUP).contains("name=\"inner\""));
	}

	/** a decision inside a super-state definition whose expression names no variable of the super state */
	@Test
	public void exportsASuperStateWhoseDecisionNamesNoSuperStateVariable() throws Exception {
		// The decision inside the super state uses size, which the enclosing super state does not
		// declare as a variable.
		String written = export("choice", "<process-definition name=\"choice\">"
				+ "<start-state name=\"start\"><transition name=\"go\" to=\"group1\"/></start-state>"
				+ "<nodeDefinition definitionName=\"Group\" name=\"group1\"><super-state name=\"Group\">"
				+ "<decision name=\"check\" expression=\"size == 'big'\"><transition name=\"big\" to=\"exit\"/></decision>"
				+ "<end-state name=\"exit\"/></super-state>"
				+ "<transition name=\"go\" to=\"end\"/></nodeDefinition><end-state name=\"end\"/></process-definition>");
		// The check matches the bare expression as well as the #{...} form, so it only proves the
		// expression survives the export.
		assertTrue(written, written.contains("size == 'big'"));
	}

	/** a super-state definition whose first step is the target of a loop back is entered at that step */
	@Test
	public void exportsASuperStateWhoseFirstStepIsTheTargetOfALoopBack() throws Exception {
		// The first inner node, step, is also the target of the decision's again transition, which
		// forms the loop back.
		String written = export("retry", "<process-definition name=\"retry\">"
				+ "<start-state name=\"start\"><transition name=\"go\" to=\"group1\"/></start-state>"
				+ "<nodeDefinition definitionName=\"Group\" name=\"group1\"><super-state name=\"Group\">"
				+ "<node name=\"step\"><transition name=\"done\" to=\"check\"/></node>"
				+ "<decision name=\"check\" expression=\"size == 'big'\"><transition name=\"again\" to=\"step\"/>"
				+ "<transition name=\"ok\" to=\"exit\"/></decision><end-state name=\"exit\"/></super-state>"
				+ "<transition name=\"go\" to=\"end\"/></nodeDefinition><end-state name=\"end\"/></process-definition>");
		// The start state's transition into group1 must be written with the path to the inner
		// step, group1/step.
		assertTrue(written, written.contains("to=\"group1/step\""));
	}

	/** a null entry in a super-state definition's variables counts as unmapped and is dropped */
	@Test
	public void dropsANullVariableOfASuperStateDefinition() throws Exception {
		// The template is parsed from the GROUP text without any export.
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate(GROUP);
		// Node elements come in document order (start, group1, end), so index 1 is the super-state
		// definition.
		NodeDefinition group = (NodeDefinition) template.getNodeElements()[1];
		// A null entry is added to the list that getVariables returns, beside the entries parsed
		// from the text.
		group.getVariables().add(null);
		// postProcess runs on a new exporter with no export folder, because no file is written
		// here.
		new WorkflowTemplateFileExporter().postProcess(template);
		assertFalse(group.getVariables().contains(null));
	}
}
