/*
 * Builds a property section for a process state: a combo that picks a subprocess template, and a
 * table that maps template variables to subprocess variables with read, write and required flags.
 * The constructor only creates widgets, and setInput must be called before any listener fires.
 * setInput binds the ProcessState as the viewer input, builds the name-to-path map, fills and
 * selects the combo, and sets up the expression editor. Choosing a combo item writes the
 * subprocess name into the model and loads that template's start-state variables into the
 * mapped-name column editor. The plus and minus buttons change the ProcessState's variables and
 * the viewer together.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.editor.expression.ExpressionEditor;
import com.sysavio.watchpoint.studio.ui.model.IExpression;
import com.sysavio.watchpoint.studio.ui.model.IValidatableElement;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.ModelHandler;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.ProcessState;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * A composite class responsible to configure the subprocess property section tab.
 *
 */
public class ProcessStateSectionComposite
{
    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Composite parent;
    private Composite composite;
    private Label     subProcessNameLabel;
    private CCombo    subProcessNameCombo;
    private Label     messageLabel;
    private Button    addButton;
    private Button    removeButton;
    private Table     table;
    private TableViewer tableViewer;
    private ProcessStateCellModifier cellModifier;
    private ExpressionEditor expressionEditor;
    /**
     * Serves both as header text and as the viewer's column properties, and is passed to the cell
     * modifier, so its order must match the editors array and the table columns.
     */
    private String [] columnTitles = 
    {
        "Template Variable",
        "SubProcess Variable",
        "Read",
        "Write",
        "Required"
    };
    private TableColumn readColumn;
    private TableColumn writeColumn;
    private TableColumn requiredColumn;
    /**
     * Maps template name to template path; stays null until setInput, and is read by the combo
     * listener and CustomExpression.
     */
    private Map<String,String> templatePathByProcessName;

  
    public ProcessStateSectionComposite(Composite parent, TabbedPropertySheetWidgetFactory widgetFactory)
    {
        this.widgetFactory = widgetFactory;
        this.parent = parent;
        createComponents();
    }
    
    /**
     * Order matters: the table's FormData attaches to messageLabel and addButton, so those must
     * exist first, and the viewer wraps the table created just before it.
     */
    private void createComponents()
    {
        composite = widgetFactory.createFlatFormComposite(parent);
        createCombo();
        createLabel();
        createButtons();
        createTable();
        createTableViewer();
    }
    
    private void createCombo()
    {
        subProcessNameLabel = widgetFactory.createLabel(composite, "Subprocess Name");
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(0, 2);
        subProcessNameLabel.setLayoutData(formData);
        
        subProcessNameCombo = widgetFactory.createCCombo(composite, SWT.DROP_DOWN);
        formData = new FormData();
        // The combo starts right after the label and stretches to the middle of the section.
        formData.left = new FormAttachment(subProcessNameLabel, 0);
        formData.top = new FormAttachment(0, 0);
        formData.right = new FormAttachment(50, 0);
        subProcessNameCombo.setLayoutData(formData);
        subProcessNameCombo.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Combo items carry a " - v" suffix after the name; text without it, such as
                // partly typed input, is ignored.
                int suffixIndex = subProcessNameCombo.getText().indexOf(" - v");
                if (suffixIndex < 0)
                {
                    return;
                }
                // Example: text "Billing - v3" gives suffixIndex 7 and the subprocess name
                // "Billing".
                String subprocname = subProcessNameCombo.getText().substring(0, 
                        suffixIndex);
                // Assumes setInput has already bound a ProcessState whose subprocess is present.
                ProcessState processState =(ProcessState)tableViewer.getInput();
                processState.getSubProcess().setName(subprocname);
                updateOrCreteVariablesCombo(subprocname);
            }

