package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for editing one name and value pair. getParameterName and getParameterValue return null
 * until OK succeeds.
 */
public class ResourceTypeParameterDialog extends StatusDialog
{
    //----------------------------------------
    //----------- Instance Data --------------
    //----------------------------------------

    protected Composite formComposite;

    protected Label nameLabel;
    protected Label valueLabel;

    protected Text nameText;
    protected Text valueText;

    protected IInputValidator nameValidator;
    protected IInputValidator valueValidator;

    protected String pluginId;

    /**
     * This is turned off while the fields are filled, so the modify listeners do not report errors
     * for the starting data.
     */
    protected boolean isValidating = true;

    private String inputParameterName = null;
    private String inputParameterValue = null;

    private String outputParameterName = null;
    private String outputParameterValue = null;

    private String nameErrorMessage = null;
    private String valueErrorMessage = null;

    //---------------------------------------------
    //-------------- Constructor/Init -------------
    //---------------------------------------------

    public ResourceTypeParameterDialog(Shell parent, String pluginId)
    {
        this(parent, pluginId, null, null);
    }

    public ResourceTypeParameterDialog(Shell parent, String pluginId, String parameterName, String parameterValue)
    {
        super(parent);

        //Set Title:
        setTitle("Resource Type Parameter Editor");

        //Set Plugin ID:
        this.pluginId = pluginId;

        //Set given parameter Data:
        inputParameterName = parameterName;
        inputParameterValue = parameterValue;
    }

    public void setParameterNameValidator(IInputValidator validator)
    {
        nameValidator = validator;
    }

    public void setParameterValueValidator(IInputValidator validator)
    {
        valueValidator = validator;
    }

    public String getParameterName()
    {
        //Return
        return outputParameterName;
    }

    public String getParameterValue()
    {
        //Return
        return outputParameterValue;
    }

    //---------------------------------------
    //------------- Base Methods ------------
    //---------------------------------------

    protected Control createDialogArea(Composite parent)
    {
        //Create the dialog area composite:
        Composite composite = (Composite)super.createDialogArea(parent);

        //Create the dialogs controls:
        createDialogControls(composite);

        //Setup/initialize the dialogs layouts to render the controls correctly:
        initializeDialogLayouts(composite);

        //Populate the dialogs data:
        populateInitialData();

        //Return
        return composite;
    }

    /**
     * Both fields are checked again here, because a field that was never touched has not been
     * validated yet. Validating the name twice does no harm.
     */
    protected void okPressed()
    {
        //Ensure we are valid before attempting to save:
        validateParameterName();
        validateParameterData();

        //Get the current status:
        IStatus status = getStatus();
        // The dialog closes only when no ERROR status is set. The name is stored trimmed and the
        // value is stored exactly as typed.
        if (status != null && status.matches(IStatus.ERROR) == false)
        {
            //Not in error, get the updated data from the fields:
            outputParameterName = nameText.getText().trim();
            outputParameterValue = valueText.getText();

            //Save and close the dialog:
            super.okPressed();
        }
    }

    protected void createDialogControls(Composite parent)
    {
        //Create the composite that will hold the whole form:
        formComposite = new Composite(parent, SWT.NONE);

        //Get the default orientation from the parent:
        int orientation = Window.getDefaultOrientation();

        //Create the name label and text
        nameLabel = new Label(formComposite, orientation);
        nameLabel.setText("Name: ");

        nameText = new Text(formComposite, SWT.SINGLE | SWT.BORDER | orientation);
        // The name is limited to 50 characters and the value to 256.
        nameText.setTextLimit(50);
        nameText.addFocusListener(new ValidatingFocusListener());
        nameText.addModifyListener(new ValidatingModifyListener());

        //Create the value label and text
        valueLabel = new Label(formComposite, orientation);
        valueLabel.setText("Value: ");

        // A multi-line value with scroll bars, so line breaks are kept in the value.
        valueText = new Text(formComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | orientation);
        valueText.setTextLimit(256);
        valueText.addFocusListener(new ValidatingFocusListener());
        valueText.addModifyListener(new ValidatingModifyListener());
    }

