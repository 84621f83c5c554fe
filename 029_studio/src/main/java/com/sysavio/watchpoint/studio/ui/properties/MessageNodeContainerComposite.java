package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;

/**
 * A message node container properties composite.      
 */
public class MessageNodeContainerComposite 
		extends AbstractMessageContainerComposite {

	/**
	 * The message container which is used by this composite.
	 */
	protected IMessageNodeContainer messageContainer;

	/*
	 * Members for UI definitions.
	 */
	private String[] outColumnTitles = null;
	private String[] inColumnTitles = null;

	private AbstractPropertySection parentPropertySection;
	
	protected MessageNodeContainerComposite() {
	}
	
	/**
	 * Factory method to create the message container composite.
	 * 
	 * @param parentSection The parent section.
	 * @param widgetFactory The widget factory.
	 * @param parent The parent composite.
	 * @param outColumnTitles Names of the column names for the outgoing variables table.
	 * @param inColumnTitles Names of the column names for the incoming variables table.
	 * 
	 * @return The newly created message container composite.
	 */
	public static MessageNodeContainerComposite create(
			AbstractPropertySection parentSection,
			FormToolkit widgetFactory, 
			Composite parent,
			String[] outColumnTitles,
			String[] inColumnTitles) {
		MessageNodeContainerComposite result = 
			new MessageNodeContainerComposite();
		
		// The parent section is set before init and create because the row wrappers built during
		// refresh receive it.
		result.parentPropertySection = parentSection;
		result.init(widgetFactory, outColumnTitles, inColumnTitles);
		result.create(parent);
		
		return result;
	}

	/**
	 * Factory method to create the message container composite.
	 * 
	 * @param parentSection The parent section.
	 * @param widgetFactory The widget factory.
	 * @param parent The parent composite.
	 * 
	 * @return The newly created message container composite.
	 */
	public static MessageNodeContainerComposite create(
			AbstractPropertySection parentSection,
			FormToolkit widgetFactory, 
			Composite parent) {
		// The outgoing table needs four titles and the incoming table three; the column
		// initializers index them directly.
		return create(
				parentSection,
				widgetFactory, 
				parent,
				new String[] { 
						"Name", 
						"Attachment",
						"Value", 
						"Node Definition Variable" 
					},
				new String[] {
						"Name",
						"Node Definition Variable",
						"Composite Key"
					}
			);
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
		super.init(widgetFactory);
		this.outColumnTitles = outColumnTitles;
		this.inColumnTitles = inColumnTitles;
	}

	/**
	 * @return Returns the messageContainer.
	 */
	public IMessageNodeContainer getMessageContainer() {
		return messageContainer;
	}

	/**
	 * @param messageContainer The messageContainer to set.
	 */
	public void setMessageContainer(IMessageNodeContainer messageContainer) {
		// Listeners are detached before the swap so that clearing and updating do not fire
		// handlers against a half-set container.
		unhookListeners();
		this.messageContainer = messageContainer;
		// With a null container the controls stay cleared and no listeners are re-attached.
		clearControls();
		// Update the controls if there is a message container.
		if (messageContainer != null) {
			updateControls();
			hookListeners();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#refreshTables()
	 */
	protected void refreshTables() {
		// The rows are rebuilt on every refresh, and each row is selected as it is added, so the
		// last row added ends up selected.
		this.outVariablesTable.removeAll();
		List<WPVariable> variables = this.messageContainer.getOutgoingVariables();
		for (WPVariable var : variables) {
			OutVariableTableItemWrapper wrapper = 
				new OutVariableTableItemWrapper(
						this.parentPropertySection,
						this.outVariablesTable,
						var);
			this.outVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}
		// Constants are name/value pairs here rather than a map, and each one is shown as its own
		// outgoing row.
		for (NameValuePair pair : this.messageContainer.getConstants()) {
			OutVariableTableItemWrapper wrapper = 
				new OutVariableTableItemWrapper(
						this.parentPropertySection,
						this.outVariablesTable,
						pair.getName(),
						pair.getValue());
			this.outVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}

		this.inVariablesTable.removeAll();
		variables = this.messageContainer.getIncomingVariables();
		for (WPVariable var : variables) {
			InVariableTableItemWrapper wrapper = 
				new InVariableTableItemWrapper(
						this.parentPropertySection,
						this.inVariablesTable,
						var,
						this.messageContainer);
			this.inVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}		
		// Only the keys of the composite-key map are used; each key becomes its own incoming row
		// built from the key and the container.
		for (Iterator<String> iterator = this.messageContainer.getCompositeKeys().keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			InVariableTableItemWrapper wrapper = 
				new InVariableTableItemWrapper(
						this.parentPropertySection,
						this.inVariablesTable,
						key,
						this.messageContainer);
			this.inVariablesTable.setSelection(wrapper.getTableItem());
			wrapper.editCell(1);
		}
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#initializeOutTableColumns()
	 */
	protected void initializeOutTableColumns() {
		TableLayout layout = (TableLayout)this.outVariablesTable.getLayout();

		// Create the dummy column.
		TableColumn dummyColumn = new TableColumn(this.outVariablesTable, SWT.CENTER);
		dummyColumn.setText("");
		ColumnWeightData dummyColumnData = new ColumnWeightData(0);
		layout.addColumnData(dummyColumnData);
		
		// Name column
		TableColumn nameColumn = new TableColumn(this.outVariablesTable, SWT.LEFT);
		nameColumn.setText(this.outColumnTitles[0]);
		nameColumn.pack();
		// Weights 15, 9, 12 and 12 split the width in proportion, for example 15/48 for the name
		// column.
		ColumnWeightData nameColumnData = new ColumnWeightData(15);
		layout.addColumnData(nameColumnData);

		// Attachment column
		TableColumn attachmemtColumn = new TableColumn(this.outVariablesTable, SWT.LEFT);
		attachmemtColumn.setText(this.outColumnTitles[1]);
		attachmemtColumn.setAlignment(SWT.CENTER);
		attachmemtColumn.pack();
		ColumnWeightData attachmentColumnData = new ColumnWeightData(9);
		layout.addColumnData(attachmentColumnData);
		
		// Value column
		TableColumn valueColumn = new TableColumn(this.outVariablesTable, SWT.CENTER);
		valueColumn.setText(this.outColumnTitles[2]);
		valueColumn.pack();
		ColumnWeightData valueColumnData = new ColumnWeightData(12);
		layout.addColumnData(valueColumnData);
		
		// Process variable column
		TableColumn processVarColumn = new TableColumn(this.outVariablesTable, SWT.CENTER);
		processVarColumn.setText(this.outColumnTitles[3]);
		processVarColumn.pack();
		ColumnWeightData processVarColumnData = new ColumnWeightData(12);
		layout.addColumnData(processVarColumnData);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.properties.AbstractMessageContainerComposite#initializeInTableColumns()
	 */
	protected void initializeInTableColumns() {
		TableLayout layout = (TableLayout)this.inVariablesTable.getLayout();

		// Create the dummy column.
		TableColumn dummyColumn = new TableColumn(this.inVariablesTable, SWT.CENTER);
		dummyColumn.setText("");
		ColumnWeightData dummyColumnData = new ColumnWeightData(0);
		layout.addColumnData(dummyColumnData);
		
		// Name column
		TableColumn nameColumn = new TableColumn(this.inVariablesTable, SWT.LEFT);
		nameColumn.setText(this.inColumnTitles[0]);
		nameColumn.pack();
		// Weights 14, 14 and 6 give the composite key column about 6/34 of the width.
		ColumnWeightData nameColumnData = new ColumnWeightData(14);
		layout.addColumnData(nameColumnData);

		// Process variable column
		TableColumn processVarColumn = new TableColumn(this.inVariablesTable, SWT.CENTER);
		processVarColumn.setText(this.inColumnTitles[1]);
		processVarColumn.pack();
		ColumnWeightData processVarColumnData = new ColumnWeightData(14);
		layout.addColumnData(processVarColumnData);

		// Composite key column
		TableColumn compositeKeyColumn = new TableColumn(this.inVariablesTable, SWT.CENTER);
		compositeKeyColumn.setText(this.inColumnTitles[2]);
		compositeKeyColumn.pack();
		ColumnWeightData compositeKeyColumnData = new ColumnWeightData(6);
		layout.addColumnData(compositeKeyColumnData);
	}

}
