/*
 * Confirms deletion of a message parameter, with Preview, OK and Cancel buttons laid out over a
 * base dialog for message references. Preview runs showReferencesTree so the user can see which
 * message references the deletion touches. On OK, okPressed stores the update-references choice in
 * updateReferences and fills the affected messages before closing. setOKButtonEnabled can block
 * confirmation at any point in the dialog's life.
 */
package com.sysavio.watchpoint.studio.ui.view;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog shown before a message parameter is deleted; it can preview the affected
 * references in messages.
 */
public class ResourceTypeMessageParameterDeleteDialog extends ResourceTypeMessageReferencesTreeBase {

    /**
     * Holds the wanted OK state even while OKButton is still null. createButtonsForButtonBar
     * copies it onto the new button, and it starts as true.
     */
    private boolean OKButtonenabled = true;
    private Button OKButton;
    private Button cancelButton;
    private Button previewButton;

    public ResourceTypeMessageParameterDeleteDialog(Shell parentShell) {
        super(parentShell);
        // The extra resize and maximize bits must be in place before the shell is created, which
        // is why they are set in the constructor.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout();
        container.setLayout(gridLayout);
        // The column count is read when the container lays out, so changing it after setLayout on
        // the same GridLayout object still applies.
        gridLayout.numColumns = 2;
        super.createControls(container);
        return container;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The number 2 is given as the Preview button's id, and its own listener below triggers
        // the references preview.
        previewButton = createButton(parent, 2, "Preview", false);

        previewButton.setEnabled(true);
        previewButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showReferencesTree();
            }
        });
        OKButton = createButton(parent, IDialogConstants.OK_ID, "OK", true);
        OKButton.setEnabled(OKButtonenabled);
        
        OKButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setReturnCode(IDialogConstants.OK_ID);
                close();
            }
        });

        cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setReturnCode(IDialogConstants.CANCEL_ID);
                close();
            }
        });
    }

    @Override
    protected void configureShell(Shell newshell) {
        super.configureShell(newshell);
        // getInitialSize is applied later when JFace initialises the bounds, so the shell opens at
        // the size returned there, fitted to the display.
        newshell.setSize(470, 210);
        newshell.setText("Delete Message Parameter Dialog");
    }
    
    @Override
    protected void okPressed() {
        // This must come before super.okPressed, because closing disposes the checkbox and its
        // selection could no longer be read.
        updateReferences =  updateReferencesButton.getSelection();
        fillAffectedMessages();
        super.okPressed();
    }
    
    @Override
    public Point getInitialSize() {
        return new Point(300, 350);
    }
    
    public void setOKButtonEnabled(boolean enabled) {
        OKButtonenabled = enabled;
        // the button may not be created yet; the stored flag is applied on creation
        if (OKButton != null) {
            OKButton.setEnabled(OKButtonenabled);
        }
    }

}
