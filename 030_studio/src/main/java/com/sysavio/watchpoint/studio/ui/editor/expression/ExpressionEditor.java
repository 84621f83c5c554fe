package com.sysavio.watchpoint.studio.ui.editor.expression;

import com.sysavio.watchpoint.studio.ui.model.IExpression;
import com.sysavio.watchpoint.studio.ui.model.IValidatableElement;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.validation.rules.expression.VariableExpressionValidator;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Wires a cell editor column of the table to expression validation and code completion. The
 * project, context variables and expression must be set before initialize() is called, or it fails
 * on null.
 */
public class ExpressionEditor {
    private static KeyStroke keyStroke;
    private TableViewer tableViewer;
    private int columnIndex;
    private IExpression expression;
    protected Collection<? extends Variable> contextVariables;
    protected IProject project;
    protected DataType returnType = DataType.OBJECT;
    protected IControlContentAdapter contentAdapter;
    private ContentProposalAdapter proposalAdapter;
    private SnippetCompletionProcessor snippetCompletionProcessor = new SnippetCompletionProcessor();
    private VariableExpressionValidator validator = new VariableExpressionValidator();

    public  ExpressionEditor(TableViewer tableViewer, int columnIndex){
        this.tableViewer = tableViewer;
        this.columnIndex = columnIndex;

        // Default tooltip:
        new ExpressionEditorDefaultTooltip (tableViewer);
    }

    // Methods:
    public void initialize(){
        // The validator and completion processor each get their own variable string. If the
        // context variables change, initialize() has to run again for them to see the change.
        validator.setProject(project);
        validator.setContextVariables(ExpressionUtil
                        .toJavaVariableStr(contextVariables));

        //Add focus listener as the cell editor control:
        tableViewer.getCellEditors()[columnIndex].getControl().addFocusListener(focusListener);

        //Determine the platform adapter specific to the underlying widget editor:
        if (tableViewer.getCellEditors()[columnIndex].getControl() instanceof Text)
            contentAdapter = new TextContentAdapter();
        else if (tableViewer.getCellEditors()[columnIndex].getControl() instanceof CCombo)
            contentAdapter = new CComboContentAdapter();
        else if (tableViewer.getCellEditors()[columnIndex].getControl() instanceof Combo)
            contentAdapter = new ComboContentAdapter();

        //Configure the snippet completion processor:
        snippetCompletionProcessor.setProject(project);
        // This string is built separately from the validator's, but from the same contextVariables
        // collection.
        snippetCompletionProcessor.setContextVars(ExpressionUtil
                        .toJavaVariableStr(contextVariables));

        //Initialize the content proposal adapter:
        proposalAdapter = new ContentProposalAdapter(tableViewer.getCellEditors()[columnIndex]
                        .getControl(), contentAdapter, snippetCompletionProcessor, keyStroke ,
                        new char[] { '(', '.'}); // Auto Completion On:
                                                 // {'(','.'}

        //Set the acceptance behavior:
        proposalAdapter
                        .setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

        //Disable the proposal popup until the editor gains focus:
        proposalAdapter.setEnabled(false);

        // Validate the widget even if we don't gain focus:
        validateAllWidgets();
    }

    /**
     * Each row's data must be an IValidatableElement, or the cast fails. The shared expression
     * keeps pointing at the model of the last row once the loop ends.
     */
    private void validateAllWidgets() {
        // Run through the table and validate all existing entries:
        for (TableItem tableItem: tableViewer.getTable().getItems()){
            // The single expression object is re-targeted to each row in turn, so validateWidget
            // always works on the row that was set here.
            expression.setModel((IValidatableElement)tableItem.getData());

            // Check for validatable expression:
            if (expression.isValidatable()) {
                // Validate the widget:
                validateWidget();
            }
        }

    }

