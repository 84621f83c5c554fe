/*
 * Edits the condition expression of a selected workflow transition in a tabbed property sheet, and
 * offers variable names as completions. setInput resolves the selection to a Transition and
 * refresh copies its expression into the text field. Losing focus writes the text back to the
 * model and then runs condition validation. Completion is a Ctrl+Space popup whose proposal list
 * is rebuilt on each key press from the variables of the part's node container, filtered by the
 * word prefix being typed. That prefix lives in keyPressedValue, which the key and proposal
 * listeners share, and it is cleared once a proposal is accepted.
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

public class WPConditionSection
extends AbstractPropertySection
implements FocusListener, KeyListener, IContentProposalListener
{
    private static final Logger logger = Logger.getLogger(WPConditionSection.class);

    private Label label;
    private Text expressionText;
    private Transition transition;
    private ContentProposalAdapter adapter;
    /**
     * Prefix of the variable name being typed. keyPressed builds it up, filterProposals uses it to
     * narrow the list, and proposalAccepted uses it to cut the typed fragment out of the text. An
     * empty value means no filtering.
     */
    private String keyPressedValue="";

    /**
     * The adapter must exist before hookListeners, which registers this section on it. The
     * proposals gathered here from the part's container are only the initial list; keyPressed
     * later replaces it with a freshly filtered one.
     */
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        Composite clientArea = getWidgetFactory().createFlatFormComposite(parent);
        label = getWidgetFactory().createLabel(clientArea, "Condition");
        expressionText = getWidgetFactory().createText(clientArea, "");
        label.setLayoutData(createLabelLayoutData());
        expressionText.setLayoutData(createExpressionTextLayoutData());
        this.adapter=createAdapter(expressionText,getTextProposals(),true);
        hookListeners();
        refresh();
    }

//*****************************************************************Listeners*******************************************************
    private void hookListeners() {
        expressionText.addFocusListener(this);
        expressionText.addKeyListener(this);
        adapter.addContentProposalListener(this);
    }
//*****************************************************************Listeners End****************************************************

//*****************************************************************Layout Data******************************************************
    private FormData createLabelLayoutData() {
        // The label sits 10% down from the top at the left edge; the text field shares that top
        // and stretches from the label to the right edge.
        FormData result = new FormData();
        result.top = new FormAttachment(10, 0);
        result.left = new FormAttachment(0, 0);
        return result;
    }

    private FormData createExpressionTextLayoutData() {
        FormData result = new FormData();
        result.top = new FormAttachment(10, 0);
        result.left = new FormAttachment(label, 0);
        result.right = new FormAttachment(100, 0);
        return result;
    }
//*****************************************************************Layout Data End**************************************************

//*****************************************************************Refresh**********************************************************
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        // Only a structured selection is considered. Graphical parts are unwrapped to their
        // semantic element and outline parts to their model. A selection that does not resolve to
        // a Transition keeps the previous transition and the current text.
        super.setInput(part, selection);
        if (!(selection instanceof IStructuredSelection)) return;
        Object input = ((IStructuredSelection) selection).getFirstElement();
        if (input instanceof NotationElementGraphicalEditPart) {
            AbstractNotationElement notationElement = ((NotationElementGraphicalEditPart) input).getNotationElement();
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
        // Until a transition has been selected, the field is left unchanged.
        if (transition == null) return;
        Condition condition = transition.getCondition();
        // A missing condition and a condition without an expression both show as an empty field.
        if (condition != null && condition.getExpression() != null) {
            expressionText.setText(condition.getExpression());
        }
        else {
            expressionText.setText("");
        }
    }

    @Override
    public boolean shouldUseExtraSpace() {
        return true;
    }
//*****************************************************************Refresh End******************************************************

//*****************************************************************Focus Event******************************************************
    @Override
    public void focusGained(FocusEvent e) {
        // Content assist is created disabled and is turned on here at the first focus. Nothing in
        // this class turns it off again.
        adapter.setEnabled(true);
    }

    public void focusLost(FocusEvent e) {
        // The model is updated only when focus is lost, so typing alone does not change the
        // transition.
        if (e.widget == expressionText) {
            handleExpressionTextChanged();
        }
        // To do the validation for more restrictive Condition Evaluation.
        if(Utility.getNodeElementContainer(getPart())!=null){
            // Validation runs after the model update so it sees the new expression. It is skipped
            // when the part has no node container.
            validate();
        }
    }
