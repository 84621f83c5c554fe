package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.properties.TaskNodeActionElementComposite;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.common.model.GenericElement;

/**
 * This class is a convenience wrapper that groups both an
 * SWT TableItem with all of the associated controls for each
 * row in the argument table. Each row consists of a table item
 * and two text boxes (one for the name and one for the value).
 * These are the same controls used by the
 * TaskNodeActionElementComposite when displaying argument
 * elements for action tasks.
 * 
 * Each new row in the destination table will create a new
 * instance of this class. Two listeners are attached to
 * control the modifications made to the argument lists.
 * The first is a dispose listener which is attached to
 * the TableItem that the row is built on. If the row should
 * ever be disposed by the Table, then the widgets that were
 * created to make up the row are also disposed.
 * 
 * The second listener is the focus listener that is attached to
 * the two text widgets. When a focus lost event is encountered,
 * the text of the controls is used to update the associated
 * GenericElement.
 * 
 * The focus listener is also resonsible for selecting the
 * table item and enabling delete buttons. This behavior is
 * to mimic the behavior of the TaskNodeActionElementComposite.
 */
public class ArgumentTableItemWrapper implements DisposeListener, FocusListener {
	
	private TableItem tableItem;
	private Text nameText;
	private Text valueText;
	private TaskNodeActionElementComposite parent;
	private GenericElement genericElement;
	private IValidationService validationService;
	
	/**
	 * Public constructor.
	 * 
	 * @param parent the TaskNodeActionElementComposite that
	 * created the new row.
	 * 
	 * @param table the SWT Table to create this row on.
	 * 
	 * @param genericElement the GenericElement that the row is to be associated
	 * with.
	 * 
	 * @param isEditable false if the argument name should be
	 * rendered non-editable.
	 */
	public ArgumentTableItemWrapper(TaskNodeActionElementComposite parent, Table table, GenericElement genericElement, boolean isEditable) {
		this.parent = parent;
		this.genericElement = genericElement;
		// Each row builds its own validation service instance.
		this.validationService = ValidationServiceFactory.createFactory().createValidationService();
		initializeTableItem(table);
		initializeNameText(table);
		initializeValueText(table);
		// Only the name box is disabled for non-editable rows; the value stays editable.
		nameText.setEnabled(isEditable);
	}

	/**
	 * Focus lost event handler. This is called by either of the
	 * two text widgets whenever they lose focus.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if (e.widget == nameText) {
			// An unchanged name returns early, so a row is not reported as a duplicate of itself.
			if (genericElement.getName().equals(nameText.getText())) {
				return;
			}
			if (isNameValid()) {
				genericElement.setName(nameText.getText());
			} else {
				// A rejected name is reverted to the model value, so the box never keeps invalid
				// text.
				nameText.setText(genericElement.getName());
			}
		} else if (e.widget == valueText) {
			// Assumes the element value is never null; a null value would throw here.
			if (genericElement.getValue().equals(valueText.getText())) {
				return;
			}
			if (isValueValid()) {
				genericElement.setValue(valueText.getText());
			} else {
				valueText.setText(genericElement.getValue());
			}
		}
	}

	/**
	 * Focus gained event handler. Called by either of the two text
	 * widgets whenever they gain focus.
	 */
	@Override
	public void focusGained(FocusEvent e) {
	    if ((e.widget == nameText) || (e.widget == valueText)) {
	        tableItem.getParent().setSelection(tableItem);
	        // Rows whose name is disabled never enable the remove button.
	        if (nameText.isEnabled()) {
	            parent.setRemoveButtonEnable(true);
	        }
	    }
	}
	
	/**
	 * The entry point for disposing of data associated with the
	 * rows in an argument table. This should only be called by
	 * the Table widget that the row was created on. When the
	 * row gets disposed, the text widgets of the row are
	 * disposed as well.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		// If either text box is already gone, neither is touched, so disposal runs at most once.
		if ((nameText == null) || (nameText.isDisposed())) {
			return;
		}
		if ((valueText == null) || (valueText.isDisposed())) {
			return;
		}
		nameText.removeFocusListener(this);
		nameText.dispose();
		valueText.removeFocusListener(this);
		valueText.dispose();
	}

	/**
	 * Returns the TableItem associated with the row.
	 * 
	 * @return the TableItem used to create this row.
	 */
	public TableItem getTableItem() {
		return tableItem;
	}
	
	/**
	 * Creates the TableItem that this argument row is built on.
	 * 
	 * @param table the SWT Table that owns the TableItem that the
	 * row is to be built on.
	 */
	protected void initializeTableItem(Table table) {
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.addDisposeListener(this);
		// The item carries this wrapper as its data, so the table code can recover the row object
		// from a TableItem.
		tableItem.setData(this);
	}

	/**
	 * Initialize the text box responsible for editing the name of the
	 * argument. This will be called once, the first time the row is
	 * created. Subsequent updates to the values in the row will see
	 * this stay the same. The index 0 represents the column in the
	 * table for the argument name.
	 * 
	 * @param table the SWT Table that owns the TableItem that the
	 * row is to be built on.
	 */
	protected void initializeNameText(Table table) {
		// tableItem must already exist here because createText binds the editor to it;
		// initializeTableItem runs first in the constructor.
		nameText = createText(table, 0);
		FormData data = new FormData();
		nameText.setLayoutData(data);
		nameText.addFocusListener(this);
		nameText.setText(getArgumentName());
		nameText.setEditable(true);
	}
	
