/*
 * Shows and edits a jBPM transition's condition expression on a tabbed properties page, with
 * Ctrl+Space completion of variable names taken from the enclosing container. setInput resolves
 * the selection to a Transition, and refresh copies its condition expression into the text field.
 * When the field loses focus, the text is written back to the transition, and a blank text removes
 * the condition. The condition is then validated if a container is found, and the first message
 * appears in an error dialog. keyPressed keeps a typed prefix in keyPressedValue that narrows the
 * proposal list, and proposalAccepted uses that prefix to replace the typed fragment with the
 * chosen name.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.notation.AbstractNotationElement;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;
import org.jbpm.gd.common.properties.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Will display the Condition Expression Properties.
 */
public class WPConditionSection extends AbstractPropertySection
    implements FocusListener, KeyListener, IContentProposalListener {
    // Access logger
    private static final Logger logger = Logger.getLogger(WPConditionSection.class);

    private Label label;
    private Text expressionText;
    /**
     * Set only by setInput; refresh and every focus and completion handler dereference it, so they
     * need setInput to have received a Transition first.
     */
    private Transition transition;
    private ContentProposalAdapter adapter;

    /**
     * The name fragment typed since the last accepted proposal; starting empty means
     * filterProposals returns every name, because startsWith("") is true.
     */
    private String keyPressedValue = "";

    public WPConditionSection () {
    }

    @Override
    public void createControls(Composite parent,
            TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);

        Composite clientArea = getWidgetFactory().createFlatFormComposite(parent);

        label = getWidgetFactory().createLabel(clientArea, "Condition");
        expressionText = (Text) getWidgetFactory().createText(clientArea, "");

        label.setLayoutData(createLabelLayoutData());
        expressionText.setLayoutData(createExpressionTextLayoutData());

        // Seeds the adapter with the container's names as they are now; keyPressed later swaps in
        // filtered providers rebuilt from getTextProposals on each key.
        adapter = this.createAdapter(expressionText, this.getTextProposals(), true);

        // Must follow adapter creation, because hookListeners registers this section on the
        // adapter as well as on the text field.
        hookListeners();

        // Fills the field from the current transition, when one is already set.
        if (transition != null)
            refresh();
    }

    private void hookListeners() {
        expressionText.addFocusListener(this);
        expressionText.addKeyListener(this);
        adapter.addContentProposalListener(this);
    }

    private FormData createLabelLayoutData() {
        FormData result = new FormData();
        // Puts the top edge at 10 percent of the composite's height and the left edge at its left
        // side.
        result.top = new FormAttachment(10, 0);
        result.left = new FormAttachment(0, 0);
        return result;
    }

    private FormData createExpressionTextLayoutData() {
        FormData result = new FormData();
        result.top = new FormAttachment(10, 0);
        // Attaches the field to the label's right side and stretches it to 100 percent, so it
        // fills the remaining width.
        result.left = new FormAttachment(label, 0);
        result.right = new FormAttachment(100, 0);
        return result;
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        // Other selection kinds are ignored, so transition and the field keep their previous
        // values.
        if (!(selection instanceof IStructuredSelection))
            return;

        Object input = ((IStructuredSelection) selection).getFirstElement();

        // Graphical parts are unwrapped to their semantic element and outline parts to their
        // model; any result that is not a Transition leaves the section unchanged.
        if (input instanceof NotationElementGraphicalEditPart) {
            AbstractNotationElement notationElement =
                ((NotationElementGraphicalEditPart) input).getNotationElement();
            input = notationElement.getSemanticElement();
        }
        else if (input instanceof OutlineEditPart) {
            input = ((OutlineEditPart) input).getModel();
        }

        if (input instanceof Transition) {
            transition = (Transition) input;
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Requires a non-null transition, which createControls checks before calling this.
        Condition condition = transition.getCondition();

        // A missing condition and a condition without an expression both show as empty text.
        if (condition != null && condition.getExpression() != null) {
            expressionText.setText(condition.getExpression());
        }
        else {
            expressionText.setText("");
        }
    }

    /**
     * Returning true asks the tabbed property page to give this section any vertical space left
     * over.
     */
    public boolean shouldUseExtraSpace() {
        return true;
    }

    public void focusGained(FocusEvent e) {
        // The adapter is created disabled, so completion becomes available only once the field has
        // had focus.
        adapter.setEnabled(true);
    }

    public void focusLost(FocusEvent e) {
        // The text is written back only for events from the expression field, but validation below
        // still runs for any widget.
        if (e.widget == expressionText) {
            handleExpressionTextChanged();
        }

        // The container is looked up here only to decide whether to validate; validate looks it up
        // again itself.
        NodeElementContainer container =
            Utility.getNodeElementContainer(getPart());

        // Validation
        if (container != null)
            validate();
    }

    /**
     * Updates the Transition condition expression with the Expression Text
     * value.
     */
    private void handleExpressionTextChanged() {
        // Whitespace-only text counts as empty and removes the condition; non-blank text is stored
        // untrimmed.
        if (expressionText.getText().trim().length() == 0) {
            transition.setCondition(null);
        }
        else {
            // A new Condition is created through the transition's factory only when none exists,
            // so an existing condition object is reused.
            if (transition.getCondition() == null) {
                Condition condition =
                    (Condition) transition.getFactory().createById("org.jbpm.gd.jpdl.condition");
                transition.setCondition(condition);
            }

            transition.getCondition().setExpression(expressionText.getText());
        }
    }

    /**
     * Validates the Condition Expression and shows the error message if exists.
     */
    private void validate() {
        ValidationServiceFactory serviceFactory =
            ValidationServiceFactory.createFactory();
        IValidationService validationService =
            serviceFactory.createValidationService();
        List<ValidationMessage> messages = null;
        NodeElementContainer container = Utility.getNodeElementContainer(getPart());

        // Only WorkflowTemplate and NodeDefinition containers are validated; for any other type
        // messages stays null and no dialog opens.
        if (container instanceof WorkflowTemplate) {
            messages =
                validationService.validateCondition(
                        transition.getSource(), transition, (WorkflowTemplate) container);
        }
        else if (container instanceof NodeDefinition) {
            messages =
                validationService.validateCondition(
                        transition.getSource(), transition, (NodeDefinition) container);
        }

        // Show the Error Dialog if any Validation Error exist for Condition
        // Expression
        if (messages != null && messages.size() > 0) {
            // Only the first message is shown. Failures while loading the message text are logged
            // and rethrown as UIException, so no dialog appears.
            try {
                String msg =
                    ValidationMessages.getInstance().getMessage(messages.get(0));
                MessageDialog.openError(Display.getCurrent().getActiveShell(),
                        "Error in Condition Expression", msg);
            }
            // Catch all the exceptions and rethrow UIException
            catch (InvalidPropertiesFormatException e) {
                logger.error("Error occured while opening the Message Dialog", e);
                throw new UIException("Error occured while opening the Message Dialog");
            }
            catch (IOException e) {
                logger.error("Error occured while opening the Message Dialog", e);
                throw new UIException("Error occured while opening the Message Dialog");
            }
        }
    }

    /**
     * @param text
     *            Text on which codeassist is added.
     * @param proposals
     *            Word that are added to Content Proposal Adapter.
     * @return ContentProposalAdapter.
     */
    private ContentProposalAdapter createAdapter(Text text,
            String[] proposals, boolean propogate) {
        // With no auto-activation characters, the popup opens only through the Ctrl+Space key
        // stroke.
        char[] autoActivationCharacters = new char[] {};
        KeyStroke keyStroke = null;

        try {
            keyStroke = KeyStroke.getInstance("Ctrl+Space");
        }
        // Catch the exception and rethrow the UIException
        catch (ParseException e) {
            logger.error("Error occured while Creating instance of KeyStroke", e);
            throw new UIException(
                    "Error occured while Creating instance of KeyStroke");
        }

        SimpleContentProposalProvider scp =
            new SimpleContentProposalProvider(proposals);

        ContentProposalAdapter adapter =
            new ContentProposalAdapter(text, new TextContentAdapter(), scp,
                    keyStroke, autoActivationCharacters);

        // PROPOSAL_INSERT makes the adapter insert the chosen content at the caret before
        // proposalAccepted rewrites the text.
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
        // FILTER_CUMULATIVE lets the open popup keep narrowing its list as keys are typed.
        adapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);
        adapter.setPropagateKeys(propogate);
        // Starts disabled; focusGained enables it.
        adapter.setEnabled(false);

        return adapter;
    }

    /**
     * Collects the variable names of the container as proposal words.
     * 
     * @return String[] String array of Word.
     */
    private String[] getTextProposals() {
        // The HashSet drops duplicate names, and the resulting array order is not defined.
        List<WPVariable> variables = Utility.getVariables(Utility.getNodeElementContainer(getPart()));

        Set<String> variableNames = new HashSet<String>();

        for (WPVariable variable: variables) {
            variableNames.add(variable.getName());
        }

        String[] proposals =
            variableNames.toArray(new String[variableNames.size()]);
        return proposals;
    }

    /**
     * Called when key pressed is pressed in ExpressionText.
     */
    public void keyPressed(KeyEvent event) {

        // keys without a character recompute the filter from the text
        if (event.character == 0) {
            // Keys with no character, such as arrows, may move the caret, so the prefix is rebuilt
            // by scanning back from the caret.
            keyPressedValue = this.getFilter();
        }
        // backspace removes the last character of the filter
        else if (event.character == SWT.BS && keyPressedValue.length() > 0) {
            // Backspace on an empty prefix, and any character that is not a letter or digit, leave
            // the prefix unchanged.
            keyPressedValue =
                keyPressedValue.substring(0, keyPressedValue.length() - 1);
        }
        // letters and digits extend the filter
        else if (Character.isLetterOrDigit(event.character)) {
            keyPressedValue = keyPressedValue + event.character;
        }

        // The provider is replaced on every key press; for example, prefix "am" with names amount,
        // age and name leaves only amount.
        SimpleContentProposalProvider scp =
            new SimpleContentProposalProvider(
                this.filterProposals(keyPressedValue));
        adapter.setContentProposalProvider(scp);
    }

    /**
     * Called when key pressed is released from ExpressionText.
     */
    public void keyReleased(KeyEvent event) {
    }

    /**
     * Called when code proposal is selected.
     */
    public void proposalAccepted(IContentProposal proposal) {
        String textValue = expressionText.getText();

        // The adapter has already inserted the content after the typed prefix. With prefix "am"
        // and proposal amount, "x == am" became "x == amamount" with the caret at 13.
        String tempValue = keyPressedValue + proposal.getContent();
        // The index only tests whether the pair is present; the cut itself assumes the pair ends
        // at the caret.
        int index = textValue.lastIndexOf(tempValue);

        int cursorPosition = expressionText.getCaretPosition();

        StringBuffer newTextValue = new StringBuffer();

        if (index != -1) {
            // In the example, this keeps "x == " (caret 13 minus 8), appends "amount" and then the
            // text after the caret, giving "x == amount".
            newTextValue.append(textValue.substring(0, cursorPosition
                - tempValue.length()));
            newTextValue.append(proposal.getContent());
            newTextValue.append(textValue.substring(cursorPosition));
        }
        else {
            // When the pair is not found, the content is appended to the end of the current text.
            newTextValue.append(textValue);
            newTextValue.append(proposal.getContent());
        }

        expressionText.setText(newTextValue.toString());
        // The caret is set back to its position from before the rewrite, less the removed prefix.
        expressionText.setSelection(cursorPosition - (index != -1 ? keyPressedValue.length() : 0));

        // Cleared so that the next name starts a fresh prefix.
        keyPressedValue = "";
    }

    /**
     * This method filtered the proposal based on the keyPressed.
     * 
     * @param filter
     *            String key pressed in expressionText
     * @return String[] the filtered list of proposal.
     */
    private String[] filterProposals(String filter) {
        List<String> filterProposals = new ArrayList<String>();

        for (String proposal: this.getTextProposals()) {
            // Matching is a case-sensitive prefix test; an empty filter matches every name.
            if (proposal.startsWith(filter)) {
                filterProposals.add(proposal);
            }
        }

        return filterProposals.toArray(new String[filterProposals.size()]);
    }

    /**
     * This method returns the words behind the current character in
     * expressionText.
     * 
     * @return String
     */
    private String getFilter() {
        String text = expressionText.getText();
        int cursorPosition = expressionText.getCaretPosition();

        StringBuffer filterString = new StringBuffer();

        // Walks back from the caret until a space, |, &, = or ( or the start of the text. For
        // example, "a==(bal" with the caret at the end yields "bal".
        for (int i = cursorPosition; i > 0; i--) {
            char c = text.charAt(i - 1);

            if (c == ' ' || c == '|' || c == '&' || c == '=' || c == '(')
                break;

            // Inserting at the front keeps the characters in their original order while scanning
            // backwards.
            filterString.insert(0, c);
        }

        return filterString.toString();
    }
}
