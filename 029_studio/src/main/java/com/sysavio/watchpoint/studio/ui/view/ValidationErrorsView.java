/*
 * Shows validation results for the active editor as a three-column tree with rows grouped by
 * message type. The Validate toolbar action calls validate, which clears the tree, picks the
 * validation service call that fits the editor kind and passes the result to
 * updateValidationMessages. That method is public, so other code can push messages in too. Row
 * text and icons come from ValidationLabelProvider, and the view registers itself as a part
 * listener at creation and removes itself at dispose.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * The validation errors view has a tree viewer with three separate lists:
 * 
 * <ul>
 * <li>Errors - List of Validation Messages that are errors</li>
 * <li>Warnings - List of Validation Messages that are warnings</li>
 * <li>Notifications - List of Validation Messages that are notifications</li>
 * </ul>
 *
 */
public class ValidationErrorsView extends ViewPart implements IPartListener2 {
	
	private static final String ELEMENT_TYPE_COLUMN = "Element Type";
	private static final String ELEMENT_NAME_COLUMN = "Element Name";
	private static final String DESCRIPTION_COLUMN = "Description";
	
	private TreeViewer treeViewer;

	private Action validateAction;

	/**
	 * Created once per view instance, when the field is initialised, and reused for every
	 * validation run.
	 */
	private IValidationService validationService = ValidationServiceFactory.createFactory().createValidationService();
	
	private ValidationContentProvider contentProvider;
	
	public void createPartControl(Composite parent)
	{
		setPartName("Validation Errors");
		
		// Setup a layout manager for the view
		parent.setLayout(new GridLayout());
		parent.setLayoutData(getLayoutData());
		
		// Create a panel for containing the content menu tree.
		Composite treePanel = new Composite(parent, SWT.BORDER);
		treePanel.setLayout(new GridLayout(1, true));
		treePanel.setLayoutData(getTreePanelData());
		treePanel.pack();

		// Create the content menu tree.
		createTreeViewer(treePanel);
		parent.pack();

		createActions();
		createToolbar();
		
		// Registered here and removed in dispose, so the listener lives exactly as long as the
		// view.
		getSite().getWorkbenchWindow().getPartService().addPartListener(this);
	}
	
    /**
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}
	
	/**
	 * Copies into a new list, so a null argument yields an empty tree and later changes to the
	 * caller's list do not reach the viewer.
	 */
	public void updateValidationMessages(List<ValidationMessage> messages) {
		List<ValidationMessage> inputMessages = new ArrayList<ValidationMessage>();
		if (messages != null) {
			inputMessages.addAll(messages);
		}
		
		treeViewer.getTree().setRedraw(false);
		try {
			treeViewer.setInput(inputMessages);
			// Level 2 opens the type groups so their messages are visible straight away.
			treeViewer.expandToLevel(2);
		}
		finally {
			treeViewer.getTree().setRedraw(true);
		}
	}
	
	public void dispose() {
		super.dispose();
		getSite().getWorkbenchWindow().getPartService().removePartListener(this);
	}
	
	private GridData getTreePanelData() {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		return data;
	}
	
	private GridData getLayoutData() {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
		data.minimumHeight = 300;
		return data;
	}
	
	private void createTreeViewer(Composite treePanel)
	{
		treeViewer = new TreeViewer(treePanel, SWT.SINGLE);
		treeViewer.getTree().setHeaderVisible(true);
		Tree tree = treeViewer.getTree();
		// Column order sets the label provider's indices: 0 is description, 1 is element name, 2
		// is element type.
		TreeColumn column = new TreeColumn(tree, SWT.LEFT);
		column.setText(DESCRIPTION_COLUMN);
		column.setWidth(400);
		column = new TreeColumn(tree, SWT.LEFT);
		column.setText(ELEMENT_NAME_COLUMN);
		column.setWidth(200);
		column = new TreeColumn(tree, SWT.LEFT);
		column.setText(ELEMENT_TYPE_COLUMN);
		column.setWidth(200);
		treeViewer.getTree().setLinesVisible(true);

		treeViewer.getTree().setLayout(new GridLayout());
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		contentProvider = new ValidationContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new ValidationLabelProvider());
		// Starts empty; the first Validate run replaces this input.
		treeViewer.setInput(new ArrayList<ValidationMessageGroup>());

		treeViewer.expandAll();
	}
	
	private void validate() {
		// Clearing first means every early return below leaves an empty tree rather than results
		// from an earlier editor.
		updateValidationMessages(null);
		
		IEditorPart editor = Utility.getActiveEditor();
		if (editor == null) {
			return;
		}
		
		List<ValidationMessage> messages = null;
		// Any other editor kind leaves messages null, which updateValidationMessages shows as an
		// empty tree.
		if (editor instanceof WatchPointTemplateEditor) {
			WorkflowTemplate template = ((WatchPointTemplateEditor)editor).getProcessDefinition();
			if (template == null) {
				return;
			}
			messages = validationService.validateTemplate(template);
		} else if (editor instanceof NodeDefinitionEditor) {
			NodeDefinition nodeDefinition = ((NodeDefinitionEditor)editor).getNodeDefinition();
			if (nodeDefinition == null) {
				return;
			}
			
			messages = validationService.validateNodeDefinition(nodeDefinition);
		} else if (editor instanceof ResourceTypeEditor) {
			ResourceType resourceType = ((ResourceTypeEditor)editor).getResourceType();
			if (resourceType == null) {
				return;
			}
			
			messages = validationService.validateResourceType(resourceType);
		}
		
		updateValidationMessages(messages);
	}
	
	private void createActions()
	{
		validateAction = new ViewAction(this, "Validate") {
			@Override
			public void performAction() {
				validate();
			}
		};
    	// Icon, text and tooltip make up the view's only toolbar button.
    	validateAction.setImageDescriptor(Utility.getImageDescriptor("validate.png"));
    	validateAction.setToolTipText("Validate");
	}
	
	private void createToolbar() {
        IToolBarManager tbManager = getViewSite().getActionBars().getToolBarManager();
        tbManager.add(validateAction);
	}
    
	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}
	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}
	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}
	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}
	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}
}