            // Resolves the chosen name to a template path, reads the valid variables of its start
            // state, and hands their names both to the cell modifier and to the mapped-name combo
            // editor.
            private void updateOrCreteVariablesCombo(String subprocname)
            {
                String subprocessPath = templatePathByProcessName.get(subprocname);
                StartState startState = Utility.extractStartState(subprocessPath);
                String [] variables = Utility.toNameArray(ModelHandler.getStartStateValidVariables(startState));
                cellModifier.setVariables(Arrays.asList(variables));
                // Replace the free-text editor of the mapped name column by a combo of subprocess variables
                if(tableViewer.getCellEditors()[1] instanceof TextCellEditor)
                {
                    // The new combo editor's control is registered with the expression editor like
                    // the other cell editors; an existing combo editor is kept and only has its
                    // items refreshed below.
                    tableViewer.getCellEditors()[1] = new ComboBoxCellEditor(table, new String[0], SWT.READ_ONLY|SWT.BORDER);
                    expressionEditor.addFocusListener(tableViewer.getCellEditors()[1].getControl());
                }
                ((ComboBoxCellEditor)tableViewer.getCellEditors()[1]).setItems(variables);
            }
        });
    }
    
    private void createLabel()
    {
        messageLabel = widgetFactory.createLabel(composite, "Define the used variables :");
        FormData formData = new FormData();
        formData.top = new FormAttachment(subProcessNameLabel, 0, 5);
        formData.left = new FormAttachment(0, 5);
        formData.right = new FormAttachment(100, -5);
        messageLabel.setLayoutData(formData);
    }
    
    private void createButtons()
    {
        addButton = widgetFactory.createButton(composite, "+",SWT.PUSH);
        addButton.addSelectionListener(new SelectionAdapter ()
        {
            public void widgetSelected(SelectionEvent e) {
                // The new variable gets the next free name worked out from the current table rows,
                // and is added to the model before the viewer so both stay in step.
                ProcessState processState = (ProcessState)tableViewer.getInput();
                WPVariable variable = ModelHandler.addEmptyVariableToProcessState(processState, 
                        Utility.getNextAvailableVariableName(table));
                tableViewer.add(variable);
             }
        });
        FormData formData = new FormData();
        // Plus sits under the message label at the right edge and minus stacks below it, both 25
        // pixels wide; the table's right edge attaches to the plus button.
        formData.top = new FormAttachment(messageLabel,0,0);
        formData.right = new FormAttachment(100,0);
        formData.width = 25;
        addButton.setLayoutData(formData);
        removeButton = widgetFactory.createButton(composite, "-",SWT.PUSH);
        formData = new FormData();
        formData.top = new FormAttachment(addButton,0);
        formData.right = new FormAttachment(100,0);
        formData.width = 25;
        removeButton.setLayoutData(formData);
        removeButton.addSelectionListener(new SelectionAdapter ()
        {
            public void widgetSelected(SelectionEvent e) {
                // Does nothing when no row is selected; the SWT.SINGLE table style allows at most
                // one selected row.
                if(((IStructuredSelection)tableViewer.getSelection()).getFirstElement() != null)
                {
                    ProcessState processState = (ProcessState)tableViewer.getInput();
                    WPVariable variable =(WPVariable)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
                    // Removes from the model first and then from the viewer, so the table never
                    // shows a variable the ProcessState no longer holds.
                    processState.removeVariable(variable);
                    tableViewer.remove(variable);
                }
             }
        });
    }
    
    private void createTable()
    {
        // TableColumnLayout needs the table as its composite's only child, so the table gets a
        // composite of its own.
        Composite exclusiveTableParent = widgetFactory.createFlatFormComposite(composite);
        int tableStyle = SWT.SINGLE|SWT.V_SCROLL|SWT.FULL_SELECTION|SWT.BORDER|SWT.HIDE_SELECTION;
        table = widgetFactory.createTable(exclusiveTableParent, tableStyle);
        
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        FormData layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        layoutData.top = new FormAttachment(messageLabel, 0); 
        layoutData.right = new FormAttachment(addButton, 0);
        layoutData.bottom = new FormAttachment(100, 0);
        layoutData.width = 600;
        exclusiveTableParent.setLayoutData(layoutData);
        TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
        nameColumn.setText(columnTitles[0]);
        TableColumn mappedNameColumn = new TableColumn(table, SWT.LEFT);
        mappedNameColumn.setText(columnTitles[1]);
        readColumn =  new TableColumn(table, SWT.CENTER);
        readColumn.setText(columnTitles[2]);
        readColumn.setResizable(false);
        writeColumn =  new TableColumn(table, SWT.CENTER);
        writeColumn.setText(columnTitles[3]);
        writeColumn.setResizable(false);
        requiredColumn =  new TableColumn(table, SWT.CENTER);
        requiredColumn.setText(columnTitles[4]);
        requiredColumn.setResizable(false);
        TableColumnLayout layout = new TableColumnLayout();
        exclusiveTableParent.setLayout(layout);
        
        // Width is shared by weight 20:20:4:4:4, so the name column takes 20/52 of the width but
        // never less than 100 pixels; the three flag columns keep at least 60 pixels and cannot be
        // resized.
        layout.setColumnData(nameColumn, new ColumnWeightData(20,100));
        layout.setColumnData(mappedNameColumn, new ColumnWeightData(20,100));
        layout.setColumnData(readColumn, new ColumnWeightData(4,60,false));
        layout.setColumnData(writeColumn, new ColumnWeightData(4,60,false));
        layout.setColumnData(requiredColumn, new ColumnWeightData(4,60,false));
        
        
    }
    
    private void createTableViewer()
    {
        tableViewer = new TableViewer(table);
        // With hash lookup on, the viewer finds rows by equals and hashCode, so the row elements
        // need stable values for both.
        tableViewer.setUseHashlookup(true);
        
        
        tableViewer.setColumnProperties(columnTitles);
        
        tableViewer.setContentProvider(new ProcessStateContentProvider());
        
        tableViewer.setLabelProvider(new ProcessStateLabelProvider(readColumn,writeColumn,requiredColumn));
        // Index i edits column i; column 1 starts as free text and is swapped for a combo once a
        // subprocess is chosen.
        CellEditor[] editors = new CellEditor[columnTitles.length];
        editors[0] = new TextCellEditor(table,SWT.BORDER);
        editors[1] = new TextCellEditor(table,SWT.BORDER);
        editors[2] = new CheckboxCellEditor(table);
        editors[3] = new CheckboxCellEditor(table);
        editors[4] = new CheckboxCellEditor(table);
        
        
        expressionEditor =   new ExpressionEditor(tableViewer,SWT.NONE);
        
        
        tableViewer.setCellEditors(editors);
        cellModifier = new ProcessStateCellModifier(tableViewer,columnTitles);
        tableViewer.setCellModifier(cellModifier);
        
        // Only the three flag columns get a TableViewerColumn, each sharing the viewer's label
        // provider, so that provider must be a CellLabelProvider or the cast fails.
        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer,readColumn);
        viewerColumn.setLabelProvider((CellLabelProvider)tableViewer.getLabelProvider());
        viewerColumn = new TableViewerColumn(tableViewer,writeColumn);
        viewerColumn.setLabelProvider((CellLabelProvider)tableViewer.getLabelProvider());
        viewerColumn = new TableViewerColumn(tableViewer,requiredColumn);
        viewerColumn.setLabelProvider((CellLabelProvider)tableViewer.getLabelProvider());
        
        table.pack();
    }

    public void setInput(ProcessState processState, List<WorkflowTemplateDTO> templateList,IProject project)
    {
        // The input is set first because the combo listener and CustomExpression read it back from
        // the viewer.
        tableViewer.setInput(processState);
        // The map is rebuilt before the combo is filled and selected, since the combo listener
        // looks names up in it.
        templatePathByProcessName = getTemplatePathByProcessName(processState, templateList);
        selectCurrentComboOption(processState, updateComboOptions(processState, templateList));
        expressionEditor.setupAndInitialize(Utility.getVariables(processState),project,new CustomExpression());
    }
    
    /**
     * Keeps only templates with no subprocesses of their own and not named like the current
     * template; on duplicate names the later entry's path replaces the earlier one.
     */
    private Map<String,String> getTemplatePathByProcessName(ProcessState processState
            , List<WorkflowTemplateDTO> templateList)
    {
        Map<String,String> templatePathByProcessName = new HashMap<String,String>();
        
        String currentTemplateName = Utility.getTemplate(processState).getName();
        for (WorkflowTemplateDTO dto : templateList)
        {
            // Only consider templates that does not have it's own
            // subprocess element and templates whose name is not equal to the
            // current workflow template
            if (dto.getSubprocesses().isEmpty())
            {
                if(!dto.getName().equals(currentTemplateName))
                {
                    templatePathByProcessName.put(dto.getName(), dto.getPath());
                }
            }
        }
        
        return templatePathByProcessName;
    }
    
    /**
     * Applies the same filter as getTemplatePathByProcessName but keeps each template's display
     * text, sorted so the returned list's indexes match the combo items.
     */
    private List<String> updateComboOptions(ProcessState processState, List<WorkflowTemplateDTO> templateList)
    {
        List<String> comboOptions = new ArrayList<String>();
        for (WorkflowTemplateDTO dto : templateList)
        {
            // Only consider templates that does not have it's own
            // subprocess element and templates whose name is not equal to the
            // current workflow template
            if (dto.getSubprocesses().isEmpty())
            {
                if(!dto.getName().equals(Utility.getTemplate(processState).getName()))
                {
                    comboOptions.add(dto.toString());
                }
            }
        }
        
        Collections.sort(comboOptions);
        subProcessNameCombo.setItems(comboOptions.toArray(new String[0]));
        
        return comboOptions;
    }

    /**
     * Cuts each option at " - v" and compares the prefix with the current subprocess name; with no
     * subprocess or no match the combo is left unselected.
     */
    private void selectCurrentComboOption(ProcessState processState, List<String> comboOptions)
    {
        int currentSelected = -1;
        String option = null;
        for(int i = 0; i < comboOptions.size(); i++)
        {
            option = comboOptions.get(i);
            if (processState.getSubProcess() != null && 
                    option.substring(0, option.indexOf(" - v")).equals(processState.getSubProcess().getName()))
            {
                currentSelected = i;
                break;
            }
        }
        if(currentSelected >= 0)
        {
            subProcessNameCombo.select(currentSelected);
        }
    }

    /*
     * Need to default to nothing since the default template is no subprocess
     * selected 
     * */
     class CustomExpression implements IExpression
     {

        /**
         * Set through setModel and cast to WPVariable by every method below.
         */
        private IValidatableElement model;

        @Override
        public void setModel(IValidatableElement model)
        {
            this.model = model;
        }

        @Override
        public IValidatableElement getModel()
        {
            return model;
        }

        @Override
        public String getText()
        {
            WPVariable variable = (WPVariable) model;
            return variable.getName();
        }

        /**
         * Falls back to OBJECT unless a subprocess is selected, the variable has a mapped name,
         * and that name resolves to a start-state variable with a non-empty type. Example: mapped
         * name "amount" whose start-state variable has a type string equal to a DataType
         * constant's name returns that constant.
         */
        @Override
        public DataType getReturnType()
        {
            WPVariable variable = (WPVariable)model;
            if(subProcessNameCombo.getSelectionIndex() >-1
                    && variable.getMappedName() != null
                    && !variable.getMappedName().isEmpty())
            {
                String path = templatePathByProcessName
                        .get(((ProcessState)tableViewer.getInput()).getSubProcess().getName());
                StartState startState = Utility.extractStartState(path);
                WPVariable selectedVariable 
                    = ModelHandler.getStartStateVariable(startState, variable.getMappedName());
                if(selectedVariable != null 
                        && selectedVariable.getType() != null
                        && !selectedVariable.getType().isEmpty())
                {
                    // DataType.valueOf throws IllegalArgumentException when the stored type string
                    // names no DataType constant.
                    return DataType.valueOf(selectedVariable.getType());
                }
            }
            return DataType.OBJECT;
        }

        @Override
        public boolean isValidatable()
        {
            // Only variables that are not writable are marked as validatable.
            WPVariable variable = (WPVariable)model;
            if(!variable.isWritable())
            {
                return true;
            }
            return false;
        }

        
     }
}