	/**
	 * Initialize the text box responsible for editing the value of the
	 * argument. This will be called once, the first time the row is
	 * created. Subsequent updates to the values in the row will see
	 * this stay the same. The index 1 represents the column in the
	 * table for the argument value.
	 * 
	 * @param table the SWT Table that owns the TableItem that the
	 * row is to be built on.
	 */
	protected void initializeValueText(Table table) {
		valueText = createText(table, 1);
		FormData data = new FormData();
		valueText.setLayoutData(data);
		valueText.addFocusListener(this);
		valueText.setText(getArgumentValue());
		valueText.setEditable(true);
	}
	
	/**
	 * Initialize a Text control to be used for display data
	 * in a single column in a row of an SWT Table.
	 * 
	 * @param table the SWT Table to create the Text control for.
	 * @param index the column in the table where the Text control
	 * will reside.
	 * 
	 * @return a Text widget to be used to display information
	 * in the table column.
	 */
	protected Text createText(Table table, int index) {
		final TableEditor textEditor = new TableEditor(table);
		Text result = new Text(table, SWT.NONE);
		result.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				textEditor.dispose();
			}
		});
		result.setVisible(true);
		result.pack();
		// The editor's minimum width is the packed width of the empty text box, while
		// grabHorizontal lets it fill the column.
		textEditor.minimumWidth = result.getSize().x;
		textEditor.horizontalAlignment = SWT.LEFT;
		textEditor.grabHorizontal = true;
		textEditor.setEditor(result, tableItem, index);
		return result;
	}
	
	/**
	 * Returns the argument name of the GenericElement
	 * associated with this particular row.
	 * 
	 * @return the argument name from the GenericElement
	 * associated with this row.
	 */
	public String getArgumentName() {
		return genericElement.getName();
	}
	
	/**
	 * Returns teh argument value of the GenericElement
	 * associated with this particular row.
	 * 
	 * @return the argument value from the GenericElement
	 * associated with this row.
	 */
	public String getArgumentValue() {
		return genericElement.getValue();
	}
	
	/**
	 * Checks to see if action variable name is valid and unique and,
	 * if not, displays an error dialog.
	 * 
	 * @return true if the action variable name is valid and unique
	 */
	private boolean isNameValid() {
		String variableName = nameText.getText();
		// A throwaway element holds the candidate name so validation does not touch the model
		// before the name is accepted.
		GenericElement element = new GenericElement();
		element.setName(variableName);
		List<ValidationMessage> messages = null;
		messages = this.validationService.validateActionVariableName(element);
		boolean valid = isValid(messages);
		boolean duplicate = false;
		if (valid == false) {
			displayValidationErrors(messages);
		} else {
			// The duplicate check runs only after format validation passes, so the user sees one
			// dialog at most.
			duplicate = checkDuplicateName(variableName);
			if (duplicate) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", variableName + " is a duplicate name. Duplicate names are not allowed.");
			}
		}
		if ((valid == true) && (duplicate == false)) {
			return true;
		}
		return false;
	}
	
	private boolean isValueValid() {
		boolean valid = true;
		AbstractTaskNode node = this.parent.getTaskNode();
		// Values are validated only for automatic task nodes; any other node accepts any value.
		if (!(node instanceof AutomaticTaskNode)) {
			return valid;
		}
		AutomaticTaskNode automaticTaskNode = (AutomaticTaskNode) node;
		GenericElement element = new GenericElement(); 
		element.setName(this.nameText.getText());
		element.setValue(this.valueText.getText());
		List<ValidationMessage> messages = null;
		messages = this.validationService.validateActionVariableValue(automaticTaskNode, element);
		valid = isValid(messages);
		if (valid == false) {
			displayValidationErrors(messages);
		}
		return valid;
	}
	private boolean isValid(List<ValidationMessage> messages) {
		// A null list counts as no errors.
		if ((messages == null) || (messages.size() ==  0)) {
			return true;
		}
		return false;
	}
	
	private void displayValidationErrors(List<ValidationMessage> messages) {
		// Display.getCurrent() is non-null only on the UI thread, so this must be called from
		// there.
		Shell shell = Display.getCurrent().getActiveShell();
		StringBuilder buf = new StringBuilder();
		ValidationMessages validationMessages = null;
		try {
			validationMessages = ValidationMessages.getInstance();
		} catch (Exception e) {
			throw new UIException("Could not load the validation messages.", e);
		}
		boolean first = true;
		// Messages are joined with the platform line separator, one per line, with no trailing
		// separator.
		for (ValidationMessage message : messages) {
			if (!first) {
				buf.append(System.getProperty("line.separator"));
			} else {
				first = false;
			}
			buf.append(validationMessages.getMessage(message));
		}
		MessageDialog.openError(shell, "Error", buf.toString());
	}
	
	private boolean checkDuplicateName(String name) {
		for (GenericElement element: parent.getTaskNode().getAction().getGenericElements()) {
			// Any element in the action with the same name counts, including this row's element.
			if (element.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
}
