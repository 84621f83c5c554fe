/*
 * Builds an Eclipse view around a single-selection tree whose rows come from getInput() and whose
 * create, view, edit and delete behaviour is supplied by subclasses. createPartControl lays out a
 * bordered panel, builds the viewer, then creates the actions before the context menu, toolbar and
 * global Delete handler that use them. The five Action fields are shared by those steps, so
 * createActions must run first. Double-clicking a row calls edit(), and refresh re-reads
 * getInput() while keeping open nodes open.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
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

/**
 * Base class for content provider views based on a tree viewer.
 *
 */
public abstract class AbstractTreeViewExplorer extends ViewPart
       implements IDoubleClickListener, ISelectionChangedListener
{
    /**
     * Assigned only in createPartControl; setFocus, refresh, getSelection and createContextMenu
     * all dereference it, so they need the part control to exist first.
     */
    private TreeViewer treeViewer;

    /**
     * Built once by createActions and then added to the toolbar, context menu and global handler,
     * so a subclass can enable or disable an action in one place.
     */
    protected Action createAction;
    protected Action viewAction;
    protected Action editAction;
    protected Action deleteAction;
    protected Action refreshAction;

    public void createPartControl(Composite parent)
    {
        // Setup a layout manager for the view
        parent.setLayout(new GridLayout());
        // See getLayoutData: fill both ways, span 5 by 5, at least 300 pixels high.
        parent.setLayoutData(getLayoutData());

        // Create a panel for containing the content menu tree.
        Composite treePanel = new Composite(parent, SWT.BORDER);
        treePanel.setLayout(new GridLayout(1, true));
        treePanel.setLayoutData(getTreePanelData());
        treePanel.pack();

        // Create the content menu tree.
        treeViewer = createTreeViewer(treePanel);
        parent.pack();

        // Order matters: createToolbar, fillContextMenu and hookGlobalActions read the action
        // fields, which are only set here.
        createActions();
        createContextMenu();
        createToolbar();
        // Routes the workbench Delete command to deleteAction while this view is active.
        hookGlobalActions();
    }

    @Override
    public void setFocus() {
        treeViewer.getControl().setFocus();
    }

    /**
     * Does nothing here; the viewer still calls it on each selection change, so subclasses can
     * override it to update action state.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        // Any double-click goes to edit(); the subclass decides what to edit, for example from
        // getSelection().
        edit();
    }

    protected TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void refresh() {
        // Redraw is switched off so the rebuild and re-expansion paint once; the finally block
        // turns it back on even if getInput() throws.
        treeViewer.getTree().setRedraw(false);
        try {
            // Captured before setInput, which rebuilds the tree with nodes collapsed; restoring
            // matches elements by equality, so new DTOs must equal the old ones for their nodes to
            // reopen.
            Object[] expandedItems = getTreeViewer().getExpandedElements();
            treeViewer.setInput(getInput());
            getTreeViewer().setExpandedElements(expandedItems);
        }
        finally {
            treeViewer.getTree().setRedraw(true);
        }
    }

    protected void createToolbar() {
        // Toolbar holds all five actions in this order; the context menu omits Create and Refresh.
        IToolBarManager tbManager = getViewSite().getActionBars().getToolBarManager();
        tbManager.add(createAction);
        tbManager.add(viewAction);
        tbManager.add(editAction);
        tbManager.add(deleteAction);
        tbManager.add(refreshAction);
    }

    protected void fillContextMenu(IMenuManager mgr) {
        mgr.add(viewAction);
        mgr.add(editAction);
        mgr.add(deleteAction);
    }

    protected void createActions()
    {
        // Each action runs through ViewAction.run, which catches any exception from these abstract
        // calls and reports it with Utility.reportError.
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
     * Cast holds because the viewer is a TreeViewer; with no row selected the selection is empty
     * rather than null.
     */
    protected ITreeSelection getSelection() {
        return (ITreeSelection)treeViewer.getSelection();
    }

    /**
     * Called once when the viewer is built and again on every refresh.
     */
    abstract protected List<? extends IWatchPointDTO> getInput();
    abstract protected void create();
    abstract protected void view();
    abstract protected void edit();
    abstract protected void delete();
    abstract protected IContentProvider getContentProvider();
    abstract protected IBaseLabelProvider getLabelProvider();

    private GridData getLayoutData() {
        // Spans 5 columns and 5 rows and asks for at least 300 pixels of height.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
        data.minimumHeight = 300;
        return data;
    }

    private GridData getTreePanelData() {
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        return data;
    }

    /**
     * Hook actions to global action handlers
     */
    protected void hookGlobalActions() {
        IActionBars bars = getViewSite().getActionBars();
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
    }

    protected TreeViewer createTreeViewer(Composite treePanel)
    {
        // SWT.SINGLE limits the selection to one element, so view, edit and delete act on at most
        // one row.
        TreeViewer viewer = new TreeViewer(treePanel, SWT.SINGLE);
        viewer.setContentProvider(getContentProvider());
        viewer.setLabelProvider(getLabelProvider());
        viewer.setInput(getInput());
        viewer.getTree().setLayout(new GridLayout());
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.addDoubleClickListener(this);
        viewer.addSelectionChangedListener(this);
        // The default ViewerComparator sorts rows by their label text.
        viewer.setComparator(new ViewerComparator());

        return viewer;
    }

    /**
     * Create the context menu that is displayed when the user right-clicks
     * on the content menu tree.
     */
    protected void createContextMenu() {
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before each showing, so fillContextMenu rebuilds it every time and
        // can reflect the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });
        // The menu is attached to the tree control itself, so it appears on right-click anywhere
        // in the tree.
        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);
    }
}
