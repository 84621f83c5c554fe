package com.sysavio.watchpoint.studio.ui.wizard;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * This Class implements the <b>Select Export Directory</b> wizard page.
 * It allows the user to select a directory and a check button to delete the
 * contents of the directory.
 * 
 */
public class ExportSelectDirPage extends WizardPage
{
    /** Temp variable holding a empty string value. */
    private static final String EMPTY_STRING = "";
    
    
    /** Label to be displayed. */
    private String labelText;

    /** Text box to hold the directory name. */
    private Text dirText;
    
    /** Button to check if the directory has to be deleted. */
    private Button deleteCheckButton;

    
    /**
     * Constructor of the Class. Sets the Page name.
     * 
     * @param pageName
     *        Name of the Page
     */
    public ExportSelectDirPage(String pageName)
    {
        super(pageName);
           
        // The label starts as an empty string so createControl never passes null to the SWT label.
        setLabel(EMPTY_STRING);
    }

    /**
     * Sets the Label to be displayed.
     * 
     * @param label
     *        Text to be set in the label
     */
    public void setLabel(String label)
    {
        // Null is normalised to an empty string; getLabel therefore never returns null.
        labelText = label != null ? label : EMPTY_STRING;
    }

    /**
     * @return get the current value of the label
     */
    /** The suffix of the exported file names (e.g. the type of the exported objects). */
    private String suffix;

    public void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public String getLabel()
    {
        return labelText;
    }

    /**
     * @return returns the selected directory name
     */
    public String getSelectedDir()
    {
        // Valid only after createControl has created the text field; earlier calls throw a
        // NullPointerException.
        return dirText.getText();
    }
    
    /**
     * @return returns a boolean for the delete check button
     */    
    public boolean isDeleteContents()
    {
        // A checked box counts only while enabled, so a selection left over from an earlier,
        // non-empty folder is ignored.
        if(deleteCheckButton.isEnabled() && deleteCheckButton.getSelection())
            return true;
        else
            return false;
    }

    /**
     * @return returns a boolean for the completion of the page.
     */
    public boolean isPageComplete()
    {
        // Completion requires both a non-empty path and no validation error, so an empty field
        // keeps Finish disabled even without an error message.
        if (getErrorMessage() == null && getSelectedDir().length() > 0)
        {
            return true;
        }

        return false;
    }
 
    /**
     * {@inheritDoc} Inherited from parent class.
     */
    public void createControl(Composite parent)
    {
        this.initializeDialogUnits(parent);

        Composite composite = createClientArea(parent);

        createDirSelectionControl(composite);

        setControl(composite);

        Dialog.applyDialogFont(composite);
    }

    /**
     * Creates and returns an composite for this page.
     * 
     * @param parent
     *        Parent component to create the composite in.
     * 
     * @return Composite The custom composite that was created.
     */
    private Composite createClientArea(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        
        // There is no layout on a composite, use a form layout and use attachments
        // to control component placement on the composite.
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
         
        return composite;
    }

    /**
     * Creates the control where the Directory to be selected for export.
     *  
     * @param parent
     *        Composite on which the control is to be build
     */
    private void createDirSelectionControl(Composite parent)
    {
        /* Label */
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);

        /* Field to populate Directory name */
        dirText = new Text(parent, SWT.BORDER);
        
        // Every keystroke re-validates, so the error message and the checkbox state always follow
        // the current text.
        dirText.addModifyListener(new ModifyListener(){

            public void modifyText(ModifyEvent e) {
                validate();
            }
        });                


        /* Browse button to select the Directory name */
        Button browseButton = null;
        browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText("Browse");

        browseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                String dirPath = getDirPathFormUser();

                if (dirPath != null)
                {
                    dirText.setText(dirPath);
                }
            }
        });

        /* Check Button for Deleting the contents of the Directory */
        deleteCheckButton = new Button(parent, SWT.CHECK);
        deleteCheckButton.setText("Delete contents");
        // Disabled until validation finds a non-empty folder, since there is nothing to delete
        // otherwise.
        deleteCheckButton.setEnabled(false);
        
        deleteCheckButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Toggling the checkbox re-validates because ticking it clears the "not empty"
                // error.
                validate();
            }
        });       
        
        FormData labelFD = new FormData();
        labelFD.left = new FormAttachment(0);
        label.setLayoutData(labelFD);

        FormData textFD = new FormData();
        textFD.left = new FormAttachment(label, 10);
        textFD.right = new FormAttachment(browseButton, -10);
        dirText.setLayoutData(textFD);

        FormData browseButtonFD = new FormData();
        browseButtonFD.right = new FormAttachment(100, -10);
        browseButton.setLayoutData(browseButtonFD);

        FormData deleteCheckButtonFD = new FormData();
        deleteCheckButtonFD.top = new FormAttachment(dirText, 10);
        deleteCheckButtonFD.left = new FormAttachment(label, 10);
        deleteCheckButton.setLayoutData(deleteCheckButtonFD);
            
    }

    /**
     * Used to set the error messages based on the input.
     */
    private void validate()
    {
        
        // Trimming shortens the text only when it has leading or trailing whitespace; for example
        // " out" gives 3 against 4, which is rejected.
        if(dirText.getText().trim().length() < dirText.getText().length())
        {
            setErrorMessage("Folder entry cannot start or end with spaces");
        }
        else
        {        
        
            File dirFile = new File(dirText.getText());
            
            if(dirFile.exists())
            {
                if(dirFile.isDirectory())
                {
                    // list() can return null on an I/O error; that case is treated like an empty
                    // folder.
                    String ContentList [] = dirFile.list();
                
                    if(ContentList == null || ContentList.length == 0 )
                    {
                        // For an empty folder the checkbox is cleared and disabled so
                        // isDeleteContents returns false.
                        deleteCheckButton.setSelection(false);
                    
                        deleteCheckButton.setEnabled(false);
    
                        setErrorMessage(null);
                    }
                    else
                    {
                        deleteCheckButton.setEnabled(true);
                    
                        // A non-empty folder is accepted only if the user agrees to delete its
                        // contents.
                        if(!deleteCheckButton.getSelection())
                        {
                            setErrorMessage("Selected Folder is not empty");
                        }
                        else
                        {
                            setErrorMessage(null);
                        }
                    }
                }
                else
                {
                    setErrorMessage("Specified entry is not a folder");
                }
            }
            else
            {
                setErrorMessage("Specified Folder does not exist");
            }
        }
        // Buttons are refreshed after every validation so Finish reflects the new error state
        // through isPageComplete.
        getContainer().updateButtons();
    }

    /**
     * Used to get the folder path from the user.
     * 
     * @return String
     *         The path of the folder selected
     */
    private String getDirPathFormUser()
    {
        DirectoryDialog dirDialog = new DirectoryDialog(Display.getCurrent()
                .getActiveShell(), SWT.SYSTEM_MODAL);
        dirDialog.setText("Select Folder");

        // Returns null when the dialog is cancelled; the caller then leaves the text unchanged.
        return dirDialog.open();
    }      
}
