/*
 * Shows the models found under the base directory chosen on the first import page as a checklist,
 * and tracks which ones the user picks. Each time the page becomes visible it reloads the models
 * from that page, refills the table, and recomputes the counter and completion state. Every check
 * change, and each of the two bulk buttons, goes through pageChanged for the same refresh. The
 * page is complete as soon as one row is checked, and getSelectedModels hands the checked rows to
 * the next step. A separate check box records whether existing resource type projects may be
 * overwritten.
 */
package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.DTONameDecorator;
import com.sysavio.watchpoint.studio.ui.wizard.AbstractWizardPage;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * UI page for selecting resources to import.
 */
public class ImportWizardListPage extends AbstractWizardPage {
	/**
	 * Supplies the base directory and loads models from it; it is read again on every visit to
	 * this page.
	 */
	private ImportWizardFirstPage page;
	private Label counterLabel;
	/**
	 * Models last loaded from the base directory. It is null until the page is first shown, and
	 * both the table fill and the content provider read it.
	 */
	private Collection<? extends IWatchPointDTO> models;
	/**
	 * Checklist whose checked rows are the selection. It is created in createControl, so every
	 * method that uses it needs the controls to exist.
	 */
	private CheckboxTableViewer viewer;

  /**
   * Starts true to match the check box, which is created selected; the check box listener keeps
   * the two in step.
   */
  private boolean overwriteExistingProjects = true;
  public void setOverwriteExistingProjects(boolean overwriteExistingProjects) {
    this.overwriteExistingProjects = overwriteExistingProjects;
  }
  public boolean isOverwriteExistingProjects() {
    return overwriteExistingProjects;
  }

	/**
	 * Constructor
	 *
	 * @param pageName
	 * @param page the page providing the base directory and models
	 * @param selection the input selection
	 */

	public ImportWizardListPage(String pageName, ImportWizardFirstPage page, IStructuredSelection selection) {
		super(pageName);
		setTitle("Selection");
		setMessage("Select items to import");
		this.page = page;
	}

	@Override
	public void saveSettings(IDialogSettings settings) {}

