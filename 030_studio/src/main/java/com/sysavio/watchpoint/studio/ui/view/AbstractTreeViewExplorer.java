/*
 * Builds a workbench view around a single-selection JFace tree of DTOs. Subclasses supply the
 * input list, the content and label providers, and the create, view, edit and delete behaviour.
 * createPartControl lays out a bordered panel and creates the viewer, then the five actions. Only
 * after that does it build the context menu, the toolbar and the global Delete handler, because
 * those read the action fields and the viewer control. Double-clicking a node runs edit(), as the
 * Edit action does, and refresh() reloads the input while reopening expanded resource types and
 * node definitions.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractTreeViewExplorer extends ViewPart implements IDoubleClickListener, ISelectionChangedListener {

    /**
     * Set once in createPartControl. setFocus, refresh, expandElement, getSelection and the
     * context menu code all dereference it, so none of them can run before the part control
     * exists.
     */
    private TreeViewer treeViewer;

    /**
     * Built by createActions and shared by the toolbar, the context menu and the global Delete
     * handler. Because they are protected, subclasses can reach them to change enablement or
     * labels.
     */
    protected Action createAction;
    protected Action viewAction;
    protected Action editAction;
    protected Action deleteAction;
    protected Action refreshAction;

    @Override
    public void createPartControl(final Composite parent) {
        parent.setLayout(new GridLayout());
        parent.setLayoutData(getLayoutData());

        final Composite treePanel = new Composite(parent, SWT.BORDER);
        treePanel.setLayout(new GridLayout(1, true));
        treePanel.setLayoutData(getTreePanelData());
        treePanel.pack();

        // The viewer reads getInput() and both providers here, so any subclass state they depend
        // on must be ready before the workbench creates the part control.
        treeViewer = createTreeViewer(treePanel);

        parent.pack();

        // The actions must exist before the next three calls, which add these fields to the menu
        // and the bars. Reversing the order would add null actions.
        createActions();

        createContextMenu();

        createToolbar();
        
        hookGlobalActions();
    }

    protected TreeViewer getTreeViewer() {
        return treeViewer;
    }

    @Override
    public void setFocus() {
        treeViewer.getControl().setFocus();
    }

    /**
     * Empty here so subclasses can override it, for example to enable actions for the current
     * node. createTreeViewer registers this view as the selection listener.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        edit();
    }
    
    public void refresh() {
        // Redraw is paused so that clearing, reloading and re-expanding paint once. The finally
        // block turns redraw back on even if getInput or a provider throws.
        treeViewer.getTree().setRedraw(false);
        try {
            // Captured before setInput, which rebuilds every item and would otherwise lose the
            // expansion state.
            Object[] expandedItems = getTreeViewer().getExpandedElements();
            treeViewer.setInput(getInput()); // clear the tree nodes and reload them
            // now we need to expand the elements
            for (int i = 0; i < expandedItems.length; i++) {
                Object item = expandedItems[i];
                if (item instanceof ResourceType) {
                    treeViewer.expandToLevel(item, 1);
                }
                if (item instanceof NodeDefinition) {
                    treeViewer.expandToLevel(item, 1);
                }
            }
        } finally {
            treeViewer.getTree().setRedraw(true);
        }
    }

    /**
     * Expands only the given element, by one level, with redraw paused. An element that is not in
     * the tree leaves the tree unchanged.
     */
    public void expandElement(Object element) {
        treeViewer.getTree().setRedraw(false);
        try {
            treeViewer.expandToLevel(element, 1);
        } finally {
            treeViewer.getTree().setRedraw(true);
        }
    }

    protected void createToolbar() {
        IToolBarManager tbManager = getViewSite().getActionBars().getToolBarManager();
        // The toolbar carries all five actions, while fillContextMenu offers only view, edit and
        // delete.
        tbManager.add(createAction);
        tbManager.add(viewAction);
        tbManager.add(editAction);
        tbManager.add(deleteAction);
        tbManager.add(refreshAction);
    }

    /**
     * Runs each time the menu is about to show. Subclasses may override it to change the entries.
     */
    protected void fillContextMenu(IMenuManager mgr) {
        mgr.add(viewAction);
        mgr.add(editAction);
        mgr.add(deleteAction);
    }

    protected void createActions() {
        createAction = new ViewAction(this, "Create") {

            @Override
            public void performAction() {
                create();
            }
        };
        createAction.setImageDescriptor(Utility.getImageDescriptor("create.png"));
        viewAction = new ViewAction(this, "View") {

            @Override
            public void performAction() {
                view();
            }
        };
        viewAction.setImageDescriptor(Utility.getImageDescriptor("view.png"));
        editAction = new ViewAction(this, "Edit") {

            @Override
            public void performAction() {
                edit();
            }
        };
        editAction.setImageDescriptor(Utility.getImageDescriptor("edit.png"));
        deleteAction = new ViewAction(this, "Delete") {

            @Override
            public void performAction() {
                delete();
            }
        };
        deleteAction.setImageDescriptor(Utility.getImageDescriptor("delete.png"));
        refreshAction = new ViewAction(this, "Refresh") {

            @Override
            public void performAction() {
                refresh();
            }
        };
        refreshAction.setImageDescriptor(Utility.getImageDescriptor("refresh.png"));
    }

    /**
     * TreeViewer returns a tree selection, so this cast holds. Because the viewer uses SWT.SINGLE,
     * the selection holds one element or none.
     */
    protected ITreeSelection getSelection() {
        return (ITreeSelection) treeViewer.getSelection();
    }

    /**
     * Called when the viewer is built and again on every refresh, and its result becomes the
     * viewer input.
     */
    protected abstract List<? extends IWatchPointDTO> getInput();

    protected abstract void create();

    protected abstract void view();

    protected abstract void edit();

    protected abstract void delete();

    protected abstract IContentProvider getContentProvider();

    protected abstract IBaseLabelProvider getLabelProvider();

    private GridData getLayoutData() {
        // Fills and grabs space in both directions, spans five columns and five rows of the parent
        // grid, and asks for at least 300 pixels of height.
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
        data.minimumHeight = 300;
        return data;
    }

    private GridData getTreePanelData() {
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        return data;
    }

    protected void hookGlobalActions() {
    
        IActionBars bars = getViewSite().getActionBars();
        // While this view is active, the workbench Delete command runs deleteAction, the same
        // action as the toolbar button.
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
    }

    protected TreeViewer createTreeViewer(final Composite treePanel) {
        TreeViewer viewer = new TreeViewer(treePanel, SWT.SINGLE);
        // The providers are set before setInput because a JFace viewer needs a content provider in
        // place before it accepts an input.
        viewer.setContentProvider(getContentProvider());
        viewer.setLabelProvider(getLabelProvider());
        viewer.setInput(getInput());
        viewer.getTree().setLayout(new GridLayout());
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

        viewer.addDoubleClickListener(this);
        viewer.addSelectionChangedListener(this);

        // A plain ViewerComparator sorts siblings by their label text.
        viewer.setComparator(new ViewerComparator());
        return viewer;
    }

    protected void createContextMenu() {
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before every show, so fillContextMenu rebuilds it each time instead
        // of stacking duplicate entries.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });
        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);
        
    }
}
