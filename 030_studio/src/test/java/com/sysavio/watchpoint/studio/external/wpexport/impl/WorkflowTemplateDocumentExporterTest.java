/*
 * Runs the documentation export on real files, using proxies that present java.io.File as Eclipse
 * IFile and IFolder. It then reads the workflow.html written next to the template and checks the
 * heading, description, required variables and node positions. A second test exports a template
 * whose message node names no definition.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The template builder's documentation export: workflow.html beside the template, from the FreeMarker page.
 */
public class WorkflowTemplateDocumentExporterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** the workspace's view of a file or folder, as the template builder hands it on */
	private static <T> T resource(final Class<T> type, final File file) {
		// The dynamic proxy answers only the calls listed below. Any other method throws
		// UnsupportedOperationException with the method's name, so the test fails loudly if the
		// exporter uses more of the resource API.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("getContents"))
					return new FileInputStream(file);
				if (name.equals("getParent"))
					return resource(IFolder.class, file.getParentFile());
				// Paths resolve as children of this file, so getFile on the template's parent
				// reaches workflow.html and processdefinition.gpd beside the template.
				if (name.equals("getFile"))
					return resource(IFile.class, new File(file, ((IPath) args[0]).toString()));
				if (name.equals("exists"))
					return file.exists();
				// Both create and setContents copy the stream in the first argument over the file,
				// so the export can write whether or not workflow.html already exists.
				if (name.equals("create") || name.equals("setContents")) {
					Files.copy((InputStream) args[0], file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return null;
				}
				throw new UnsupportedOperationException(name);
			}
		}));
	}

	@Test
	public void writesTheTemplatesNameRequiredVariablesAndNodesIntoWorkflowHtml() throws Exception {
		File jpdl = new File(folder.getRoot(), "encode.jpdl");
		// The title variable is required and mapped to Title, so it must appear in the variables
		// table. The description's first line is expected as a paragraph.
		Files.write(jpdl.toPath(), ("<process-definition name=\"encode\"><description>Encodes a title\n@author studio</description>"
				+ "<start-state name=\"start\"><task name=\"start\"><controller>"
				+ "<variable name=\"title\" access=\"read,write,required\" mapped-name=\"Title\"/></controller></task>"
				+ "<transition to=\"end\"/></start-state><end-state name=\"end\"/></process-definition>")
				.getBytes(StandardCharsets.UTF_8));
		// The diagram is read from processdefinition.gpd in the same folder, not from a file named
		// after the template. Node start sits at x -20, left of the canvas.
		Files.write(new File(folder.getRoot(), "processdefinition.gpd").toPath(), ("<root-container name=\"encode\">"
				+ "<node name=\"start\" x=\"-20\" y=\"10\" width=\"80\" height=\"40\"/>"
				+ "<node name=\"end\" x=\"100\" y=\"10\" width=\"80\" height=\"40\"/></root-container>")
				.getBytes(StandardCharsets.UTF_8));

		WorkflowTemplateDocumentExporter.getInstance().export(resource(IFile.class, jpdl));

		String html = new String(Files.readAllBytes(new File(folder.getRoot(), "workflow.html").toPath()), StandardCharsets.UTF_8);
		// Only the start of the heading is checked, because the version text follows it.
		assertTrue(html, html.contains("<h1>encode (version"));
		assertTrue(html, html.contains("<p>Encodes a title</p>"));
		assertTrue(html, html.contains("<td>title</td><td>Title</td>"));
		// the canvas is shifted so that no node lies left of it
		assertTrue(html, html.contains("\"nodeName\":\"start\"") && html.contains("\"x\":0"));
		// The shift is 0 - (-20) = 20, so end moves from 100 to 120. This shows that every node
		// moves by the same amount, not only the leftmost one.
		assertTrue(html, html.contains("\"nodeName\":\"end\"") && html.contains("\"x\":120"));
	}

	/** a message node just put in a template, not yet bound to a resource type's definition, is exported as such */
	@Test
	public void exportsAMessageNodeNotYetBound() throws Exception {
		File jpdl = new File(folder.getRoot(), "bind.jpdl");
		// The nodeDefinition has a name but no definitionName and no node inside it, which is the
		// unbound case.
		Files.write(jpdl.toPath(), "<process-definition name=\"bind\"><nodeDefinition name=\"node1\"/></process-definition>"
				.getBytes(StandardCharsets.UTF_8));
		// One diagram node matches the definition's name, so the node has a position to export.
		Files.write(new File(folder.getRoot(), "processdefinition.gpd").toPath(),
				"<root-container name=\"bind\"><node name=\"node1\" x=\"0\" y=\"0\" width=\"80\" height=\"40\"/></root-container>"
						.getBytes(StandardCharsets.UTF_8));

		WorkflowTemplateDocumentExporter.getInstance().export(resource(IFile.class, jpdl));

		String html = new String(Files.readAllBytes(new File(folder.getRoot(), "workflow.html").toPath()), StandardCharsets.UTF_8);
		// Only the node's presence in the page data is checked. Reaching this line also shows the
		// export did not throw.
		assertTrue(html, html.contains("\"nodeName\":\"node1\""));
	}
}
