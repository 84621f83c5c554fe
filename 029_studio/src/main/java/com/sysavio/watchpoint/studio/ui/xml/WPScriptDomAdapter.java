/*
 * Keeps a jPDL script element's text in step with its Script model and stores the script body as
 * one CDATA section indented to the element's depth. DOM notifications reach notifyChanged and
 * turn into child add or remove handling, or into updates in doModelUpdate. setTextContent writes
 * in the other direction. Both directions rebuild the text by replacing all text and CDATA
 * children with whitespace, CDATA, whitespace.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.jbpm.gd.jpdl.model.Script;
import org.jbpm.gd.jpdl.xml.ScriptDomAdapter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WPScriptDomAdapter extends ScriptDomAdapter {

	private static final String PADDING = "\t"; //$NON-NLS-1$

	private static final String INTER_CHILD_SPACING = "\n"; //$NON-NLS-1$

	@Override
	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature,
			Object oldValue, Object newValue, int pos) {
		if (INodeNotifier.ADD == eventType) {
			handleDomAdd(newValue);
		} else if (INodeNotifier.REMOVE == eventType) {
			handleDomRemove(oldValue);
		} else if (changedFeature != null) {
			// Events other than add and remove that carry no changed feature are ignored;
			// otherwise the feature is treated as a DOM node and its name selects the update.
			doModelUpdate(((Node) changedFeature).getNodeName(), (String) newValue);
		}
	}

	/*
	 * Attribute updates */

	@Override
	protected void doModelUpdate(String name, String newValue) {
		Script script = (Script) getSemanticElement();

		// A CDATA edit only updates the model; the DOM is already in CDATA form.
		if ("#cdata-section".equals(name)) { //$NON-NLS-1$
			String content = getTextContent();
			script.setScript(content);
		} else if ("#text".equals(name)) { //$NON-NLS-1$
			// The content is read before replaceScriptContent removes the text children, then the
			// plain text is rewritten as CDATA and stored in the model.
			String content = getTextContent();
			replaceScriptContent(content);
			script.setScript(content);
		} else {
			super.doModelUpdate(name, newValue);
		}
	}

	protected void setTextContent(String content) {
		String oldContent = getTextContent();

		// Null is treated as empty text, and unchanged content skips rewriting the children.
		if (content == null) {
			content = ""; //$NON-NLS-1$
		}
		if (content.equals(oldContent)) {
			return;
		}

		// Empty content leaves the element with no text children, because replaceTextChild returns
		// early.
		replaceScriptContent(content);
	}

	private void replaceScriptContent(String content) {
		removeTextChildren();
		replaceTextChild(content);
	}

	private void removeTextChildren() {
		NodeList list = getNode().getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			short nodeType = list.item(i).getNodeType();
			if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
				// The child NodeList is live, so a removal shifts later nodes down; i-- makes the
				// loop check the same index again.
				getNode().removeChild(list.item(i--));
			}
		}
	}

	private void replaceTextChild(String content) {
		Node node = getNode();
		Document document = node.getOwnerDocument();

		if (content == null || content.equals("")) { //$NON-NLS-1$
			return;
		}

		// For a script element nested as process, then action, then script, the level is 3.
		int level = getNodeLevel();

		// With level 3 this writes "\n\t\t\t" before the CDATA and "\n\t\t" after it, so the
		// closing tag lines up one tab shallower than the content.
		node.appendChild(document.createTextNode(getElementSpacingString(level)));
		node.appendChild(document.createCDATASection(content));
		node.appendChild(document.createTextNode(getElementSpacingString(level - 1)));
	}

	private int getNodeLevel() {
		int result = 0;

		Node node = getNode();
		Document document = node.getOwnerDocument();

		// Counts the node and each ancestor below the document; a root element gives 1.
		for (; node != null && node != document; node = node.getParentNode()) {
			result += 1;
		}

		return result;
	}

	/**
	 * Returns a newline followed by one tab per level; level 0 gives just "\n".
	 */
	private String getElementSpacingString(int level) {
		StringBuilder result = new StringBuilder();

		result.append(INTER_CHILD_SPACING);

		for (int i = 0; i < level; i++) {
			result.append(PADDING);
		}

		return result.toString();
	}
}
