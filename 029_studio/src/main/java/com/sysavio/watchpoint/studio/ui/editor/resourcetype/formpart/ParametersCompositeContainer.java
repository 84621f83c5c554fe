package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog.ResourceTypeParameterDialog;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog.ResourceTypeParameterNameValidator;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog.ResourceTypeParameterValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * 
 * <code>ParametersCompositeContainer</code> provides a composite containing all necessary widgets to display and edit
 * a list of parameter information for the {@link ResourceType} object that is set/modified in the Resource Type
 * editor UI component.
 * 
 */
class ParametersCompositeContainer {

    // Model object reference.
    AbstractFormPart formPart;

    // Parent composite containing the individual parameter GUI element sections.
    Composite parametersComposite;

    // UI component sections.
    Table parameterTable;
    TableColumn nameColumn;
    TableColumn valueColumn;

    Composite buttonComposite;
    Button addButton;
    Button removeButton;
    Button editButton;

    // The parameter name to string value map containing the parameter name/value pairs to display/edit.
    private Map<String, String> parameters;

    /**
     * Comparison mechanism implementation for sorting parameter names (for display purposes only).
     * 
     */
    private class ParameterNameComparator implements Comparator<String> {

        /**
         * Compare the two names (a and b) in a case-insensitive manner. If the names are the same when comparing
         * case-insensitively, perform a case-sensitive comparison.
         * 
         * Returns zero if a and b are equal; a value less than zero if a is numerically less than b; and a value
         * greater than zero if a is numerically greater than b.
         * 
         */
        @Override
        public int compare(String a, String b) {

            int aLen = a.length();
            int bLen = b.length();

            int i = 0;
            // Characters are compared with upper case first and then lower case, so letters that
            // differ only in case count as equal; for example "abc" and "ABD" first differ at 'c'
            // against 'd' and give -1.
            for (int j = 0; i < aLen && j < bLen; i++, j++) {
                char c1 = a.charAt(i);
                char c2 = b.charAt(j);
                if (c1 != c2) {
                    c1 = Character.toUpperCase(c1);
                    c2 = Character.toUpperCase(c2);
                    if (c1 != c2) {
                        c1 = Character.toLowerCase(c1);
                        c2 = Character.toLowerCase(c2);
                        if (c1 != c2) {
                            // The char difference decides the order here, so "Alpha" sorts before
                            // "beta" even though 'A' (65) is less than 'b' (98) only once case is
                            // ignored.
                            return c1 - c2;
                        }
                    }
                }
            }
            // Once one name runs out, the shorter name sorts first: "ab" before "Abc" gives 2 - 3
            // = -1.
            int diff = aLen - bLen;
            if (diff == 0) {
                // The case-sensitive tiebreak means "A" and "a" never compare equal, so a sort
                // keeps both and always puts them in the same order.
                return a.compareTo(b);
            }
            return diff;
        }

    }

    private boolean isEditable = true;

    // The parent editor part.
    private IEditorPart editorPart;

    /**
     * Class constructor.
     * 
     * @param formPart the {@link AbstractFormPart} object containing this sub-component.
     */
    public ParametersCompositeContainer(IEditorPart parentPart, AbstractFormPart formPart, FormToolkit toolkit,
            Composite parametersComposite) {

        editorPart = parentPart;
        this.formPart = formPart;
        this.parametersComposite = parametersComposite;

        initialize(toolkit, parametersComposite);
    }

