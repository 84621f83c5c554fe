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
 * The Class ArgumentTableItemWrapper.
 */
public class ArgumentTableItemWrapper implements DisposeListener, FocusListener {
	
	/** The table item. */
	private TableItem tableItem;
	
	/** The name text. */
	private Text nameText;
	
	/** The value text. */
	private Text valueText;
	
	/** The parent. */
	private TaskNodeActionElementComposite parent;
	
	/** The generic element. */
	private GenericElement genericElement;
	
	/** The validation service. */
	private IValidationService validationService;
	
	/**
	 * Instantiates a new argument table item wrapper.
	 *
	 * @param parent the parent
	 * @param table the table
	 * @param genericElement the generic element
	 * @param isEditable whether the argument name is editable
	 */
	public ArgumentTableItemWrapper(TaskNodeActionElementComposite parent, Table table, GenericElement genericElement, boolean isEditable) {
		this.parent = parent;
		this.genericElement = genericElement;
		this.validationService = ValidationServiceFactory.createFactory()
				.createValidationService();
		
		// The table item must exist before the two text editors, because createText attaches each
		// editor to tableItem.
		initializeTableItem(table);
		initializeNameText(table);
		initializeValueText(table);

		// Only the name field is locked for non-editable arguments; the value field stays
		// editable.
		nameText.setEnabled(isEditable);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// An unchanged text returns early, so no validation dialog is shown when focus leaves an
		// untouched field.
		if(e.widget == nameText)
		{
			//Validate the variable name before updating the generic element.
			
			if(genericElement.getName().equals(nameText.getText()))
				return;
			
			// When the name fails, the field reverts to the element's current name, so the element
			// never holds an invalid or duplicate name.
			if(isNameValid())
			{
				genericElement.setName(nameText.getText());
				
				// Only a name change notifies the parent; a value change updates the element
				// alone.
				parent.updateGenericElement();				
			}
			else
			{
				nameText.setText(genericElement.getName());
			}

		}
		else if(e.widget == valueText)
		{
			//Validate the variable value before updating the generic element.
			if(genericElement.getValue().equals(valueText.getText()))
				return;
			
			if(isValueValid())
			{
				genericElement.setValue(valueText.getText());
			} else {
				valueText.setText(genericElement.getValue());				
			}

		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		if(e.widget == nameText || e.widget == valueText)
		{
			// Selecting the row on focus keeps the table selection in step with the field being
			// edited, which the remove button acts on.
			tableItem.getParent().setSelection(tableItem);
			
			//Only allow for user to remove arguments if they can be modified
			if(nameText.isEnabled())				
				parent.setRemoveButtonEnable(true);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		// Disposing the row also disposes its editors; this returns early if either editor is
		// already gone, so nothing is disposed twice.
		if(nameText == null || nameText.isDisposed())
			return;
		if(valueText == null || valueText.isDisposed())
			return;
	
		nameText.removeFocusListener(this);
		nameText.dispose();
		
		valueText.removeFocusListener(this);
		valueText.dispose();
	}
	
	/**
	 * Gets the table item.
	 *
	 * @return the table item
	 */
	public TableItem getTableItem() {
		return tableItem;
	}

	/**
	 * Initialize table item.
	 *
	 * @param table the table
	 */
	protected void initializeTableItem(Table table) {
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.addDisposeListener(this);
		// Storing the wrapper as item data lets code holding only the TableItem reach its wrapper.
		tableItem.setData(this);
	}
	
	/**
	 * Initialize name text.
	 *
	 * @param table the table
	 */
	protected void initializeNameText(Table table) {
		nameText = createText(table, 0);
		FormData data = new FormData();
		nameText.setLayoutData(data);
		nameText.addFocusListener(this);
		nameText.setText(getArgumentName());
		nameText.setEditable(true);
	}
	
	/**
	 * Initialize value text.
	 *
	 * @param table the table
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
	 * Creates the text.
	 *
	 * @param table the table
	 * @param columnIndex the column index
	 * @return the text
	 */
	protected Text createText(Table table, int columnIndex) {
		final TableEditor textEditor = new TableEditor(table);		
		Text result = new Text(table, SWT.NONE);
		// The editor is disposed together with its text, so it does not outlive the row.
		result.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				textEditor.dispose();
			}
		});
		result.setVisible(true);
		result.pack();
		// The editor's minimum width is the packed width of the still-empty text.
		textEditor.minimumWidth = result.getSize().x;
		textEditor.horizontalAlignment = SWT.LEFT;
		textEditor.grabHorizontal = true;
		textEditor.setEditor(result, tableItem, columnIndex);
		