	/**
	 * On every show this reloads the models and rebuilds the rows, so a changed base directory
	 * takes effect. Rebuilt rows start unchecked, so earlier picks are not kept.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			String location = page.getBaseDirectory();
			models = page.loadModel(location);
			computeModelsToImport();
			// Must follow the refill so that the counter's total and the completion state count
			// the new rows.
			pageChanged();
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
		createTablePart(container);
		createButtons(container);
		// Runs after the table and buttons exist, so an override may use the viewer.
		initialize();
		setControl(container);
		Dialog.applyDialogFont(container);
	}

	private void createTablePart(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		createImportList(container);
		counterLabel = new Label(container, SWT.NONE);
		counterLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Creates a list view to hold model files to select from
	 *
	 * @param parent parent
	 */
	private void createImportList(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth  = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 225;
		viewer.getTable().setLayoutData(gd);
		viewer.setContentProvider(new ItemContentProvider());
		viewer.setLabelProvider(new ItemLabelProvider());
		viewer.setComparator(new ItemViewerComparator());
		// Checking or unchecking a single row refreshes the counter and the page's completion
		// state.
		viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent ev) {
				pageChanged();
			}
		});
		parent.pack();
	}

	/**
	 * Create some buttons
	 *
	 * @param container
	 */
	private void createButtons(Composite container) {
		Composite buttonComp = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(2, true);
		layout.marginHeight = 0;
		layout.marginBottom = 10;
		layout.verticalSpacing = 0;
		layout.marginRight = 4;
		buttonComp.setLayout(layout);
		buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button selectAll = new Button(buttonComp, SWT.PUSH);
		selectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectAll.setText("Select All");
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(true);
				// Programmatic bulk changes do not fire the check state listener, so pageChanged
				// is called here directly; the same holds for Deselect All.
				pageChanged();
			}
		});
		Button deselectAll = new Button(buttonComp, SWT.PUSH);
		deselectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deselectAll.setText("Deselect All");
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(false);
				pageChanged();
			}
		});


		Button overwriteProjects =
		    new Button(buttonComp, SWT.CHECK);
		GridData test = new GridData(GridData.FILL_HORIZONTAL);
		test.verticalIndent = 10;
		overwriteProjects.setLayoutData(test);
		overwriteProjects.setText("Overwrite existing resource type projects");
	  // Starts selected to match the field's default of true.
	  overwriteProjects.setSelection(true);
		overwriteProjects.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Both normal and default selection copy the box's current state into the field that
        // isOverwriteExistingProjects returns.
        overwriteExistingProjects = ((Button) e.widget).getSelection();
      }
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        overwriteExistingProjects = ((Button) e.widget).getSelection();
      }
		});

	}

	/**
	 * Hook for initializing page state; does nothing by default
	 */
	protected void initialize() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// Complete when at least one row is checked. With no models loaded, or none checked, the
		// page reports itself incomplete.
		if (viewer.getCheckedElements().length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the collection of models the user selected to import
	 *
	 * @return models selected
	 */
	public Collection<? extends IWatchPointDTO> getSelectedModels() {
		// Collects the checked rows into a HashSet, so rows that are equal by equals collapse into
		// one and the table's order is not kept. Each row is cast to IWatchPointDTO, since only
		// loaded models are added to the table.
		Object[] items = viewer.getCheckedElements();
		Collection<IWatchPointDTO> collection = new HashSet<IWatchPointDTO>();
		for (int i = 0; i < items.length; i++) {
			collection.add((IWatchPointDTO)items[i]);
		}
		return collection;
	}

	/**
	 * This method should be called whenever the state of the page needs to be refreshed.
	 * It will update the counter label and tell the wizard whether or not this page is
	 * complete ( all required fields are present )
	 */
	protected void pageChanged() {
		updateCount();
		setPageComplete(isPageComplete());
	}

	/**
	 * Fills the list with the models available for import
	 */
	private void computeModelsToImport() {
		// Clears the rows directly on the table and then adds every loaded model, so a second
		// visit does not stack rows on top of the first.
		viewer.getTable().removeAll();
		viewer.add(models.toArray());
	}

	/**
	 * Updates this pages counter. Should be called whenever the selected files change
	 */
	private void updateCount() {
		// Example: 2 of 5 rows checked gives "2 of 5 selected". The parent is laid out again
		// because the label's text width can change.
		String number = Integer.toString(viewer.getCheckedElements().length);
		String totalNumber = Integer.toString(viewer.getTable().getItemCount());
		counterLabel.setText(NLS.bind("{0} of {1} selected", new String[] { number, totalNumber }));
		counterLabel.getParent().layout();
	}

	/**
	 * Content provider
	 */
	class ItemContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Returns the same models field that computeModelsToImport adds, whatever the input
			// element is.
			return models.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Label provider
	 */
	class ItemLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * This registry belongs to the provider, and its images are disposed with the provider.
		 */
		private ImageRegistry registry = new ImageRegistry();
		/**
		 * Keys for the three icons registered in the constructor; they live only in this
		 * provider's own registry.
		 */
		private static final String RT_ICON = "Resource Type Icon";
		private static final String RG_ICON = "Resource Group Icon";
		private static final String TEMPLATE_ICON = "Template Icon";

		ItemLabelProvider() {
			registry.put(RT_ICON, Utility.getImageDescriptor("resource_type.png"));
			registry.put(RG_ICON, Utility.getImageDescriptor("resource_group.png"));
			registry.put(TEMPLATE_ICON, Utility.getImageDescriptor("template.png"));
		}
		@Override
		public void dispose() {
			registry.dispose();
			super.dispose();
		}
		@Override
		public Image getColumnImage(Object obj, int columnIndex) {
			// Picks the icon by concrete DTO type, and the column index is not used. Any other row
			// type throws IllegalArgumentException.
			if (obj instanceof ResourceType) {
				return registry.get(RT_ICON);
			} else if (obj instanceof ResourceGroup) {
				return registry.get(RG_ICON);
			} else if (obj instanceof WorkflowTemplateDTO) {
				return registry.get(TEMPLATE_ICON);
			}
			throw new IllegalArgumentException();
		}

		@Override
		public String getColumnText(Object obj, int columnIndex) {
			// Resource types and groups show name, system id and version, for example "Disk [s1] -
			// v2"; templates show only name and version. Other types throw.
			if (obj instanceof ResourceType) {
				ResourceType item = ResourceType.class.cast(obj);
				return item.getName() + " [" + item.getSystemId() + "] - v" + item.getVersion();
			} else if (obj instanceof ResourceGroup) {
				ResourceGroup item = ResourceGroup.class.cast(obj);
				return item.getName() + " [" + item.getSystemId() + "] - v" + item.getVersion();
			} else if (obj instanceof WorkflowTemplateDTO) {
				WorkflowTemplateDTO dto = WorkflowTemplateDTO.class.cast(obj);
				return dto.getName() + " - v" + dto.getVersion();
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Viewer comparator
	 */
	class ItemViewerComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Sorts rows by the name DTONameDecorator gives, compared with this comparator's
			// string comparator, rather than by the label text with its id and version.
			String name1 = getName(e1);
			String name2 = getName(e2);
			return getComparator().compare(name1, name2);
		}

		private String getName(Object obj)  {
			// Every row is cast to IWatchPointDTO, and a new decorator is built on each
			// comparison.
			return  new DTONameDecorator((IWatchPointDTO)obj).getName();
		}
	}
}