    /**
     * Return the parameter Name-To-Value map containing the parameter information for the {@link ResourceType} object
     * that is being modified on the GUI.
     * 
     * @return a Map<String, String> object containing all necessary parameter information.
     */
    public Map<String, String> getParameters() {

        // The map is rebuilt from the table rows, not from the map given to setInput, so edits
        // reach the caller only through this method; a repeated name keeps only the later row's
        // value.
        Map<String, String> parameters = new HashMap<String, String>();
        int itemCount = parameterTable.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            TableItem tableItem = parameterTable.getItem(i);
            String name = tableItem.getText(0);
            String value = tableItem.getText(1);
            parameters.put(name, value);
        }
        return parameters;
    }

    /**
     * Set the enabled status of the GUI widgets contained in this composite.
     * 
     * @param enable <code>true</code> to enable all widgets; <code>false</code> to disable.
     */
    public void setEnabled(boolean enable) {

        parameterTable.setEnabled(enable);

        addButton.setEnabled(enable);
        removeButton.setEnabled(enable);
        editButton.setEnabled(enable);

        // When enabling, the flags just set are narrowed again by the editable state and the
        // current selection, so a read-only input or an empty selection keeps the buttons
        // disabled.
        if (enable) {
            setWidgetPermissions();
        }
    }

    /**
     * Initialize widgets contained in this composite.
     * 
     * @param toolkit
     * @param parent
     */
    private void initialize(FormToolkit toolkit, Composite parent) {

        initializeTable(toolkit, parent);

        // Initialize the buttons composite.
        buttonComposite = toolkit.createComposite(parent);
        toolkit.paintBordersFor(buttonComposite);

        addButton = toolkit.createButton(buttonComposite, "Add...", SWT.PUSH);
        editButton = toolkit.createButton(buttonComposite, "Edit...", SWT.PUSH);
        removeButton = toolkit.createButton(buttonComposite, "Remove", SWT.PUSH);

        // A single listener class picks the action by comparing the event source with each button
        // field, so the fields must be assigned before any click can arrive.
        addButton.addSelectionListener(new ButtonSelectionListener());
        editButton.addSelectionListener(new ButtonSelectionListener());
        removeButton.addSelectionListener(new ButtonSelectionListener());

        initializeLayouts(parent);
        // At this point no row exists, so Edit and Remove start out disabled.
        updateButtonStatus();
    }

    /**
     * Initialize the table portion of this composite: the actual table widget as well as its two column widgets.
     * 
     * @param parent A Composite object containing the table.
     */
    protected void initializeTable(FormToolkit toolkit, Composite parent) {

        int tableStyle = SWT.SINGLE | SWT.FULL_SELECTION;
        parameterTable = toolkit.createTable(parent, tableStyle);

        nameColumn = new TableColumn(parameterTable, SWT.LEFT, 0);
        nameColumn.setText("Parameter Name");
        nameColumn.setToolTipText("Parameter Name");
        nameColumn.setResizable(false);
        nameColumn.setMoveable(false);
        nameColumn.setWidth(130);

        valueColumn = new TableColumn(parameterTable, SWT.LEFT, 1);
        valueColumn.setText("Parameter Value");
        valueColumn.setToolTipText("Parameter Value");
        valueColumn.setResizable(false);
        valueColumn.setMoveable(false);
        valueColumn.setWidth(200);

        parameterTable.setHeaderVisible(true);
        parameterTable.setSortColumn(nameColumn);
        parameterTable.setSortDirection(SWT.DOWN);
        parameterTable.setTopIndex(0);
        parameterTable.setLinesVisible(true);

        parameterTable.addSelectionListener(new TableSelectionListener());
    }

    /**
     * Initialize the layouts of the GUI widgets contained in this composite.
     * 
     * @param parent The parent Composite containing all the widgets.
     */
    protected void initializeLayouts(Composite parent) {

        // Initialize the parent layout.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        parent.setLayout(gridLayout);

        // Initialize the parameter table layout data.
        GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gridData.heightHint = 85;
        parameterTable.setLayoutData(gridData);

        // Initialize the buttons composite layout data.
        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true);
        buttonComposite.setLayoutData(gridData);

        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.fill = true;
        rowLayout.pack = false;
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginRight = 2;
        rowLayout.marginLeft = 2;
        rowLayout.spacing = 5;
        buttonComposite.setLayout(rowLayout);
        addButton.setLayoutData(new RowData());
        editButton.setLayoutData(new RowData());
        removeButton.setLayoutData(new RowData());
    }

    /**
     * Set the reference to Parameter Name-To-Value String map containing the parameter information that this section
     * should display.
     * 
     * @param parameters The parameter Name-To-Value String map.
     * @param isEditable <code>true</code> if the shown parameter information can be edited; <code>false</code> otherwise.
     */
    public void setInput(Map<String, String> parameters, boolean isEditable) {

        this.parameters = parameters;
        this.isEditable = isEditable;

        populateData();
        setWidgetPermissions();
    }

    /**
     * For each element of the source map object, add a row to the parameters table; the name of the parameter column is
     * specified by its corresponding map key and the value of the parameter column is specified by its corresponding
     * map value.
     */
    protected void populateData() {

        // Redraw is turned off while every row is rebuilt and the finally block turns it back on
        // even if filling the table throws.
        parameterTable.setRedraw(false);

        try {
            parameterTable.removeAll();

            if (parameters != null) {
                // Sort the parameter list by the parameter names (case-insensitively).
                List<String> parameterNames = new ArrayList<String>(parameters.keySet());
                Collections.sort(parameterNames, new ParameterNameComparator());
                for (String parameterName : parameterNames) {
                    String parameterValue = parameters.get(parameterName);

                    // Names are trimmed and null names or values become "" for display, so
                    // getParameters can return keys that differ from the input map.
                    parameterName = parameterName != null ? parameterName.trim() : "";
                    parameterValue = parameterValue != null ? parameterValue : "";

                    TableItem tableItem = new TableItem(parameterTable, SWT.NONE);
                    tableItem.setText(new String[] { parameterName, parameterValue });
                }
            }
        } finally {
            parameterTable.setRedraw(true);
        }
    }

    /**
     * Set the GUI widget element permissions according to the {@link ResourceType} object's edit/view status.
     */
    protected void setWidgetPermissions() {

        addButton.setEnabled(isEditable);
        editButton.setEnabled(isEditable);
        removeButton.setEnabled(isEditable);

        updateButtonStatus();
    }

    /**
     * Make sure the add/edit/remove button enablement status is synchronized with the parameter table item selection.
     */
    protected void updateButtonStatus() {

        // When the input is read-only, setWidgetPermissions has already disabled every button, and
        // the selection must not turn Edit or Remove back on.
        if (!isEditable) {
            return;
        }

        boolean isItemSelected = (parameterTable.getSelectionIndex() != -1);
        editButton.setEnabled(isItemSelected);
        removeButton.setEnabled(isItemSelected);
    }

    /**
     * Allow the user to add a new parameter; it is inserted in sorted position in the parameter table.
     */
    protected void addParameter() {

        // Create the new parameter dialog and open it.
        ResourceTypeParameterDialog dialog = createParameterDialog(null, null);
        if (dialog.open() == Dialog.OK) {
            String name = dialog.getParameterName();
            String value = dialog.getParameterValue();

            insertParameterInTable(name, value);

            // Once the parameter has been added, indicate that the model has changed (to enable the "Save"
            // button, etc.)
            markFormPartDirty();
        }
    }

    /**
     * Allow user to edit the currently selected parameter.
     */
    protected void editParameter() {

        // Make sure a parameter has actually been selected.
        int selectionIndex = parameterTable.getSelectionIndex();
        if (selectionIndex != -1) {
            TableItem tableItem = parameterTable.getItem(selectionIndex);
            String name = tableItem.getText(0);
            String value = tableItem.getText(1);

            // Create the edit parameter dialog and open it.
            ResourceTypeParameterDialog dialog = createParameterDialog(name, value);

            if (dialog.open() == Dialog.OK) {
                String newName = dialog.getParameterName();
                String newValue = dialog.getParameterValue();

                // An OK with nothing changed leaves the table untouched and does not mark the form
                // part dirty.
                if (!name.equals(newName) || !value.equals(newValue)) {
                    if (name.equals(newName)) {
                        // Name not changed. Do not bother to move the table item around, just update its column value.
                        tableItem.setText(1, newValue);

                    } else {
                        // Name changed: make sure to insert the new parameter in the proper place in the table to
                        // preserve the sort scheme, so remove the current parameter entry and insert the new parameter.
                        parameterTable.remove(selectionIndex);
                        insertParameterInTable(newName, newValue);
                    }

                    // Once the parameter has been edited, indicate that the model has changed (to enable the "Save"
                    // button, etc.)
                    markFormPartDirty();
                }
            }
        }
    }

    /**
     * Remove currently selected parameter and update the button enablement status.
     */
    protected void removeParameter() {

        // Make sure a parameter has actually been selected.
        int selectionIndex = parameterTable.getSelectionIndex();
        if (selectionIndex != -1) {

            // Remove the table entry. If it was the last entry in the table, move the index to the new last
            // entry; otherwise the same index now refers to the entry that followed the removed one.
            parameterTable.remove(selectionIndex);
            int numberOfTableItems = parameterTable.getItemCount();
            // Removing the last remaining row leaves zero items, so the index becomes -1; the
            // select then picks nothing and updateButtonStatus disables Edit and Remove.
            if (selectionIndex >= numberOfTableItems) {
                selectionIndex = (numberOfTableItems - 1);
            }

            // Select whatever entry is now at that index.
            parameterTable.select(selectionIndex);

            // Update the button enablement status.
            updateButtonStatus();

            // Once the parameter has been removed, indicate that the model has changed (to enable the "Save" button).
            markFormPartDirty();
        }
    }

    /**
     * Create the parameter dialog.
     * 
     * @param name The parameter name.
     * @param value The parameter value.
     * 
     * @return The newly created {@link ResourceTypeParameterDialog} object.
     */
    private ResourceTypeParameterDialog createParameterDialog(String name, String value) {

        ResourceTypeParameterDialog dialog = null;

        Shell shell = parametersComposite.getShell();
        String pluginId = editorPart.getSite().getPluginId();
        dialog = new ResourceTypeParameterDialog(shell, pluginId, name, value);

        // Initialize the parameter name and value validators.
        Set<String> names = getParameterNames();
        // The current name is passed along with all table names, so the validator can accept an
        // edit that keeps a parameter's own name; for a new parameter it is null.
        dialog.setParameterNameValidator(new ResourceTypeParameterNameValidator(names, name));
        dialog.setParameterValueValidator(new ResourceTypeParameterValueValidator());

        return dialog;
    }

    /**
     * Get the parameter names from the table.
     * 
     * @return A Set<String> object containing the parameter names.
     */
    private Set<String> getParameterNames() {
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < parameterTable.getItemCount(); i++) {
            names.add(parameterTable.getItem(i).getText(0));
        }
        return names;
    }

    /**
     * Add the parameter to the table.
     * 
     * @param name The name of the parameter to add.
     * @param value The value of the parameter to add.
     */
    private void insertParameterInTable(String name, String value) {

        // The default index appends after the last row when no existing name sorts after the new
        // one, which includes the empty-table case.
        int index = parameterTable.getItemCount();

        for (int i = 0; i < parameterTable.getItemCount(); i++) {
            TableItem tableItem = parameterTable.getItem(i);
            String currentName = tableItem.getText(0);

            // This mirrors the comparator's rule that case is ignored first and case-sensitive
            // order breaks ties, so an inserted row lands where populateData would have sorted it;
            // keep the two rules in step.
            if (currentName.compareToIgnoreCase(name) > 0 || 
                currentName.compareToIgnoreCase(name) == 0 && currentName.compareTo(name) > 0) {

                index = i;
                break;
            }
        }

        TableItem tableItem = new TableItem(parameterTable, SWT.NONE, index);
        tableItem.setText(new String[] { name, value });

        // Selecting the new row has to come before updateButtonStatus so that Edit and Remove are
        // enabled for it.
        parameterTable.select(index);
        updateButtonStatus();
    }

    /**
     * Mark the containing form part dirty, if it is not already.
     */
    private void markFormPartDirty() {

        // A null form part is allowed; in that case edits are not reported to the form at all.
        if ((formPart != null) && !formPart.isDirty()) {
            formPart.markDirty();
        }
    }

    /**
     * <code>TableSelectionListener</code> provides a selection listener logic for the form section table widget.
     * 
     */
    private class TableSelectionListener extends SelectionAdapter {

        /**
         * Update the Edit/Remove button enablement status when a table entry is default-selected.
         * 
         * @see org.eclipse.swt.events.SelectionAdapter#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            updateButtonStatus();
        }

        /**
         * Update the Edit/Remove button enablement status when the user selects a table entry.
         * 
         * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            updateButtonStatus();
        }
    }

    /**
     * <code>ButtonSelectionListener</code> provides a selection listener logic for the Add, Edit and Remove buttons.
     * 
     */
    private class ButtonSelectionListener extends SelectionAdapter {

        public void widgetSelected(SelectionEvent event) {

            if (event.getSource() == addButton) {
                addParameter();

            } else if (event.getSource() == editButton) {
                editParameter();

            } else if (event.getSource() == removeButton) {
                removeParameter();
            }
        }
    }
}
