package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

/**
 * Base for a panel with an outgoing and an incoming variables table, each with its own click
 * resolver. init must run before create, since create uses the toolkit.
 */
public abstract class AbstractMessageContainerComposite implements
		SelectionListener {
	protected FormToolkit widgetFactory;
	protected Label outMessageLabel;
	protected Label inMessageLabel;
	protected Table outVariablesTable;
	protected Table inVariablesTable;

	private WPVariableTableCellClickedResolver outResolver;
	private WPVariableTableCellClickedResolver inResolver;

	protected void init(FormToolkit widgetFactory) {
		this.widgetFactory = widgetFactory;
	}
	
	/**
	 * Creates and initializes controls that are used to display data for 
	 * outgoing and incoming variables. 
	 * @param parent - The parent composite for new controls.
	 */
	protected void create(Composite parent){
		outMessageLabel = widgetFactory.createLabel(parent, "Define the outgoing variables :");
		outVariablesTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		inMessageLabel = widgetFactory.createLabel(parent, "Define the incoming variables :");
		inVariablesTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		// Resolvers are bound to the tables here, so hookListeners and unhookListeners are only
		// valid after create.
		outResolver = new WPVariableTableCellClickedResolver(outVariablesTable);
		inResolver = new WPVariableTableCellClickedResolver(inVariablesTable);

		outMessageLabel.setLayoutData(this.createOutMessageLabelLayoutData());
		// Fill the table of outgoing variables
		outVariablesTable.setLayoutData(this.createOutVariablesTableLayoutData());
		// Each table's layout data refers to the labels, so all labels and tables are created
		// before any layout data is set.
		this.initializeOutVariablesTable();

		inMessageLabel.setLayoutData(this.createInMessageLabelLayoutData());
		inVariablesTable.setLayoutData(this.createInVariablesTableLayoutData());
		this.initializeInVariablesTable();
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	public void widgetSelected(SelectionEvent e) {
		
	}

	/**
	 * Registers this object and the resolvers; call unhookListeners with the same objects to
	 * remove them, and avoid calling this twice without unhooking.
	 */
	protected void hookListeners() {
		outVariablesTable.addSelectionListener(this);
		outVariablesTable.addMouseListener(outResolver);
		inVariablesTable.addSelectionListener(this);
		inVariablesTable.addMouseListener(inResolver);
	}

	protected void unhookListeners() {
		outVariablesTable.removeSelectionListener(this);
		outVariablesTable.removeMouseListener(outResolver);
		inVariablesTable.removeSelectionListener(this);
		inVariablesTable.removeMouseListener(inResolver);
	}
	
	/**
	 * Clear the data of outgoing and incoming tables.
	 */
	protected void clearControls() {
		outVariablesTable.removeAll();
		inVariablesTable.removeAll();
	}

	/**
	 * Fills the incoming and outgoing variables tables with data.
	 */
	protected void updateControls() {
		// Does not clear first; call clearControls before this if old rows must not remain.
		this.refreshTables();
	}
	
	/**
	 * Fills the incoming and outgoing variables tables with fresh data.
	 */
	protected abstract void refreshTables();
	
	/**
	 * Creates and initializes all columns of outgoing variables table
	 */
	protected abstract void initializeOutTableColumns();
	
	/**
	 * Creates and initializes all columns of incoming variables table
	 */
	protected abstract void initializeInTableColumns();
	
	/**
	 * Initializes the table of outgoing variables
	 */
	protected void initializeOutVariablesTable(){
		// Make header of the table visible
		outVariablesTable.setHeaderVisible(true);
		// Make lines of the table visible
		outVariablesTable.setLinesVisible(true);

		// Layout is set before subclasses add columns, so the auto-resize layout can manage them.
		outVariablesTable.setLayout(new AutoResizeTableLayout(outVariablesTable));
		this.initializeOutTableColumns();

		outVariablesTable.pack();
	}
	
	/**
	 * Initializes the table of incoming variables
	 */
	private void initializeInVariablesTable(){
		inVariablesTable.setHeaderVisible(true);
		inVariablesTable.setLinesVisible(true);

		// Create columns for the incoming variables table.
		inVariablesTable.setLayout(new AutoResizeTableLayout(inVariablesTable));
		this.initializeInTableColumns();

		inVariablesTable.pack();
	}
	
	private FormData createOutMessageLabelLayoutData(){
		FormData result = new FormData();

		result.top = new FormAttachment(0, 5);
		result.left = new FormAttachment(0, 5);
		
		return result;
	}
	
	private FormData createInMessageLabelLayoutData(){
		FormData result = new FormData();

		// Places the incoming label at a fixed 100 pixels from the top; the outgoing table's
		// bottom is tied to this label, so this offset sets the height of the outgoing table.
		result.top = new FormAttachment(0, 100);
		result.left = new FormAttachment(0, 5);
		
		return result;
	}

	private FormData createOutVariablesTableLayoutData(){
		FormData result = new FormData();

		result.top = new FormAttachment(outMessageLabel, 5);
		result.left = new FormAttachment(0, 5);
		result.bottom = new FormAttachment(inMessageLabel, -5);
		// Right edge stays 50 pixels inside the parent; width 400 is the preferred width.
		result.right = new FormAttachment(100, -50);
		result.width = 400;

		return result;
	}

	private FormData createInVariablesTableLayoutData(){
		FormData result = new FormData();

		result.top = new FormAttachment(inMessageLabel, 5);
		result.left = new FormAttachment(0, 5);
		result.bottom = new FormAttachment(100, -5);
		result.right = new FormAttachment(100, -50);
		result.width = 400;

		return result;
	}

}
