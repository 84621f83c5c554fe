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
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * This class is used in ConfigurationSections, to render Decision. This class
 * implements the logic of
 * Decision section.
 * 
 */
public class WPDecisionConfigurationComposite
    implements FocusListener, KeyListener, IContentProposalListener {

    /**
     * Caption shown to the left of the decision expression field.
     */
    private static final String EXPRESSION_LABEL = "Expression";
    // Access logger
    private static final Logger logger =
        Logger.getLogger(WPDecisionConfigurationComposite.class);

    /**
     * The factory, parent and parent section are all assigned by create(...) before the controls
     * are built.
     */
    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Composite parent;
    private Decision decision;
    /**
     * Holds the label and text. It is placed within the parent using the form data from
     * createExpressionCompositeLayoutData.
     */
    private Composite expressionComposite;
    private Label expressionLabel;
    private Text expressionText;

    /**
     * Creates WPDecisionConfigurationComposite instance.
     * 
     * @param parentSection
     *            AbstractPropertySection to which this composite is added.
     * @param widgetFactory
     *            TabbedPropertySheetWidgetFactory.
     * @param parent
     *            Composite parent of this composite.
     * @return WPDecisionConfigurationComposite.
     */
    public static WPDecisionConfigurationComposite
        create(AbstractPropertySection parentSection,
                TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
        // Fields must be assigned before create(). getTextProposals reads parentPropertySection
        // while the adapter is being built.
        WPDecisionConfigurationComposite result =
            new WPDecisionConfigurationComposite();
        result.parentPropertySection = parentSection;
        result.widgetFactory = widgetFactory;
        result.parent = parent;
        result.create();
        return result;
    }

    /**
     * The word typed so far at the caret. It filters the proposals and decides how much text
     * proposalAccepted replaces.
     */
    private String keyPressedValue = "";

    /* Code assit fields for the Auto Proposal support */
    private ContentProposalAdapter adapter;
    /**
     * Source of the workbench part used to find the container for proposals and validation.
     */
    private AbstractPropertySection parentPropertySection;

    /**
     * Sets the underlying Decision object and then updates the widgets.
     * 
     * @param decision
     *            Decision.
     */
    public void setDecision(Decision decision) {
        // Do nothing if both decisions are same
        if (this.decision == decision)
            return;

        // Disable notifications
        unhookListeners();

        // Clear the controls
        clearControls();

        // Assign newly supplied decision
        this.decision = decision;

        // Update the UI
        if (decision != null) {
            // Listeners are attached only after the text is filled in. Otherwise loading a
            // decision would fire the save and validate handlers.
            updateControls();

            // Enable notifications
            hookListeners();
        }
    }

    /**
     * Called only for a non-null decision. A null decision leaves the field empty and inert.
     */
    private void hookListeners() {
        expressionText.addFocusListener(this);
        expressionText.addKeyListener(this);
        adapter.addContentProposalListener(this);
    }

    /**
     * Removing listeners that were never added has no effect, so this is safe on the first
     * setDecision call.
     */
    private void unhookListeners() {
        expressionText.removeFocusListener(this);
        expressionText.removeKeyListener(this);
        adapter.removeContentProposalListener(this);
    }

    /*
     * Clears all controls in the UI.
     */
    private void clearControls() {
        expressionText.setText("");
    }

    /*
     * Read the contents of the decision element and then update the UI with the
     * contents.
     */
    private void updateControls() {
        // Read contents of the decision and update the UI
        if (decision.getExpression() == null) {
            // A null expression is shown as empty text.
            expressionText.setText("");
        }
        else {
            expressionText.setText(decision.getExpression());
        }
    }

    /*
     * Creates the controls and the content proposal adapter.
     */
    private void create() {
        // The text control must exist before the adapter attaches to it. Layouts reference
        // expressionLabel, so they come last.
        createExpression();
        adapter = this.createAdapter(expressionText, this.getTextProposals(), true);
        initializeLayouts();
    }

    /**
     * This method creates the label and text controls for the decision
     * expression.
     */
    private void createExpression() {
        // All controls are created on the supplied parent through the shared widget factory, so
        // they match the property sheet's styling.
        expressionComposite = widgetFactory.createFlatFormComposite(parent);
        expressionLabel =
            widgetFactory.createLabel(expressionComposite, EXPRESSION_LABEL);
        expressionText = widgetFactory.createText(expressionComposite, "");
    }

    /**
     * This method assigns the layouts.
     */
    private void initializeLayouts() {
        expressionComposite.setLayoutData(createExpressionCompositeLayoutData());
        expressionLabel.setLayoutData(createExpressionLabelLayoutData());
        expressionText.setLayoutData(createExpressionTextLayoutData());
    }

    private FormData createExpressionLabelLayoutData() {
        FormData result = new FormData();
        result.top = new FormAttachment(0, 0);
        result.left = new FormAttachment(0, 0);
        return result;
    }

    private FormData createExpressionTextLayoutData() {
        FormData result = new FormData();
        result.top = new FormAttachment(0, 0);
        result.left = new FormAttachment(expressionLabel, 0);
        result.right = new FormAttachment(100, 0);
        return result;
    }

    private FormData createExpressionCompositeLayoutData() {
        FormData result = new FormData();
        // The composite starts 10% down from the top of the parent and spans its full width.
        result.top = new FormAttachment(10, 0);
        result.left = new FormAttachment(0, 0);
        result.right = new FormAttachment(100, 0);
        return result;
    }

    /*
     * Saves the contents of the expression text into expression.
     */
    private void updateExpressionText() {
        // Blank or whitespace-only text clears the expression to null. The return skips storing
        // the raw text.
        if (expressionText.getText().trim().length() == 0) {
            decision.setExpression(null);
            return;
        }

        // The untrimmed text is stored. Trimming only decides emptiness.
        decision.setExpression(expressionText.getText());
    }

    public void focusLost(FocusEvent e) {
        // Focus changes on other widgets neither save nor validate.
        if (e.widget == expressionText) {
            updateExpressionText();
        }
        else {
            return;
        }

        // Validation runs only when the part resolves to a container.
        NodeElementContainer container =
            Utility.getNodeElementContainer(parentPropertySection.getPart());

        // Validation
        if (container != null)
            validate();
    }

    public void focusGained(FocusEvent e) {
        // The adapter starts disabled. It is turned on at the first focus and stays on afterwards.
        adapter.setEnabled(true);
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
        // An empty trigger set means only Ctrl+Space opens the popup.
        char[] autoActivationCharacters = new char[] {};
        KeyStroke keyStroke = null;

        try {
            keyStroke = KeyStroke.getInstance("Ctrl+Space");
        }
        // Catch the exception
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

        // The accepted content is inserted at the caret. proposalAccepted removes the typed prefix
        // afterwards.
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
        adapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);
        adapter.setPropagateKeys(propogate);
        // Re-enabled in focusGained.
        adapter.setEnabled(false);

        return adapter;
    }

    /**
     * Collects the non-blank variable names of the container as proposal
     * words.
     * 
     * @return String[] String array of Word.
     */
    private String[] getTextProposals() {
        List<WPVariable> variables =
            Utility.getVariables(Utility.getNodeElementContainer(parentPropertySection.getPart()));

        // The set removes duplicates. Null and blank names are skipped, so they never appear as
        // proposals.
        Set<String> variableNames = new HashSet<String>();
        for (WPVariable variable: variables) {
            String name = variable.getName();
            if (name != null && name.trim().length() > 0)
                variableNames.add(variable.getName());
        }

        String[] proposals =
            variableNames.toArray(new String[variableNames.size()]);
        return proposals;
    }

    /**
     * Validates the Decision expression and shows the error message if exists.
     */
    private void validate() {
        ValidationServiceFactory serviceFactory =
            ValidationServiceFactory.createFactory();
        IValidationService validationService =
            serviceFactory.createValidationService();
        List<ValidationMessage> messages = null;
        NodeElementContainer container =
            Utility.getNodeElementContainer(parentPropertySection.getPart());

        // Only templates and node definitions are validated. For other containers, messages stays
        // null and no dialog is shown.
        if (container instanceof WorkflowTemplate) {
            messages =
                validationService.validateDecisionExpression(decision,
                        (WorkflowTemplate) container);
        }
        else if (container instanceof NodeDefinition) {
            messages =
                validationService.validateDecisionExpression(decision,
                        (NodeDefinition) container);
        }

        // Show the Error Dialog if any Validation Error exist for Decision
        // Expression
        if (messages != null && messages.size() > 0) {
            try {
                // Only the first validation message is displayed.
                String msg =
                    ValidationMessages.getInstance().getMessage(messages.get(0));
                MessageDialog.openError(Display.getCurrent().getActiveShell(),
                        "Error in Decision Expression", msg);
            }
            // Rethrow UIException on each exceptions.
            catch (InvalidPropertiesFormatException e) {
                logger.error("Error occured while opening the Message Dialog", e);
                // A failure to read the message resources is logged with its cause and rethrown as
                // an unchecked UIException.
                throw new UIException("Error occured while opening the Message Dialog");
            }
            catch (IOException e) {
                logger.error("Error occured while opening the Message Dialog", e);
                throw new UIException("Error occured while opening the Message Dialog");
            }
        }
    }

    /**
     * Called when key pressed is pressed in ExpressionText.
     */
    public void keyPressed(KeyEvent event) {
        // keys without a character recompute the filter from the text
        if (event.character == 0) {
            // Non-character keys, such as arrows or the Ctrl+Space chord, recompute the word
            // behind the caret. This keeps the filter in step after the caret moves.
            keyPressedValue = this.getFilter();
        }
        // backspace removes the last character of the filter
        else if (event.character == SWT.BS && keyPressedValue.length() > 0) {
            // A backspace on an empty filter does nothing.
            keyPressedValue =
                keyPressedValue.substring(0, keyPressedValue.length() - 1);
        }
        // letters and digits extend the filter
        else if (Character.isLetterOrDigit(event.character)) {
            // Punctuation and spaces leave the filter unchanged.
            keyPressedValue = keyPressedValue + event.character;
        }

        // A new provider on each key keeps the popup limited to the typed prefix.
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

        // After PROPOSAL_INSERT the text contains prefix plus proposal. For example, with prefix
        // "st" and proposal "status", the text contains "ststatus".
        String tempValue = keyPressedValue + proposal.getContent();
        int index = textValue.lastIndexOf(tempValue);

        int cursorPosition = expressionText.getCaretPosition();

        StringBuffer newTextValue = new StringBuffer();

        if (index != -1) {
            // Replaces prefix plus proposal ending at the caret with just the proposal. For
            // example, "x == ststatus" with the caret at 13 gives substring(0, 5) = "x == ", then
            // "status", giving "x == status".
            newTextValue.append(textValue.substring(0, cursorPosition
                - tempValue.length()));
            newTextValue.append(proposal.getContent());
            newTextValue.append(textValue.substring(cursorPosition));
            cursorPosition -= keyPressedValue.length();
        }
        else {
            // If the combined text is not found, the proposal is appended to the end of the text.
            newTextValue.append(textValue);
            newTextValue.append(proposal.getContent());
        }

        expressionText.setText(newTextValue.toString());
        // Places the caret after the inserted name when the prefix was replaced.
        expressionText.setSelection(cursorPosition);

        // Clears the filter so the next word starts fresh.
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

        // Proposals are re-read each time, so variables added since creation are included.
        for (String proposal: this.getTextProposals()) {
            // This is a case-sensitive prefix test. The empty filter keeps all proposals.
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

        // Scans left from the caret until a space, '|', '&', '=' or '(' is found. For example, "(a
        // || bc" with the caret at the end gives "bc". A caret at 0 gives "".
        for (int i = cursorPosition; i > 0; i--) {
            char c = text.charAt(i - 1);

            if (c == ' ' || c == '|' || c == '&' || c == '=' || c == '(')
                break;

            filterString.insert(0, c);
        }

        return filterString.toString();
    }
}
