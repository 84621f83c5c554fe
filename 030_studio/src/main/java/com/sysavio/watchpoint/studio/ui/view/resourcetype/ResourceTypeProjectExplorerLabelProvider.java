/*
 * Turns the resource type tree's elements (ResourceType, NodeDefinitionDTO, WPVariable and
 * NameValuePair) into a label, an icon and a tooltip for a navigator view. getText and
 * getDescription run one instanceof test per type in turn and return an empty string for any other
 * element. getImage picks an icon path and loads it through Utility.getImage into an ImageRegistry
 * that this provider owns; dispose frees that registry. For message node definitions, the icon
 * choice and the tooltip both parse the node's XML through getNodeDefinitionUID, which reads the
 * send or receive UID.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.IDescriptionProvider;
import org.eclipse.ui.statushandlers.StatusManager;
import org.w3c.dom.Document;

/**
 * A LabelProvider of ResourceType Nodes in the Project Explorer Tree.
 * Used to associate label, icon, and tooltip.
 */
public class ResourceTypeProjectExplorerLabelProvider extends LabelProvider implements IDescriptionProvider {

	/**
	 * Icon file names, used as keys into the image registry through Utility.getImage.
	 */
	private static final String RESOURCE_TYPE_IMAGE_PATH = "resource_type.png"; //$NON-NLS-1$

	private static final String INCOMING_MESSAGE_IMAGE_PATH = "message_incoming.png"; //$NON-NLS-1$

	private static final String OUTGOING_MESSAGE_IMAGE_PATH = "message_outgoing.png"; //$NON-NLS-1$

	private static final String MESSAGE_VARIABLE_IMAGE_PATH = "icon_node.png"; //$NON-NLS-1$

	// Takes the current thread's Display, so the provider is made on the UI thread.
	private final ImageRegistry images = new ImageRegistry();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {

		// Stays empty for elements of none of the four handled types.
		String text = ""; //$NON-NLS-1$

		if (element instanceof ResourceType) {
			ResourceType resourceType = (ResourceType) element;

			text = "Resource Type : " + resourceType.getName(); //$NON-NLS-1$
		}

		if (element instanceof NodeDefinitionDTO) {
			NodeDefinitionDTO nodeDefinition = (NodeDefinitionDTO) element;

			text = nodeDefinition.getName();

			// Any node type other than MessageNode is labelled as a superstate.
			if (nodeDefinition.getType() == NodeDefinitionType.MessageNode) {
				text += " (Message)"; //$NON-NLS-1$
			}
			else {
				text += " (SuperState)"; //$NON-NLS-1$
			}
		}

		if (element instanceof WPVariable) {
			WPVariable var = (WPVariable) element;

			text = var.getMappedName();

			// A null access counts as empty, so no direction suffix is added. "write" shows as in
			// and "read" as out; for example, mapped name "Amount" with access "read" and a
			// composite key gives "Amount : out : key".
			String readorwrite = (var.getAccess() != null ? var.getAccess() : "");  //$NON-NLS-1$
			if (readorwrite.equals("write")) { //$NON-NLS-1$
				text += " : in"; //$NON-NLS-1$
			}
			else if (readorwrite.equals("read")) { //$NON-NLS-1$
				text += " : out"; //$NON-NLS-1$
			}

			if(var.isCompositeKey()) {
				text += " : key";
			}

		}

		if (element instanceof NameValuePair) {
			NameValuePair var = (NameValuePair) element;

			// Constants are always labelled as outputs.
			text = var.getName() + " : out (Constant)"; //$NON-NLS-1$
		}

		return text;
	}

	/**
	 * Returns a cached Image per icon path. Returns null for element types not handled below.
	 */
	public Image getImage(Object element) {
		// Stays null for element types not tested below, so no icon is shown for them.
		Image image = null;

		if (element instanceof ResourceType) {
			image = createImage(RESOURCE_TYPE_IMAGE_PATH);
		}

		if (element instanceof NodeDefinitionDTO) {
			NodeDefinitionDTO nodeDefinition = (NodeDefinitionDTO) element;
			// Superstates always get the outgoing icon; message nodes choose by UID prefix
			// instead.
			if (nodeDefinition.getType() == NodeDefinitionType.SuperState) {
				image = createImage(OUTGOING_MESSAGE_IMAGE_PATH);
			}
			else {				

				// The node XML is parsed again on every call. A null UID (a parse failure) or one
				// not starting with "01" gives the incoming icon; for example "0100" gives
				// outgoing and "0200" gives incoming.
				String uid = getNodeDefinitionUID(nodeDefinition.getXml());
				if (uid == null || !uid.startsWith("01")) {
					image = createImage(INCOMING_MESSAGE_IMAGE_PATH);
				}
				else {
					image = createImage(OUTGOING_MESSAGE_IMAGE_PATH);
				}
			}
		}

		if (element instanceof WPVariable) {
			image = createImage(MESSAGE_VARIABLE_IMAGE_PATH);
		}

		if (element instanceof NameValuePair) {
			image = createImage(MESSAGE_VARIABLE_IMAGE_PATH);
		}

		return image;
	}