		return result;
	}
	
	/**
	 * Gets the argument name.
	 *
	 * @return the argument name
	 */
	public String getArgumentName() {
		return genericElement.getName();
	}
	
	/**
	 * Gets the argument value.
	 *
	 * @return the argument value
	 */
	public String getArgumentValue() {
		return genericElement.getValue();
	}
	
	/**
	 * Checks if is name valid.
	 *
	 * @return true, if is name valid
	 */
	private boolean isNameValid() {
		String variableName = nameText.getText();
		
		GenericElement nameValueCheck = new GenericElement();
		nameValueCheck.setName(variableName);
		
		List<ValidationMessage> validationMessageList = null;
		
		// Format is checked on a throwaway element holding only the candidate name, so the real
		// element is untouched until the name passes.
		validationMessageList = validationService.validateActionVariableName(nameValueCheck);
		
		boolean isValid = isValid(validationMessageList);
		boolean isDuplicateName = false;
		
		if (!isValid) {
			displayValidationErrors(validationMessageList);
		} else {
			// The duplicate check runs only after the format check passes, so at most one error
			// dialog appears.
			isDuplicateName = checkDuplicateName(variableName);
			if (isDuplicateName) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						"Error", variableName + " is a duplicate name. Duplicate names are not allowed.");
			}
		}
		
		// Valid only when the format check passes and the name is not already used.
		if (!(isValid && !isDuplicateName) ) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Checks if is value valid.
	 *
	 * @return true, if is value valid
	 */
	private boolean isValueValid() {
		List<ValidationMessage> validationMessageList = null;
		boolean isValid = true;
		
		AbstractTaskNode taskNode = parent.getTaskNode();
		
		// Value rules apply only to automatic task nodes; for any other node every value is
		// accepted.
		if (taskNode instanceof AutomaticTaskNode) {
			AutomaticTaskNode automaticTaskNode = (AutomaticTaskNode) taskNode;
			GenericElement nameValueCheck = new GenericElement();
			nameValueCheck.setName(nameText.getText());
			nameValueCheck.setValue(valueText.getText());
			
			validationMessageList = validationService.validateActionVariableValue(automaticTaskNode, nameValueCheck);
			
			isValid = isValid(validationMessageList);
			if (!isValid) {
				displayValidationErrors(validationMessageList);
			} 
		}
		
		return isValid;
	}
	
	/**
	 * Checks if is valid.
	 *
	 * @param validationMessageList the validation message list
	 * @return true, if is valid
	 */
	private boolean isValid(List<ValidationMessage> validationMessageList) {
		// A null list is treated the same as an empty list: no errors.
		if (validationMessageList == null 
				|| validationMessageList.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Display validation errors.
	 *
	 * @param validationMessageList the validation message list
	 */
	private void displayValidationErrors(List<ValidationMessage> validationMessageList) {
		Shell shell = Display.getCurrent().getActiveShell();
		
		StringBuilder buf = new StringBuilder();
		ValidationMessages msgs = null;
		
		try {
			msgs = ValidationMessages.getInstance();
		} catch (Exception e) {
			throw new UIException("Could not load the validation messages.", e);
		}
		
		boolean first = true;
		for (ValidationMessage message : validationMessageList) {
			if (!first) {
				// Messages are joined with the platform line separator, one per line in the
				// dialog.
				buf.append(System.getProperty("line.separator"));
			} else {
				first = false;
			}				
			buf.append(msgs.getMessage(message));
		}

		MessageDialog.openError(shell, "Error", buf.toString());
	}
	
	/**
	 * Check duplicate name.
	 *
	 * @param word the word
	 * @return true, if successful
	 */
	private boolean checkDuplicateName(String word) {
		GenericElement[] taskArgs = parent.getTaskNode().getAction().getGenericElements();
		for (GenericElement arg : taskArgs) {
			// Compares against every argument on the action, the edited one included; focusLost
			// returns early when the name is unchanged, so a row never matches itself.
			if (arg.getName().equals(word))
				return true;
		}
		
		return false;
	}

}
