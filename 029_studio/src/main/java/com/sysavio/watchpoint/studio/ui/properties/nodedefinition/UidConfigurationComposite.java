/*
 * Shows a "Message Name" label and combo that bind a message node container to a message UID. A
 * caller builds it through create, then passes each selected element to setUidElement, which
 * clears the combo, enables it only when the element is the node definition open in the editor,
 * loads messages from the resource type service and shows the current one. Selecting a name maps
 * it back to its UID through the loaded message list and stores it on the element, unless an
 * incoming message is picked while the element still has attachment variables.
 */
package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class UidConfigurationComposite implements SelectionListener {
	private TabbedPropertySheetWidgetFactory widgetFactory;

	private Composite parent;

	private CCombo uidCombo;
	private Label uidLabel;

	private IMessageNodeContainer messageContainerNode;
	private List<Message> messages;
	private AbstractPropertySection parentPropertySection;

	/**
	 * Private so instances come only from the create factory, which sets the section, widget
	 * factory and parent before building the widgets.
	 */
	private UidConfigurationComposite() {
	}

	public static UidConfigurationComposite create(
			AbstractPropertySection parent,
			TabbedPropertySheetWidgetFactory widgetFactory, Composite composite) {
		UidConfigurationComposite result = new UidConfigurationComposite();
		result.parentPropertySection = parent;
		result.widgetFactory = widgetFactory;
		result.parent = composite;
		result.create();
		return result;
	}

	/**
	 * The combo is refilled only when updateControls has enabled it for this element.
	 */
	public void setUidElement(IMessageNodeContainer uidElement) {
		clearControls();
		this.messageContainerNode = uidElement;
		if (uidElement == null) {
			return;
		}
		updateControls();
		if (uidCombo.isEnabled()) {
			fillUidCombo();
			// fillUidCombo begins with removeAll, which also empties the combo text, so the
			// current message is set again after filling.
			setUIDInCombo();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.widget == uidCombo && messageContainerNode != null) {
			// A name that matches no loaded message maps to an empty UID.
			String uid = getUID(uidCombo.getText());

			// Choosing an incoming message is refused while any outgoing variable is an
			// attachment; the combo reverts to the element's current message and nothing is
			// stored.
			if (!Utility.isOutgoingMessage(uid)) {
				if (hasAttachment()) {
					MessageDialog
							.openError(
									Display.getCurrent().getActiveShell(),
									"Error",
									"This is an incoming message and can not have an attachment. Please remove the attachment variable first before selecting this message.");
					uidCombo.setText(getMessageName(messageContainerNode
							.getUid()));
					return;
				}
			}
			messageContainerNode.setUid(uid);
		}

	}

	/**
	 * Linear search over the loaded messages; returns an empty string when no name matches, as for
	 * blank combo text.
	 */
	private String getUID(String name) {
		for (Message msg : messages) {
			if (msg.getName().equals(name)) {
				return msg.getUid();
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Reverse of getUID, also returning an empty string when no UID matches.
	 */
	private String getMessageName(String uid) {
		for (Message msg : messages) {
			if (msg.getUid().equals(uid)) {
				return msg.getName();
			}
		}
		return ""; //$NON-NLS-1$
	}

	private void clearControls() {
		uidCombo.setText(""); //$NON-NLS-1$
	}

	private void updateControls() {
		IWorkbenchPart part = parentPropertySection.getPart();
		NodeElementContainer nodeElementContainer = Utility
				.getNodeElementContainer(part);
		if (nodeElementContainer == null) {
			throw new UIException(
					"Current editor does not have a node element container associated with it.");
		}
		// True only when the element is the editor's own node definition: same element id, both
		// named, the container a NodeDefinition, and equal names.
		boolean enable = (((NodeElementContainer) messageContainerNode)
				.getElementId().equals(nodeElementContainer.getElementId())
				&& messageContainerNode instanceof NamedElement
				&& nodeElementContainer instanceof NodeDefinition && ((NamedElement) messageContainerNode)
				.getName().equals(
						((NamedElement) nodeElementContainer).getName()));
		uidCombo.setEnabled(enable);

		String uid = messageContainerNode.getUid();
		if (uid != null) {
			setUIDInCombo();
		}
	}

	private void create() {
		Composite flatFormComposite = widgetFactory
				.createFlatFormComposite(parent);
		uidLabel = new Label(flatFormComposite, 0);
		uidLabel.setLayoutData(createUidpLabelLayoutData());
		uidLabel.setText("Message Name");
		uidLabel.pack();

		uidCombo = widgetFactory.createCCombo(parent, 780);
		uidCombo.setLayoutData(createUidComboLayoutData());
		uidCombo.addSelectionListener(this);
		uidCombo.pack();
	}

	private FormData createUidpLabelLayoutData() {
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		return formData;
	}

	private FormData createUidComboLayoutData() {
		FormData formData = new FormData();
		// The combo sits 95 pixels to the right of the label and is 150 pixels wide.
		formData.left = new FormAttachment(uidLabel, 95);
		formData.top = new FormAttachment(0, 0);
		formData.width = 150;
		return formData;
	}

	private void fillUidCombo() {
		uidCombo.removeAll();
		IResourceTypeService service = ServiceFactory.createFactory()
				.createResourceTypeService();
		long id = ((IResourceTypeElement) messageContainerNode)
				.getResourceType();
		long nodeDefId = getNodeDefinitionId();
		
		// An id of 0 means the part is not a NodeDefinitionEditor, so the query is not scoped to a
		// node definition.
		if (nodeDefId == 0) {
			messages = service.getUnusedResourceTypeMessages(id);
		} else {
			messages = service.getUnusedResourceTypeMessages(id, nodeDefId);
		}
		// A null list is replaced with an empty one before the sort below.
		if (messages == null) {
			messages = new ArrayList<Message>();
		}
		// Messages without a name sort first, the rest case-insensitively, e.g. null, "alpha",
		// "Beta", "gamma".
		Collections.sort(messages, new Comparator<Message>() {
			@Override
			public int compare(Message m1, Message m2) {
				if (m1.getName() == null && m2.getName() == null) {
					return 0;					
				} else if (m1.getName() == null) {
					return -1;
				} else if (m2.getName() == null) {
					return 1;
				}
				return m1.getName().compareToIgnoreCase(m2.getName());
			}

		});
		
		for (Message msg : messages) {
			uidCombo.add(msg.getName());
		}
	}

	private void setUIDInCombo() {
		if (messageContainerNode != null && messageContainerNode.getUid() != null) {
			IResourceTypeService service = ServiceFactory.createFactory()
					.createResourceTypeService();
			// The name is looked up through the service rather than the loaded list, so it can be
			// shown before the combo is filled.
			Message msg = service
					.findMessageByUID((((NodeDefinition) messageContainerNode)
							.getUid()));
			uidCombo.setText(msg.getName());
		}
	}

	private long getNodeDefinitionId() {
		if (parentPropertySection.getPart() instanceof NodeDefinitionEditor) {
			return ((NodeDefinitionEditor) parentPropertySection.getPart())
					.getNodeDefinitionDTOId();
		} else {
			// Parts other than a NodeDefinitionEditor have no node definition id.
			return 0L;
		}
	}

	/**
	 * True as soon as any outgoing variable is flagged as an attachment; false for an empty list.
	 */
	private boolean hasAttachment() {
		List<WPVariable> mappedVariables = messageContainerNode
				.getOutgoingVariables();
		for (WPVariable variable : mappedVariables) {
			if (variable.isAttachment()) {
				return true;
			}
		}
		return false;
	}
}