	/**
	 * Returns an image for the path passed in.
	 * 
	 * @param path
	 *            path to the image file
	 * 
	 * @return Image
	 */
	private Image createImage(String path) {

		// A null path returns no image instead of reaching the registry lookup.
		if (path == null) {
			return null;
		}

		return Utility.getImage(images, path);
	}

	public void dispose() {
		// Releases every image cached in this provider's registry before the base class is
		// disposed.
		images.dispose();
		super.dispose();
	}

	private String getNodeDefinitionUID(String xmlString) {

		String uid = null;

		try {
			Document doc = XMLDocumentUtility.loadXml(xmlString);
			XPath xpath = XPathFactory.newInstance().newXPath();

			// Evaluating as STRING returns the text of the first matching element, or an empty
			// string when none matches. Trimming makes whitespace-only text count as absent.
			String sendNodeUID = (String) xpath.evaluate("//action/send", doc.getDocumentElement(), XPathConstants.STRING); //$NON-NLS-1$
			sendNodeUID = sendNodeUID.trim();
			String receiveNodeUID = (String) xpath.evaluate("//action/receive", doc.getDocumentElement(), XPathConstants.STRING); //$NON-NLS-1$
			receiveNodeUID = receiveNodeUID.trim();

			// The send UID wins; the receive UID is used only when send is empty, e.g. send "" and
			// receive "0201" gives "0201".
			uid = (sendNodeUID.length() == 0 ? receiveNodeUID : sendNodeUID);

		} catch (Exception e) {
			String errorMessage = "Error fetching the Node Definition UID"; //$NON-NLS-1$
			Status status =
					new Status(IStatus.ERROR, "WatchPoint Studio", IStatus.ERROR, //$NON-NLS-1$
							errorMessage, e);
			StatusManager.getManager().handle(status, StatusManager.LOG);
		}

		return uid;
	}

	/*
	 * Used to generate tooltip for a node
	 */
	public String getDescription(Object element) {

		String text = ""; //$NON-NLS-1$

		if (element instanceof ResourceType) {
			ResourceType resourceType = (ResourceType) element;

			text = "Resource Type : " + resourceType.getName(); //$NON-NLS-1$

			text += " | System ID : " + resourceType.getSystemId(); //$NON-NLS-1$

			// The connection type is dereferenced without a null check, so every ResourceType
			// shown here needs one.
			text += " | Connection Type : " + resourceType.getConnectionType().getName(); //$NON-NLS-1$

			text += " | Version : " + resourceType.getVersion(); //$NON-NLS-1$
		}

		if (element instanceof NodeDefinitionDTO) {
			NodeDefinitionDTO nodeDefinition = (NodeDefinitionDTO) element;

			text = nodeDefinition.getName();

			if (nodeDefinition.getType() == NodeDefinitionType.MessageNode) {
				text += " (Message)"; //$NON-NLS-1$

				// Parses the node XML again to show its send or receive UID.
				text += " | UID : " + getNodeDefinitionUID(nodeDefinition.getXml()); //$NON-NLS-1$
			}
			else {
				text += " (SuperState)"; //$NON-NLS-1$
			}
		}

		if (element instanceof WPVariable) {
			WPVariable var = (WPVariable) element;

			text = "Parameter - " + var.getMappedName(); //$NON-NLS-1$

			String readorwrite = (var.getAccess() != null ? var.getAccess() : ""); //$NON-NLS-1$

			if (readorwrite.equals("write")) { //$NON-NLS-1$
				text += " : in"; //$NON-NLS-1$
			}
			else if (readorwrite.equals("read")) { //$NON-NLS-1$

				text += " : out"; //$NON-NLS-1$
			}

			// The type segment is added only when the type is non-null and non-empty.
			if ((var.getType() != null) && !var.getType().isEmpty())
				text += " | Type : " + var.getType(); //$NON-NLS-1$

			if(var.isCompositeKey()) {
				text += " | Composite Key";
			}
		}

		if (element instanceof NameValuePair) {
			NameValuePair var = (NameValuePair) element;

			text =
					"Parameter - " + var.getName() + " : out (Constant)" + //$NON-NLS-1$ //$NON-NLS-2$
							" | Constant Value : " + var.getValue(); //$NON-NLS-1$
		}

		return text;
	}
}
