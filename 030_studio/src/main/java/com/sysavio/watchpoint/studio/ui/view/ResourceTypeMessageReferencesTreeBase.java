package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The base of the dialogs that change or delete a message (or one of its parameters) of a resource
 * type: it offers to update the template nodes that use the message, and on "Preview" shows those
 * references as a tree (template, then its nodes) in which single nodes can be left out.
 */
public abstract class ResourceTypeMessageReferencesTreeBase extends Dialog {

	/** Whether the references are updated; subclasses read it from {@link #updateReferencesButton} on OK. */
	protected boolean updateReferences = true;

	protected Button updateReferencesButton;

	protected CheckboxTreeViewer referencesViewer;

	/** The template nodes that use the message, by template. */
	protected Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> references = new LinkedHashMap<WorkflowTemplateDTO, List<TemplateMessageDTO>>();

	/** The template nodes chosen to be updated. */
	protected List<IWatchPointDTO> affectedMessages = new ArrayList<IWatchPointDTO>();

	protected ResourceTypeMessageReferencesTreeBase(Shell parentShell) {
		super(parentShell);
	}

	public void initReferences(Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> references) {
		this.references = references == null ? new LinkedHashMap<WorkflowTemplateDTO, List<TemplateMessageDTO>>() : references;
	}

	public Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> getReferences() {
		return Collections.unmodifiableMap(references);
	}

	public boolean getUpdateReferences() {
		return updateReferences;
	}

	public List<IWatchPointDTO> getAffectedMessages() {
		return affectedMessages;
	}

	/** The "update references" check box and the (hidden) tree of references, in a container of two columns. */
	protected void createControls(Composite container) {
		updateReferencesButton = new Button(container, SWT.CHECK);
		updateReferencesButton.setText("Update the template nodes that use this message");
		updateReferencesButton.setSelection(updateReferences && !references.isEmpty());
		updateReferencesButton.setEnabled(!references.isEmpty());
		updateReferencesButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		referencesViewer = new CheckboxTreeViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.exclude = true;
		data.heightHint = 150;
		referencesViewer.getTree().setLayoutData(data);
		referencesViewer.getTree().setVisible(false);
		referencesViewer.setContentProvider(new ReferencesContentProvider());
		referencesViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof WorkflowTemplateDTO) {
					WorkflowTemplateDTO template = (WorkflowTemplateDTO) element;
					return template.getName() + (template.getPath() != null ? " (" + template.getPath() + ")" : "");
				}
				if (element instanceof TemplateMessageDTO) {
					return ((TemplateMessageDTO) element).getTemplateNodeName();
				}
				return super.getText(element);
			}
		});
		referencesViewer.addCheckStateListener(event -> {
			Object element = event.getElement();
			if (element instanceof WorkflowTemplateDTO) {
				referencesViewer.setSubtreeChecked(element, event.getChecked());
			}
		});
		referencesViewer.setInput(references);
		for (WorkflowTemplateDTO template : references.keySet()) {
			referencesViewer.setSubtreeChecked(template, true);
		}
	}

	/** Shows the tree of references and makes room for it. */
	protected void showReferencesTree() {
		if (referencesViewer == null || referencesViewer.getTree().isDisposed()) {
			return;
		}
		((GridData) referencesViewer.getTree().getLayoutData()).exclude = false;
		referencesViewer.getTree().setVisible(true);
		referencesViewer.expandAll();
		Shell shell = getShell();
		Point size = shell.getSize();
		Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(Math.max(size.x, preferred.x), Math.max(size.y, preferred.y));
		shell.layout(true, true);
	}

	/** The nodes checked in the tree; all of them when the tree was not shown. */
	protected void fillAffectedMessages() {
		affectedMessages = new ArrayList<IWatchPointDTO>();
		boolean treeShown = referencesViewer != null && !referencesViewer.getTree().isDisposed()
				&& referencesViewer.getTree().getVisible();
		for (List<TemplateMessageDTO> messages : references.values()) {
			for (TemplateMessageDTO message : messages) {
				if (!treeShown || referencesViewer.getChecked(message)) {
					affectedMessages.add(message);
				}
			}
		}
	}

	private final class ReferencesContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			return references.keySet().toArray();
		}

		public Object[] getChildren(Object parent) {
			List<TemplateMessageDTO> messages = parent instanceof WorkflowTemplateDTO ? references.get(parent) : null;
			return messages == null ? new Object[0] : messages.toArray();
		}

		public Object getParent(Object element) {
			if (element instanceof TemplateMessageDTO) {
				return ((TemplateMessageDTO) element).getTemplate();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}
}