    /**
     * Uses the expression's own return type, not the editor's returnType field. It stores the
     * error state on the model and then refreshes only this column's cell.
     */
    private void validateWidget() {
        // Set the Return Type on the validator:
        validator.setReturnType(expression.getReturnType());

        // Validate the expression:
        validator.validateExpression(expression.getText());

        // Determine if there are any errors and compile a string representation
        // of them:
        boolean foundError = false;
        // Only problems that are errors are counted, each as " * message". Two errors become " *
        // a", a line separator, then " * b".
        StringBuilder errorsStr = new StringBuilder();
        for (IProblem problem:validator.getProblems()) {
            // Check for compile errors:
            if (problem.isError())
            {
                // The separator is added only between entries, so the text has no leading or
                // trailing line break.
                if(foundError)
                    errorsStr.append( System.getProperty("line.separator"));

                errorsStr.append(" * ");
                errorsStr.append(problem.getMessage());
                foundError = true;
            }
        }

        // Save Error status to the column data:
        expression.getModel().setError(new Object[] {foundError, errorsStr.toString()});
        // Refresh the Value Column so the background gets updated:
        tableViewer.update(expression.getModel(), new String[]{(String)tableViewer.getColumnProperties()[columnIndex]});
    }




    // Setters:
    public void setContextVariables(Collection<? extends Variable> contextVariables){
        this.contextVariables = contextVariables;
    }

    public void setProject(IProject project){
        this.project = project;
    }

    public void setReturnType(DataType returnType){
        this.returnType = returnType;
    }

    public void setExpression(IExpression expression){
        this.expression = expression;
    }

    // Utility Methods:
    /**
     * Use <code>re-initialize()</code> when the underlying widget is destroyed
     * and re-created/re-set and needs to be re-configured for the
     * ContentProposalAdapter.
     */
    public void reinitialize(){
        // A reinitialize before the first initialize does nothing, because the adapter only exists
        // after initialize.
        if (proposalAdapter != null) {
            // Disable the proposal adapter to de-configure/reset everything:
            proposalAdapter.setEnabled(false);

            // Re-initialize:
            initialize();
        }
    }

    public void addFocusListener(Control control){
        control.addFocusListener(focusListener);
    }

    public void setupAndInitialize(List<WPVariable> contextVariables,
                    IProject fileProject, IExpression expression) {
        // Copies the list into a fixed-size list typed as Variable. Later changes to the caller's
        // list are not seen here.
        this.contextVariables = Arrays.asList(contextVariables.toArray(new Variable[0]));
        this.project = fileProject;
        this.expression = expression;

        // Initialize the expression editor:
        initialize();
    }

    // Ctrl+space is the key binding that opens the proposal popup.
    static {
        // If the key stroke cannot be parsed, keyStroke stays null and the adapter is built
        // without an activation key. Only the '(' and '.' characters then open the popup.
        try {
            keyStroke = KeyStroke.getInstance("Ctrl+Space");
        } catch (ParseException e) {
        }
    }

    /**
     * Both handlers read the current table selection to find the row being edited. If nothing is
     * selected, the model is set to null.
     */
    private FocusListener focusListener = new FocusListener() {
        public void focusLost(FocusEvent e) {

            //Get the selected element for this row and set the Ctx:
            StructuredSelection selection = (StructuredSelection)tableViewer.getSelection();
            IValidatableElement element = (IValidatableElement)selection.getFirstElement();
            expression.setModel(element);

            //Validate if it is a validatable expression:
            if (expression.isValidatable()){
                validateWidget();
            }
        }

        public void focusGained(FocusEvent e) {

            //Get the selected element for this row and set the Ctx:
            StructuredSelection selection = (StructuredSelection)tableViewer.getSelection();
            IValidatableElement element = (IValidatableElement)selection.getFirstElement();
            expression.setModel(element);

            //Enable the proposal adapter if it is a validatable expression:
            if (expression.isValidatable()){
                // Completion stays on only while a validatable cell has focus. Focus on a
                // non-validatable cell turns it off again.
                proposalAdapter.setEnabled(true);
                validateWidget();
            }
            else{
                proposalAdapter.setEnabled(false);
            }

        }
    };

}
