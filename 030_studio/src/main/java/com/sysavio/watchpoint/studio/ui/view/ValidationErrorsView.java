/*
 * Shows validation messages as a three-column tree for the model open in the active editor. The
 * tree is filled by the toolbar Validate action or by callers of updateValidationMessages.
 * validate chooses the service call from the editor's class (template, node definition or resource
 * type editor) and passes the result to updateValidationMessages, which swaps the viewer input.
 * The view registers itself with the window's part service when its control is built and
 * unregisters in dispose, but its part callbacks are empty.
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

@Deprecated
public class ValidationErrorsView extends ViewPart implements IPartListener2 {
    
    private static final String ELEMENT_TYPE_COLUMN = "Element Type";
    private static final String ELEMENT_NAME_COLUMN = "Element Name";
    private static final String DESCRIPTION_COLUMN = "Description";
    
    private TreeViewer treeViewer;
    
    private Action validateAction;
    
    /**
     * Created once per view instance through the factory and reused by every validation run.
     */
    private IValidationService validationService = ValidationServiceFactory.createFactory().createValidationService();
    private ValidationContentProvider contentProvider;
    
    @Override
    public void createPartControl(Composite parent) {
        setPartName("Validation Errors");
        parent.setLayout(new GridLayout());
        parent.setLayoutData(getLayoutData());

        final Composite treePanel = new Composite(parent, SWT.BORDER);
        treePanel.setLayout(new GridLayout(1, true));
        treePanel.setLayoutData(getTreePanelData());
        treePanel.pack();

        createTreeViewer(treePanel);

        parent.pack();

        createActions();
        createToolbar();
        // Pairs with the removal in dispose, so the view listens to part events only for its own
        // lifetime.
        getSite().getWorkbenchWindow().getPartService().addPartListener(this);
    }

    @Override
    public void setFocus() {
        treeViewer.getControl().setFocus();
    }
    
    /**
     * Copies the messages into a fresh list, so a null argument shows an empty tree and later
     * changes to the caller's list do not reach the viewer input.
     */
    public void updateValidationMessages(List<ValidationMessage> messages) {
        List<ValidationMessage> inputMessages = new ArrayList<>();
        if (messages != null) {
            inputMessages.addAll(messages);
        }
        treeViewer.getTree().setRedraw(false);
        try {
            treeViewer.setInput(inputMessages);
            // Level 2 expands the top-level nodes to show their children, while those children
            // stay collapsed.
            treeViewer.expandToLevel(2);
        } finally {
            treeViewer.getTree().setRedraw(true);
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Undoes the part-listener registration made in createPartControl.
        getSite().getWorkbenchWindow().getPartService().removePartListener(this);
    }
    
    private GridData getTreePanelData() {
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        return data;
    }

    private GridData getLayoutData() {
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
        data.minimumHeight = 300;
        return data;
    }
    
    private void createTreeViewer(Composite treePanel) {
        treeViewer = new TreeViewer(treePanel, SWT.SINGLE);
        
        
        // Headers are turned on so the three column titles below are visible.
        treeViewer.getTree().setHeaderVisible(true);
        
        Tree tree = treeViewer.getTree();
        // Columns are created in display order: Description at 400 pixels, then Element Name and
        // Element Type at 200 pixels each.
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
        // An empty list is the starting input, so the viewer has a valid input before any
        // validation runs, and expandAll has nothing to open yet.
        treeViewer.setInput(new ArrayList<ValidationMessage>());

        treeViewer.expandAll();

    }
    
    private void validate() {
        // The tree is cleared first, so any early return below leaves it empty rather than showing
        // results from an earlier run.
        updateValidationMessages(null);
        IEditorPart editor = Utility.getActiveEditor();
        if (editor == null) {
            return;
        }
        // Stays null when the active editor is of another kind, and updateValidationMessages turns
        // null into an empty tree.
        List<ValidationMessage> messages = null;
        if (editor instanceof WatchPointTemplateEditor) {
            WorkflowTemplate template = ((WatchPointTemplateEditor) editor).getProcessDefinition();
            if (template == null) {
                return;
            }
            messages = validationService.validateTemplate(template);
        } else if (editor instanceof NodeDefinitionEditor) {
            NodeDefinition nodeDefinition = ((NodeDefinitionEditor) editor).getNodeDefinition();
            if (nodeDefinition == null) {
                return;
            }
            messages = validationService.validateNodeDefinition(nodeDefinition);
        } else if (editor instanceof ResourceTypeEditor ) {
            ResourceType resourceType = ((ResourceTypeEditor) editor).getResourceType();
            if (resourceType == null) {
                return;
            }
            messages = validationService.validateResourceType(resourceType);
            
        }

        updateValidationMessages(messages);
    }

    private void createActions() {
        validateAction = new ViewAction(this, "Validate") {

            @Override
            public void performAction() {
               validate();
            }
        };
        // The icon comes from the shared image helper by file name, and the tooltip repeats the
        // action label for the toolbar button.
        validateAction.setImageDescriptor(Utility.getImageDescriptor("validate.png"));
        validateAction.setToolTipText("Validate");
    }

    private void createToolbar() {
        IToolBarManager tbManager = getViewSite().getActionBars().getToolBarManager();
        tbManager.add(validateAction);
    }
    
    /**
     * These callbacks are required by IPartListener2. Each one is empty, so part events never
     * change the tree.
     */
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
