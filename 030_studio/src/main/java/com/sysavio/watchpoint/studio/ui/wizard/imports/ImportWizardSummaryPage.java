/*
 * Shows, as a tree, the differences that importing the models checked on the list page would make,
 * and holds them for the wizard. Each time the page becomes visible it asks Importers for the
 * importer of the configured model class. It runs that importer's diff calculation in the wizard
 * container on a background thread, then feeds the resulting difference tree to the viewer. Below
 * the top level, nodes with no difference are hidden. Each row shows an icon for its diff kind and
 * a name followed by a cyan type suffix, and rows sort by name. The page counts as complete only
 * while it is the current page.
 */
package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IDiffModel;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.DTONameDecorator;
import com.sysavio.watchpoint.studio.ui.wizard.AbstractWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jbpm.gd.jpdl.Logger;

/***
 * UI Page to show the differences the model import would apply.
 */
public class ImportWizardSummaryPage extends AbstractWizardPage {
	private ImportWizardListPage page;
	private TreeViewer viewer;
	/**
	 * Written by the background diff task and read by getDiffModel; it stays null until a
	 * calculation succeeds.
	 */
	private IDiffModel diffModel;
	/**
	 * Selects the importer through Importers.getImporter, which accepts only ResourceType.
	 */
	private Class<? extends IWatchPointDTO> clazz;

	/**
	 * Constructor.
	 * @param pageName
	 * @param page the page providing the selected models
	 * @param clazz the type of models to import
	 */