//*****************************************************************Focus Event End**************************************************

//*****************************************************************Other Private Methods********************************************
    private void handleExpressionTextChanged() {
        // Text made only of whitespace removes the condition entirely rather than storing a blank
        // expression.
        if (expressionText.getText().trim().length() == 0) {
            transition.setCondition(null); 
            return;
        }
        // A condition object is created through the transition's factory only when none exists. An
        // existing one is reused and only gets the new expression.
        if (transition.getCondition() == null) {
            Condition condition = (Condition)transition.getFactory()
                    .createById("org.jbpm.gd.jpdl.condition");
            transition.setCondition(condition);
        }
        // The stored expression is the raw text, not the trimmed one.
        transition.getCondition().setExpression(expressionText.getText());
    }
    private void validate(){
        ValidationServiceFactory serviceFactory=ValidationServiceFactory.createFactory();
        IValidationService validationService=serviceFactory.createValidationService();
        NodeElementContainer container=Utility.getNodeElementContainer(getPart());
        List<ValidationMessage> messages=null;

        // The validateCondition overload is chosen by container type. For any other container
        // type, messages stays null and no dialog appears.
        if(container instanceof WorkflowTemplate){
            messages=validationService.validateCondition(transition.getSource(),transition,(WorkflowTemplate)container);
        }else if(container instanceof NodeDefinition){
            messages=validationService.validateCondition(transition.getSource(),transition,(NodeDefinition)container);
        }

        // Only the first message is shown, as an error dialog on the current display's active
        // shell.
        if(messages!=null&&messages.size()>0){

            try{
                // A failure to read the message text is logged and rethrown as UIException, so the
                // focus handling fails instead of passing silently.
                String msg=ValidationMessages.getInstance().getMessage(messages.get(0));
                MessageDialog.openError(Display.getCurrent().getActiveShell(),
                        "Error in Condition Expression",msg);
            }catch(InvalidPropertiesFormatException e1){
                logger.error("Error occured while opening the Message Dialog",e1);
                throw new UIException("Error occured while opening the Message Dialog");
            }catch(IOException e1){
                logger.error("Error occured while opening the Message Dialog",e1);
                throw new UIException("Error occured while opening the Message Dialog");
            }
        }
    }
    private ContentProposalAdapter createAdapter(Text text,String[] proposals,boolean propogate ){
        // With no auto-activation characters, the popup opens only through the Ctrl+Space key
        // stroke. An unparsable key stroke becomes a UIException.
        char[] autoActivationCharacters = new char[0];
        KeyStroke keyStroke = null;
        try{
            keyStroke=KeyStroke.getInstance("Ctrl+Space");
        }catch(ParseException e1){
            logger.error("Error occured while Creating instance of KeyStroke",e1);
            throw new UIException("Error occured while Creating instance of KeyStroke");
        }
        SimpleContentProposalProvider scp=new SimpleContentProposalProvider(proposals);        
        ContentProposalAdapter adapter=new ContentProposalAdapter(text,new TextContentAdapter(),scp,
                keyStroke,autoActivationCharacters);
        // An accepted proposal is inserted at the caret rather than replacing the field.
        // Cumulative filtering narrows the popup as more characters are typed.
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
        adapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);
        // propogate, passed as true by createControls, lets keys typed while the popup is open
        // also reach the text widget, so keyPressed still sees them.
        adapter.setPropagateKeys(propogate);
        // Starts disabled; focusGained enables it.
        adapter.setEnabled(false);
        return adapter;
    }
    private String[] getTextProposals(){
        List<WPVariable> variables=Utility.getVariables(Utility.getNodeElementContainer(getPart()));
        // Names are collected into a HashSet, so a duplicate variable name appears once. The
        // resulting array has no defined order.
        Set<String> variableNames=new HashSet<String>();
        for(WPVariable variable:variables){
            variableNames.add(variable.getName());
        }
        String[] proposals=variableNames.toArray(new String[variableNames.size()]);
        return proposals;
    }
