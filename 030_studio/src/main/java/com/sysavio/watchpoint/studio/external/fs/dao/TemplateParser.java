/*
 * Turns a template's jPDL document into a WorkflowTemplateDTO for indexing. Both public entry
 * points delegate to parse(Document, String). The file variant loads the XML and, when present,
 * the sibling processdefinition.gpd as text; the editor variant passes the editor's document with
 * no diagram. Each then sets the workspace path and project name, which the core parse leaves
 * unset. The core parse fills in the name, version and serialised XML, then adds one message per
 * qualifying node definition and one sub-process entry per sub-process element, each pointing back
 * at the template.
 */
package com.sysavio.watchpoint.studio.external.fs.dao;

import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO.TemplateMessageType;
import com.sysavio.watchpoint.studio.dto.TemplateSubProcessDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IFileEditorInput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a template file (jPDL) into the template's index entry: its name and version, its XML and diagram, the
 * messages its node definitions send or receive and the templates it starts as sub-processes.
 */
public class TemplateParser {

	/**
	 * Matched with getElementsByTagName, so node definitions at any depth below the root are
	 * found.
	 */
	private static final String NODE_DEFINITION = "nodeDefinition";

	/** the index entry of a template file in the workspace (the diagram is the processdefinition.gpd beside it) */
	public static WorkflowTemplateDTO parse(IFile file) throws Exception {
		InputStream in = file.getContents();
		Document document = XMLDocumentUtility.loadFile(in, false);
		// The diagram name is fixed, so every template in one folder reads the same diagram file.
		IFile gpd = file.getParent().getFile(new Path("processdefinition.gpd"));
		WorkflowTemplateDTO template = parse(document, gpd.exists() ? read(gpd) : null);
		template.setPath(file.getFullPath().toPortableString());
		template.setProjectName(file.getProject().getName());
		return template;
	}

	/** the index entry of the template that an editor shows */
	public static WorkflowTemplateDTO parse(WatchPointTemplateEditor editor) throws Exception {
		WorkflowTemplateDTO template = parse(editor.getDocumentElement(), null);
		if (editor.getEditorInput() instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
			template.setPath(file.getFullPath().toPortableString());
			template.setProjectName(file.getProject().getName());
		}
		return template;
	}

	static WorkflowTemplateDTO parse(Document document, String gpd) throws Exception {
		Element root = document.getDocumentElement();
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName(root.getAttribute("name"));
		// DOM returns an empty string for a missing attribute, so the version then stays unset; a
		// value such as "3" becomes 3, and a non-numeric one throws NumberFormatException out of
		// parse.
		if (root.getAttribute("version").length() > 0) {
			template.setVersion(Integer.parseInt(root.getAttribute("version")));
		}
		template.setXml(FileUtil.convertDocument(document));
		template.setGpd(gpd);

		NodeList nodeDefinitions = root.getElementsByTagName(NODE_DEFINITION);
		for (int i = 0; i < nodeDefinitions.getLength(); i++) {
			Element node = (Element) nodeDefinitions.item(i);
			// A super-state element anywhere inside the definition makes it a super state, and its
			// UID is then never looked up.
			boolean superState = node.getElementsByTagName("super-state").getLength() > 0;
			String uid = superState ? null : getUid(node);
			// Definitions that are neither super states nor send or receive a UID, such as one
			// without an auto-task, get no message.
			if (!superState && uid == null) {
				continue;
			}
			TemplateMessageDTO message = new TemplateMessageDTO();
			message.setTemplate(template);
			message.setTemplateNodeName(node.getAttribute("name"));
			message.setNodeDefinitionName(node.getAttribute("definitionName"));
			message.setNodeType(superState ? TemplateMessageType.SuperState : TemplateMessageType.MessageNode);
			// Only message nodes carry a UID and the system id derived from it.
			if (uid != null) {
				message.setMessageUID(uid);
				message.setSystemID(Utility.getSystemIDByMessageUID(uid));
			}
			template.getMessages().add(message);
		}

		// Duplicate sub-process names are kept, one entry per element.
		NodeList subProcesses = root.getElementsByTagName("sub-process");
		for (int i = 0; i < subProcesses.getLength(); i++) {
			TemplateSubProcessDTO subProcess = new TemplateSubProcessDTO();
			subProcess.setTemplate(template);
			subProcess.setSubProcessName(((Element) subProcesses.item(i)).getAttribute("name"));
			template.getSubprocesses().add(subProcess);
		}
		return template;
	}

	/** the UID that a message node definition sends, else receives; null when it has none */
	private static String getUid(Element node) throws Exception {
		XPath xpath = XPathFactory.newInstance().newXPath();
		// The string result is the trimmed text of the first matching send below an auto-task; a
		// send wins over a receive, so a node with send A and receive B yields A.
		String uid = xpath.evaluate("auto-task//send", node).trim();
		if (uid.length() == 0) {
			uid = xpath.evaluate("auto-task//receive", node).trim();
		}
		return uid.length() == 0 ? null : uid;
	}

	private static String read(IFile file) throws Exception {
		InputStream in = file.getContents();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toString(file.getCharset());
		} finally {
			in.close();
		}
	}
}