	public ImportWizardSummaryPage(String pageName, ImportWizardListPage page, Class<? extends IWatchPointDTO> clazz) {
		super(pageName);
		setTitle("Confirmation");
		setMessage("Examine list of differences and confirm");
		this.clazz = clazz;
		this.page = page;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// True only while this page is displayed, so completion depends on reaching the page, not
		// on its content.
		return isCurrentPage();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Recomputed on every show, so going back and changing the checked models yields fresh
			// differences.
			loadDiffModel();
		}
	}

	/**
	 * Gets the differences
	 */
	public IDiffModel getDiffModel() {
		return diffModel;
	}

	@Override
	public void saveSettings(IDialogSettings settings) {
	}

	/**
	 * Loads the model
	 */
	protected void  loadDiffModel() {
		// Read on the UI thread before the task starts, because finding the checked rows uses the
		// list page's widgets.
		final Collection<? extends IWatchPointDTO> models = page.getSelectedModels();
		IRunnableWithProgress op = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) {
				// Total work is the number of selected models, and the same monitor is passed on
				// to the importer.
				monitor.beginTask("Calculating differences...", models.size());
				diffModel = Importers.getImporter(clazz).getDiffModel(models, monitor);
				monitor.done();
			}
		};
		try {
			// With fork true the task runs off the UI thread while the wizard shows progress, and
			// cancelable false offers no cancel. run returns only after the task ends, so
			// diffModel is already set when the viewer reads it.
			getContainer().run(true, false, op);
			viewer.setInput(diffModel.getDifferences());
		} catch (InvocationTargetException e) {
			// If the importer throws, the cause is logged, the viewer keeps its old input, and
			// diffModel keeps its previous value (null on the first visit).
			Logger.logError(e.getCause());
		} catch (InterruptedException e) {
			return;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		createTreeViewPart(container);
		setControl(container);
		Dialog.applyDialogFont(container);
	}

	/**
	 * Create tree view
	 * @param parent
	 */
	private void createTreeViewPart(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer = new TreeViewer(container, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 225;
		viewer.getTree().setLayoutData(gd);
		viewer.setContentProvider(new DiffContentProvider());
		viewer.setLabelProvider(new DiffLabelProvider());
		viewer.setComparator(new DiffComparer());
	}

	/**
	 * Content provider
	 */
	class DiffContentProvider extends ArrayContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			@SuppressWarnings("unchecked")
			ITree<IDiff> tree = (ITree<IDiff>)inputElement;
			// The input is the difference tree. Its root is not shown, and the top-level children
			// appear without the NONE filter that getChildren applies.
			return tree.getRoot().getChildren().toArray();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getChildren(Object parentElement) {
			ITreeNode<IDiff> node = (ITreeNode<IDiff>)parentElement;
			// remove all diffs with no difference
			ArrayList<ITreeNode<IDiff>> list = new ArrayList<ITreeNode<IDiff>>(node.getChildren());
			Iterator<ITreeNode<IDiff>> i = list.iterator();
			while (i.hasNext()) {
				ITreeNode<IDiff> child = i.next();
				IDiff diff = child.getData();
				if (diff.getKind() == DiffKind.NONE) {
					i.remove();
				}
			}
			return list.toArray();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getParent(Object element) {
			return ((ITreeNode<IDiff>)element).getParent();
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean hasChildren(Object element) {
			return ((ITreeNode<IDiff>)element).hasChildren();
		}
	}

	/**
	 * Label provider
	 */
	class DiffLabelProvider extends CellLabelProvider  {
		public DiffLabelProvider() {
			super();
			// Registers a shared icon for every kind except NONE; NONE rows get no image because
			// the registry lookup finds nothing.
			putImage(DiffKind.ADD, "added.png");
			putImage(DiffKind.REMOVE, "removed.png");
			putImage(DiffKind.CHANGE, "changed.png");
		}

		@SuppressWarnings("unchecked")
		@Override
		public void update(ViewerCell cell) {
			ITreeNode<IDiff> node = (ITreeNode<IDiff>)cell.getElement();
			IDiff diff = node.getData();
			DiffKind kind = diff.getKind();
			String text = getText(diff);
			String decoration = getDecoration(diff);
			// Two ranges: the name in the default style and the type suffix in cyan.
			StyleRange[] styles = new StyleRange[2];
			Display display = cell.getControl().getDisplay();

			cell.setText(text + decoration);
			cell.setImage(getImage(kind));
			// Removed items are drawn in dark grey.
			if (kind == DiffKind.REMOVE) {
				cell.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			}
			StyleRange style = new StyleRange();
			style.start = 0;
			style.length = text.length();
			styles[0] = style;
			StyleRange style2 = new StyleRange();
			// Offset +1 skips the leading space of " (type)"; example: text "Foo" (3) and
			// decoration " (Type)" (7) give the cyan range start 4, length 6, which ends at
			// the end of the 10-character string.
			style2.start = text.length() + 1;
			style2.length = decoration.length() - 1;
			style2.foreground = display.getSystemColor(SWT.COLOR_CYAN);
			styles[1] = style2;
			cell.setStyleRanges(styles);
		}

		/**
		 * The suffix is the decorator's type when the diff carries a model, otherwise the changed
		 * element's label. It always starts with a space, which the cyan range skips.
		 */
		private String getDecoration(IDiff diff) {
			if (diff.getModel() != null) {
				return " (" + new DTONameDecorator(diff.getModel()).getType() + ")";
			}
			return " (" + diff.getElement().getLabel() + ")";
		}

		/**
		 * Uses the same source choice as getDecoration: the model name if a model is present,
		 * otherwise the element's toString.
		 */
		private String getText(IDiff diff) {
			if (diff.getModel() != null) {
				return new DTONameDecorator(diff.getModel()).getName();
			}
			return diff.getElement().toString();
		}

		private Image getImage(DiffKind kind) {
			return JFaceResources.getImageRegistry().get(kind.name());
		}

		private void putImage(DiffKind kind, String image) {
			ImageRegistry registry = JFaceResources.getImageRegistry();
			// The check avoids putting an existing key again, which the shared registry rejects;
			// later providers reuse the images already there.
			if (registry.get(kind.name()) == null) {
				registry.put(kind.name(), getImageDescriptor(image));
			}
		}

		private ImageDescriptor getImageDescriptor(String image) {
			return Utility.getImageDescriptor(image);
		}
	}

	/**
	 * Viewer Comparer
	 */
	class DiffComparer extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Sorts by the same name text the label shows, without the type suffix.
			return getComparator().compare(getName(e1), getName(e2));
		}

		@SuppressWarnings("unchecked")
		private String getName(Object obj)  {
			ITreeNode<IDiff> node = (ITreeNode<IDiff>)obj;
			IDiff diff = node.getData();
			if (diff.getModel() != null) {
				return new DTONameDecorator(diff.getModel()).getName();
			}
			return diff.getElement().toString();
		}
	}

}
