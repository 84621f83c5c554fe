package com.sysavio.watchpoint.studio.ui.xml;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.jbpm.gd.jpdl.model.Script;
import org.jbpm.gd.jpdl.xml.ScriptDomAdapter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps a script element's text as one CDATA section, indented to match the element's depth in the
 * document.
 */
public class WPScriptDomAdapter extends ScriptDomAdapter
{
	
	private static final String PADDING = "\t"; 
	private static final String INTER_CHILD_SPACING = "\n";

	@Override
	public void notifyChanged(INodeNotifier notifier, int type, Object changedFeature, Object oldValue, Object newValue, int pos)
	{
		if (INodeNotifier.ADD == type)
		{
			handleDomAdd(newValue);
		} else if (INodeNotifier.REMOVE == type)
		{
			handleDomRemove(oldValue);
		} else if (changedFeature != null)
		{
			// Other changes are assumed to come from a Node with a String value.
			doModelUpdate(((Node) changedFeature).getNodeName(), (String) newValue);
		}
	}

	/**
	 * Updates the model based upon a change in the DOM. This implementation handles attributes of a
	 * <script>.
	 * 
	 * @param name The name of the node whose value is changed
	 * @param value The value to which the node has been changed
	 */
	protected void doModelUpdate(String name, String value)
	{
		Script script = (Script) getSemanticElement();
		if ("#cdata-section".equals(name)) //$NON-NLS-1$
		{
			String content = getTextContent();
			script.setScript(content);
		} else if ("#text".equals(name)) //$NON-NLS-1$
		{
			// For spacing nodes - call all the processes
			// that we would call if we were a cdata node, because an update
			// to a spacing (i.e. #text) node needs to also update the cdata node
			// which is the data actually being displayed.
			String content = getTextContent();
			// The DOM is rebuilt before the model is updated, so edits to whitespace text
			// normalize the children back to spacing plus CDATA.
			replaceScriptContent(content);
			script.setScript(content);
		} else
		{
			super.doModelUpdate(name, value);
		}
	}

	/**
	 * Sets the content of the <script> node. This implementation puts a piece of text content inside
	 * a cdata section and a text section as the child of a <script> element.
	 * 
	 * @param content The content of the CDATA section
	 */
	protected void setTextContent(String content)
	{
		String oldContent = getTextContent();
		if (content == null)
		{
			content = ""; //$NON-NLS-1$
		}
		// Skipping unchanged content avoids rewriting the DOM and firing change events again.
		if (content.equals(oldContent))
		{
			return;
		}
		replaceScriptContent(content);
	}

	private void replaceScriptContent(String content)
	{
		removeTextChildren();
		replaceTextChild(content);
	}

	/**
	 * Removes all child nodes of the <script> element that are of type Text or CDATA.
	 */
	protected void removeTextChildren()
	{
		NodeList list = getNode().getChildNodes();

		for (int i = 0; i < list.getLength(); i++)
		{
			short nodeType = list.item(i).getNodeType();

			if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE)
			{
				// Decrementing i compensates for the live NodeList shifting left after a removal,
				// so the next sibling is not skipped.
				getNode().removeChild(list.item(i--));
			}
		}
	}

	/**
	 * Replaces all child nodes of the <script> element that are of type Text.
	 * 
	 * @param content The content of the element
	 */
	protected void replaceTextChild(String content)
	{		
		Node node = getNode();
		Document document = node.getOwnerDocument();
		// Empty content leaves the element with no text children at all.
		if (content != null && !content.equals("")) {
			int level = getNodeLevel();
			// For a script at level 3 this gives "\n\t\t\t" before the CDATA and "\n\t\t" after
			// it, so the closing tag lines up with its parent's children.
			node.appendChild(document.createTextNode(getElementSpacingString(level)));
			node.appendChild(document.createCDATASection(content));
			node.appendChild(document.createTextNode(getElementSpacingString(level-1)));
		}		
	}
	
	/**
	 * Counts this node and its ancestors below the owner document.
	 * @return int
	 */
	private int getNodeLevel() {
		int result = 0;
		Node node = getNode();
		Document document = node.getOwnerDocument();
		while (node != null && node != document) {
			result++;
			node = node.getParentNode();
		}
		return result;
	}
	
	/**
	 * 
	 * @param level Number of repetitions
	 * @return String Newline and tabs as appropriate for current depth of <script>
	 */
	private String getElementSpacingString(int level) {
		StringBuilder result = new StringBuilder();
		result.append(INTER_CHILD_SPACING);
		for (int i=0; i<level; i++)
			result.append(PADDING);
		return result.toString();
	}
}