    protected void initializeDialogLayouts(Composite parent)
    {
        //Set a two-column layout on the composite that spans the whole form:
        GridLayout layout = new GridLayout(2, false);
        layout.marginRight = 2;
        layout.marginLeft = 2;
        layout.marginBottom = 2;
        layout.marginTop = 2;
        layout.verticalSpacing = 10;
        formComposite.setLayout(layout);

        //Set Layout Data of the Name Label and Text Fields:
        //----------------------------------------------
        nameLabel.setLayoutData(createGridData());
        GridData data = createGridData();
        // The name field is widened by the width of the value field's scroll bar, so its right
        // edge lines up with the value field's. For example, a 17-pixel bar gives 237.
        data.widthHint = 220 + valueText.getVerticalBar().getSize().x;
        nameText.setLayoutData(data);

        //Set Layout Data of the Value Label and Text Fields:
        //----------------------------------------------
        valueLabel.setLayoutData(createGridData());
        data = createGridData();
        data.widthHint = 220;
        data.heightHint = 60;
        valueText.setLayoutData(data);
    }

    protected void populateInitialData()
    {
        //Set that we are not validating the fields while we initialize them:
        isValidating = false;

        // A null input shows as an empty field. The name is trimmed when it is shown.
        String name = (inputParameterName != null? inputParameterName.trim() : "");
        String value = (inputParameterValue != null? inputParameterValue : "");

        //Set the intialize the field values:
        nameText.setText(name);
        valueText.setText(value);

        //Reset the error message status and status to OK:
        nameErrorMessage = null;
        valueErrorMessage = null;
        // This clears any status left by the setText calls, so the dialog opens with an OK status.
        updateStatus(); 

        //Mark that we are now validating the fields since we have initialized them:
        isValidating = true;
    }

    private GridData createGridData()
    {
        //Return
        return new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
    }

    /**
     * Checks both fields and rebuilds the status from scratch. The value is not trimmed.
     */
    private void validateParameterData()
    {
        if (!isValidating)
        {
            //Ignore all validation if it is not allowed:
            return;
        }

        //Validate the Name Field:
        //------------------------------------
        String name = nameText.getText().trim();
        nameErrorMessage = validateData(nameValidator, name);

        //Validate the Value Field:
        //------------------------------------
        valueErrorMessage = validateData(valueValidator, valueText.getText());

        //Update status:
        updateStatus();
    }

    private void validateParameterName()
    {
        if (!isValidating)
        {
            //Ignore all validation if it is not allowed:
            return;
        }

        //Validate the Name Field Only:
        //------------------------------------
        String name = nameText.getText().trim();
        nameErrorMessage = validateData(nameValidator, name);

        //Update status:
        updateStatus();
    }

    private void validateParameterValue()
    {
        if (!isValidating)
        {
            //Ignore all validation if it is not allowed:
            return;
        }

        //Validate the Value Field Only:
        //------------------------------------
        String value = valueText.getText();
        valueErrorMessage = validateData(valueValidator, value);

        //Update status:
        updateStatus();
    }

    private String validateData(IInputValidator validator, String data)
    {
        //Set Error Message:
        String newError = null;
        // With no validator set, any text is accepted.
        if (validator != null)
        {
            //Check for new error:
            newError = validator.isValid(data);
        }

        //Return
        return newError;
    }

    private void updateStatus()
    {
        //Update the status based on the current error messages:
        IStatus status = Status.OK_STATUS;
        // The name error wins over the value error. Only one message is shown, and the value error
        // appears once the name is fixed.
        if (nameErrorMessage != null)
        {
            status = new Status(IStatus.ERROR, pluginId, nameErrorMessage);
        }
        else if (valueErrorMessage != null)
        {
            status = new Status(IStatus.ERROR, pluginId, valueErrorMessage);
        }

        //Update status:
        updateStatus(status);
    }
    //----------------------------------------
    //------------ Inner Classes -------------
    //----------------------------------------

    private class ValidatingModifyListener implements ModifyListener
    {
        public void modifyText(ModifyEvent event)
        {
            // One listener instance serves both fields and uses the event source to decide which
            // field to check.
            if (event.getSource() == nameText)
            {
                //Validate as they type:
                validateParameterName();
            }
            else if (event.getSource() == valueText)
            {
                //Validate as they type:
                validateParameterValue();
            }
        }
    }

    private class ValidatingFocusListener extends FocusAdapter
    {
        public void focusLost(FocusEvent event)
        {
            if (event.getSource() == nameText)
            {
                //Trim input on focus loss:
                String name = nameText.getText();
                // Setting the text fires the modify listener, which validates the name. The
                // explicit validate after it covers the case where no trim was needed.
                if (name.trim().equals(name) == false)
                {
                    name = name.trim();
                    nameText.setText(name);
                }

                validateParameterName();
            }
            else if (event.getSource() == valueText)
            {
                validateParameterValue();
            }
        }
    }
}