//*****************************************************************Other Private Methods End****************************************
//*****************************************************************Key Listener*****************************************************
    public void keyPressed(KeyEvent event){    
        // A key without a character recomputes the prefix from the text before the caret through
        // getFilter. Backspace drops the last prefix character, and a letter or digit is appended.
        // Any other character, such as a space or an operator, leaves the prefix unchanged.
        if(event.character=='\0'){
            keyPressedValue=getFilter();
        }else if(event.character=='\b'&&keyPressedValue.length()>0){
            keyPressedValue=keyPressedValue.substring(0,keyPressedValue.length()-1);
        }else if(Character.isLetterOrDigit(event.character)){
            keyPressedValue=keyPressedValue+event.character;
        }
        // Every key press replaces the provider with a fresh one filtered by the current prefix,
        // so the variable list is re-read each time.
        SimpleContentProposalProvider scp=new SimpleContentProposalProvider(filterProposals(keyPressedValue));
        adapter.setContentProposalProvider(scp);
    }
    public void keyReleased(KeyEvent event){
    }
//*****************************************************************Key Listener End*************************************************
//*****************************************************************Content Proposal Listener****************************************
    public void proposalAccepted(IContentProposal proposal){
        // The text is expected to hold, ending at the caret, the typed prefix followed by the
        // proposal; that whole span is replaced by the proposal alone. Example: prefix "amo",
        // proposal "amount", text "x = amoamount" with the caret at 13. tempValue has length 9, so
        // the result is "x = " + "amount" + "", and the caret moves back 3 to 10.
        String textValue=expressionText.getText();
        String tempValue=keyPressedValue+proposal.getContent();
        int index=textValue.lastIndexOf(tempValue);
        int cursorPosition=expressionText.getCaretPosition();
        StringBuffer newTextValue=new StringBuffer();
        // index only selects the branch; the cut itself is measured back from the caret, not from
        // index.
        if(index!=-1){
            newTextValue.append(textValue.substring(0,cursorPosition-tempValue.length()));
            newTextValue.append(proposal.getContent());
            newTextValue.append(textValue.substring(cursorPosition));
            cursorPosition-=keyPressedValue.length();
        }else{
            // When the span is not found, the proposal is appended to the end of the whole text
            // and the caret keeps its old offset.
            newTextValue.append(textValue);
            newTextValue.append(proposal.getContent());
        }
        expressionText.setText(newTextValue.toString());
        // The caret goes to the offset just after the inserted proposal, allowing for the removed
        // fragment when the text was shortened.
        expressionText.setSelection(cursorPosition);
        // Clearing the prefix lets the next word start unfiltered.
        keyPressedValue="";
    }
//*****************************************************************Content Proposal Listener End************************************
    private String[] filterProposals(String filter){
        // The match is a case-sensitive prefix test, and an empty filter keeps every proposal. The
        // variable list is read again on each call.
        List<String> filterProposals=new ArrayList<String>();
        for(String proposal:getTextProposals()){
            if(proposal.startsWith(filter)){
                filterProposals.add(proposal);
            }
        }
        return filterProposals.toArray(new String[filterProposals.size()]);

    }
    /**
     * Walks back from the caret until it meets a space, '|', '&', '=' or '(', and returns the
     * characters in between, so the prefix is only the current word. Example: text "a == b && cou"
     * with the caret at the end gives "cou"; a caret at 0 gives an empty string.
     */
    private String getFilter(){
        String str=expressionText.getText();
        int cursorPosition=expressionText.getCaretPosition();
        StringBuffer filterString=new StringBuffer();
        char c;
        for(int i=cursorPosition;i>0;i--){
            c=str.charAt(i-1);

            if(c==' '||c=='|'||c=='&'||c=='='||c=='('){
                break;
            }else{
                filterString.insert(0,c);
            }
        }
        return filterString.toString();
    }

}
