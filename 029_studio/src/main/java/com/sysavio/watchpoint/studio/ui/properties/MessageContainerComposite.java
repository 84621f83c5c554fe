/*
 * Builds a properties panel that shows the outgoing and incoming variables of an IMessageContainer
 * in two tables, each with Add and Remove buttons. The static factories run init, which stores the
 * toolkit and the column titles, and then create, which builds the widgets and places the buttons.
 * setMessageContainer swaps the edited container by unhooking listeners, clearing the controls,
 * refreshing them and hooking listeners again. refreshTables rebuilds both tables from the
 * container, adding constants and composite keys as extra rows. The button handlers change the
 * container first and then update the tables and the enabled state of the buttons.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jbpm.gd.common.model.SemanticElementFactory;

/**
 * A message container properties composite.      
 *
 */
public class MessageContainerComposite extends
		AbstractMessageContainerComposite {

	/**
	 * The message container which is used by this composite.
	 */
	protected IMessageContainer messageContainer;

	/*
	 * Members for UI definitions.
	 */
	private String[] outColumnTitles = null;
	/**
	 * Header texts for the incoming table; like the outgoing titles, they stay null until init
	 * runs, and the column setup indexes them directly.
	 */
	private String[] inColumnTitles = null;

	/**
	 * One Add and one Remove button per table; this composite listens to all four and
	 * widgetSelected tells them apart by identity.
	 */
	private Button addOutVarButton;
	private Button removeOutVarButton;
	private Button addInVarButton;
	private Button removeInVarButton;
	
	/**
	 * Factory method to create the message container composite.
	 * 
	 * @param widgetFactory The widget factory.
	 * @param parent The parent composite.
	 * @param outColumnTitles Names of the column names for the outgoing variables table.
	 * @param inColumnTitles Names of the column names for the incoming variables table.
	 * 
	 * @return The newly created message container composite.
	 */
	public static MessageContainerComposite create(
			FormToolkit widgetFactory, 
			Composite parent,
			String[] outColumnTitles,
			String[] inColumnTitles) {
		// init has to run before create, because create draws its buttons from the toolkit that
		// super.init stores.
		MessageContainerComposite result = 
			new MessageContainerComposite();
		
		result.init(
				widgetFactory, 
				outColumnTitles,
				inColumnTitles);
		result.create(
				parent);
		
		return result;
	}

	/**
	 * Factory method to create the message container composite.
	 * 
	 * @param widgetFactory The widget factory.
	 * @param parent The parent composite.
	 * 
	 * @return The newly created message container composite.
	 */
	public static MessageContainerComposite create(
			FormToolkit widgetFactory, 
			Composite parent) {
		// Supplies four outgoing and three incoming titles, matching the indexes 0..3 and 0..2
		// used by the column initializers.
		return create(
				widgetFactory, 
				parent,
				new String[] { 
						"Name", 
						"Attachment",
						"Value", 
						"Constant" 
					},
				new String[] {
						"Name",
						"Process variable",
						"Composite Key"
				});
	}
	
	/**
	 * Initialize this composite.
	 * 
	 * @param widgetFactory The widget factory.
	 * @param outColumnTitles Names of the column names for the outgoing variables table.
	 * @param inColumnTitles Names of the column names for the incoming variables table.
	 */
	protected void init(
			FormToolkit widgetFactory,
			String[] outColumnTitles,
			String[] inColumnTitles) {
		// The base class keeps the toolkit that create later uses through widgetFactory.
		super.init(widgetFactory);
		this.outColumnTitles = outColumnTitles;
		this.inColumnTitles = inColumnTitles;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#create(org.eclipse.swt.widgets.Composite)
	 */
	protected void create(Composite parent) {
		// The base builds the tables first; the button layouts below attach to outVariablesTable
		// and inVariablesTable, so those must already exist.
		super.create(parent);

		// Create the buttons.
		addOutVarButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
		removeOutVarButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);

		// The Add and Remove layouts point at each other (Add's left edge at Remove, Remove's top
		// below Add), so both buttons are created before either layout is set.
		addOutVarButton.setLayoutData(createAddOutButtonLayoutData());
		removeOutVarButton.setLayoutData(createRemoveOutButtonLayoutData());

		addInVarButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
		removeInVarButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);

		addInVarButton.setLayoutData(createAddInButtonLayoutData());
		removeInVarButton.setLayoutData(createRemoveInButtonLayoutData());
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Events from any other widget fall through and are ignored here.
		if (e.widget == addOutVarButton) {
			handleAddOutVarButtonSelected();
		} else if (e.widget == removeOutVarButton) {
			handleRemoveOutVarButtonSelected();
		} else if (e.widget == addInVarButton) {
			handleAddInVarButtonSelected();
		} else if (e.widget == removeInVarButton) {
			handleRemoveInVarButtonSelected();
		}
	}

	public void setMessageContainer(IMessageContainer messageContainer) {
		// Listeners are removed before the swap so that clearing and refilling the controls does
		// not fire the handlers against a container that is half replaced.
		unhookListeners();
		this.messageContainer = messageContainer;
		clearControls();
		// Update the controls if there is a message container.
		if (messageContainer != null) {
			// updateControls turns both Add buttons on, so the uid check must come after it to
			// switch them off again for a container whose uid is null or empty.
			updateControls();
			hookListeners();

			// For example, a uid of "" gives enable false and leaves both Add buttons disabled,
			// while the Remove buttons keep whatever state refreshTables gave them.
			boolean enable = 
				(messageContainer.getUid() != null) && (messageContainer.getUid().length() > 0);
			addOutVarButton.setEnabled(enable);
			addInVarButton.setEnabled(enable);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#hookListeners()
	 */
	protected void hookListeners() {
		// this serves as the selection listener, so each hook must be balanced by an unhook, or
		// the handlers would run once for every registration.
		super.hookListeners();

		addOutVarButton.addSelectionListener(this);
		removeOutVarButton.addSelectionListener(this);
		addInVarButton.addSelectionListener(this);
		removeInVarButton.addSelectionListener(this);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#unhookListeners()
	 */
	protected void unhookListeners() {
		super.unhookListeners();

		addOutVarButton.removeSelectionListener(this);
		removeOutVarButton.removeSelectionListener(this);
		addInVarButton.removeSelectionListener(this);
		removeInVarButton.removeSelectionListener(this);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#clearControls()
	 */
	protected void clearControls() {
		super.clearControls();

		// All four buttons start disabled; only updateControls and refreshTables turn them back
		// on.
		addOutVarButton.setEnabled(false);
		removeOutVarButton.setEnabled(false);
		addInVarButton.setEnabled(false);
		removeInVarButton.setEnabled(false);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#updateControls()
	 */
	protected void updateControls() {
		// Remove buttons are left off here; refreshTables enables each of them only when its table
		// ends up with a selected row.
		addOutVarButton.setEnabled(true);
		addInVarButton.setEnabled(true);

		super.updateControls();
	}

	protected void initializeOutTableColumns() {
		// The cast requires that the table was given a TableLayout; the weights added below are
		// applied in the same order as the columns are created.
		TableLayout layout = 
			(TableLayout) outVariablesTable.getLayout();

		// Create the dummy column.
		TableColumn dummyColumn = new TableColumn(outVariablesTable, SWT.CENTER);
		dummyColumn.setText("");
		// The leading column gets weight 0, so the real columns begin at index 1, which is why the
		// rows call editCell(1).
		ColumnWeightData dummyColumnData = new ColumnWeightData(0);
		layout.addColumnData(dummyColumnData);
		
		// Name column
		TableColumn nameColumn = new TableColumn(outVariablesTable, SWT.LEFT);
		nameColumn.setText(outColumnTitles[0]);
		nameColumn.pack();
		// Widths are shared by weight: 15, 9, 12 and 12 add up to 48, so the name column gets
		// about 15/48, roughly 31 percent, of the width.
		ColumnWeightData nameColumnData = new ColumnWeightData(15);
		layout.addColumnData(nameColumnData);

		// Attachment column
		TableColumn attachmemtColumn = new TableColumn(outVariablesTable, SWT.LEFT);
		attachmemtColumn.setText(outColumnTitles[1]);
		attachmemtColumn.setAlignment(SWT.CENTER);
		attachmemtColumn.pack();
		// This column is created left-aligned and then set to centre before being packed.
		ColumnWeightData attachmentColumnData = new ColumnWeightData(9);
		layout.addColumnData(attachmentColumnData);
		
		// Value column
		TableColumn valueColumn = new TableColumn(outVariablesTable, SWT.CENTER);
		valueColumn.setText(outColumnTitles[2]);
		valueColumn.pack();
		ColumnWeightData valueColumnData = new ColumnWeightData(12);
		layout.addColumnData(valueColumnData);
		
		// Constant column
		TableColumn constantColumn = new TableColumn(outVariablesTable, SWT.CENTER);
		constantColumn.setText(outColumnTitles[3]);
		constantColumn.pack();
		ColumnWeightData constantColumnData = new ColumnWeightData(12);
		// outColumnTitles must hold at least four entries, or index 3 throws
		// ArrayIndexOutOfBoundsException.
		layout.addColumnData(constantColumnData);
	}

	protected void initializeInTableColumns() {
		TableLayout layout = 
			(TableLayout) inVariablesTable.getLayout();

		// Create the dummy column.
		TableColumn dummyColumn = new TableColumn(inVariablesTable, SWT.CENTER);
		dummyColumn.setText("");
		ColumnWeightData dummyColumnData = new ColumnWeightData(0);
		layout.addColumnData(dummyColumnData);
		
		// Name column
		TableColumn nameColumn = new TableColumn(inVariablesTable, SWT.LEFT);
		nameColumn.setText(inColumnTitles[0]);
		nameColumn.pack();
		// Weights 14, 14 and 6 add up to 34, so the composite key column gets about 6/34, roughly
		// 18 percent, of the width.
		ColumnWeightData nameColumnData = new ColumnWeightData(14);
		layout.addColumnData(nameColumnData);

		// Process Variable column
		TableColumn processVarColumn = new TableColumn(inVariablesTable, SWT.LEFT);
		processVarColumn.setText(inColumnTitles[1]);
		processVarColumn.pack();
		ColumnWeightData processVarColumnData = new ColumnWeightData(14);
		layout.addColumnData(processVarColumnData);

		// Composite Key column
		TableColumn compositeKeyColumn = new TableColumn(inVariablesTable, SWT.CENTER);
		compositeKeyColumn.setText(inColumnTitles[2]);
		compositeKeyColumn.pack();
		ColumnWeightData compositeKeyColumnData = new ColumnWeightData(6);
		layout.addColumnData(compositeKeyColumnData);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#refreshTables()
	 */
	protected void refreshTables() {
		// Both tables are cleared and filled again from the container, so any row state that is
		// not stored in the container is lost on each refresh.
		outVariablesTable.removeAll();
		List<WPVariable> variables = this.messageContainer.getOutgoingVariables();
		for (WPVariable var : variables) {
			AbstractVariableTableItemWrapper wrapper = 
				new EditableOutVarTableItemWrapper(
						outVariablesTable,
						var,
						this.messageContainer);
			// Each new row is selected and its cell 1 made editable, so after the loop the last
			// row added stays selected.
			outVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}
		// Each constant key becomes a fresh variable with read access, made only for display and
		// never added to the container.
		for (Iterator<String> iterator = this.messageContainer.getConstants().keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			WPVariable var = createVariable(this.messageContainer.getFactory());
			var.setMappedName(key);
			// Read access marks a row as outgoing, matching what the Add handler gives to new
			// outgoing variables.
			var.setAccess("read");
			AbstractVariableTableItemWrapper wrapper = 
				new EditableOutVarTableItemWrapper(
						outVariablesTable,
						var,
						this.messageContainer);
			outVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}

		inVariablesTable.removeAll();
		variables = this.messageContainer.getIncomingVariables();
		for (WPVariable var : variables) {
			AbstractVariableTableItemWrapper wrapper = 
				new EditableInVarTableItemWrapper(
						inVariablesTable,
						var,
						this.messageContainer);
			inVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}		
		// Each composite key becomes a display-only variable with write access, matching new
		// incoming variables.
		for (Iterator<String> iterator = this.messageContainer.getCompositeKeys().keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			WPVariable var = createVariable(this.messageContainer.getFactory());
			var.setMappedName(key);
			var.setAccess("write");

			AbstractVariableTableItemWrapper wrapper = 
				new EditableInVarTableItemWrapper(
						inVariablesTable,
						var,
						this.messageContainer);
			inVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}
		
		// Set the enabled states of the controls.
		removeOutVarButton.setEnabled(outVariablesTable.getSelectionIndex() != -1);
		removeInVarButton.setEnabled(inVariablesTable.getSelectionIndex() != -1);
	}

	private FormData createAddOutButtonLayoutData() {
		FormData result = new FormData();
		
		// Add starts at the top edge of the table; its left edge lines up with the left edge of
		// Remove and its right edge sits 5 pixels inside the parent.
		result.top = new FormAttachment(outVariablesTable, 0);
		result.top.alignment = SWT.TOP;
		result.left = new FormAttachment(removeOutVarButton, 0);
		result.left.alignment = SWT.LEFT;
		result.right = new FormAttachment(100, -5);
		
		return result;
	}

	private FormData createRemoveOutButtonLayoutData() {
		FormData result = new FormData();
		
		// Remove sits 5 pixels below Add and shares the same right inset, so the two buttons stack
		// in a column beside the table.
		result.top = new FormAttachment(addOutVarButton, 5);
		result.right = new FormAttachment(100, -5);
		
		return result;
	}

	private FormData createAddInButtonLayoutData() {
		FormData result = new FormData();
		
		// Same arrangement as the outgoing buttons, but with a 4-pixel right inset.
		result.top = new FormAttachment(inVariablesTable, 0);
		result.top.alignment = SWT.TOP;
		result.left = new FormAttachment(removeInVarButton, 0);
		result.left.alignment = SWT.LEFT;
		result.right = new FormAttachment(100, -4);

		return result;
	}

	private FormData createRemoveInButtonLayoutData() {
		FormData result = new FormData();
		
		result.top = new FormAttachment(addInVarButton, 5);
		result.right = new FormAttachment(100, -4);
		
		return result;
	}
	
	private void handleAddOutVarButtonSelected() {
		// The variable is added to the container before its row is built, so the model already
		// holds it when the row becomes editable.
		WPVariable variable = createVariable(messageContainer.getFactory());
		// The default name is unique across both tables, for example variable3 when variable1 and
		// variable2 are already shown.
		variable.setMappedName(getNextAvailableVariableName());
		variable.setAccess("read");
		messageContainer.addVariable(variable);
		
		AbstractVariableTableItemWrapper wrapper = 
			new EditableOutVarTableItemWrapper(
					outVariablesTable,
					variable,
					messageContainer);
		outVariablesTable.setSelection(wrapper.getTableItem());
		wrapper.editCell(1);
		
		removeOutVarButton.setEnabled(outVariablesTable.getSelectionIndex() != -1);
	}

	private void handleRemoveOutVarButtonSelected() {
		// The row's data holds its wrapper, which tells whether the row stands for a constant or a
		// real variable.
		TableItem item = outVariablesTable.getItem(outVariablesTable.getSelectionIndex());
		EditableOutVarTableItemWrapper wrapper = (EditableOutVarTableItemWrapper)item.getData();
		WPVariable var = (WPVariable)wrapper.getVariable();
		
		// A constant is removed by setting its value to null under its name, and a real variable
		// is removed from the container by its mapped name.
		if (wrapper.isConstant()) {
			messageContainer.setConstantValue(var.getMappedName(), null);
		} else {
			messageContainer.removeVariable(wrapper.getVariable().getMappedName());
		}

		// A full rebuild is needed because rows made from constants exist only in the table, not
		// as container variables.
		refreshTables();
		removeOutVarButton.setEnabled(outVariablesTable.getSelectionIndex() != -1);
	}

	private void handleAddInVarButtonSelected() {
		WPVariable variable = createVariable(messageContainer.getFactory());
		variable.setMappedName(getNextAvailableVariableName());
		// Write access marks the new variable as incoming.
		variable.setAccess("write");
		
		messageContainer.addVariable(variable);
		
		AbstractVariableTableItemWrapper wrapper = 
			new EditableInVarTableItemWrapper(
					inVariablesTable,
					variable,
					messageContainer);
		inVariablesTable.setSelection(wrapper.getTableItem());
		wrapper.editCell(1);
		
		removeInVarButton.setEnabled(inVariablesTable.getSelectionIndex() != -1);
	}

	private void handleRemoveInVarButtonSelected() {
		TableItem item = inVariablesTable.getItem(inVariablesTable.getSelectionIndex());
		EditableInVarTableItemWrapper wrapper = (EditableInVarTableItemWrapper)item.getData();
		WPVariable var = (WPVariable)wrapper.getVariable();

		// A composite key row is cleared by setting its key to null, while other rows are removed
		// as variables by name.
		if (wrapper.isCompositeKey()) {
			messageContainer.setCompositeKey(var.getMappedName(), null);
		} else {
			messageContainer.removeVariable(wrapper.getVariable().getMappedName());
		}

		refreshTables();
		removeInVarButton.setEnabled(inVariablesTable.getSelectionIndex() != -1);
	}

	private WPVariable createVariable(SemanticElementFactory delegateFactory) {
		// The element is made by the container's own factory from a fixed type id and cast to
		// WPVariable, so the factory must return that type for the id.
		return (WPVariable)delegateFactory.createById("org.jbpm.gd.jpdl.variable");
	}
	
	private String getNextAvailableVariableName() {
		// Counts up from 1 and returns the first name not already used; for example, with
		// variable1 and variable2 present, the loop stops at runner 3 and returns variable3.
		String result = "variable";
		
		int runner = 1;
		while (hasTableVariableWithName(result + runner)) {
			runner++;
		}
		result = result + runner;

		return result;
	}
	
	private boolean hasTableVariableWithName(String name) {
		boolean result = false;
		
		// Both tables are scanned in full, with no early exit, so a name already used in either
		// table counts as taken, including constant and composite key rows.
		int max = outVariablesTable.getItemCount();
		for (int i = 0; i < max; i++) {
			AbstractVariableTableItemWrapper wrapper = 
				(AbstractVariableTableItemWrapper)outVariablesTable.getItem(i).getData();
			// Every row's data must be an AbstractVariableTableItemWrapper whose variable is not
			// null, or the cast or the call throws.
			if (name.equals(wrapper.getVariable().getMappedName())) {
				result = true;
			}
		}
		max = inVariablesTable.getItemCount();
		for (int i = 0; i < max; i++) {
			AbstractVariableTableItemWrapper wrapper = 
				(AbstractVariableTableItemWrapper)inVariablesTable.getItem(i).getData();
			if (name.equals(wrapper.getVariable().getMappedName())) {
				result = true;
			}
		}
		
		return result;
	}

}
