/*
 * Supplies content-assist proposals for a Java snippet text field by running JDT code completion
 * in an evaluation context of the set project, with java.io and java.util imported. When context
 * variables are set, fixed declarations plus those variables are prepended and the caret is
 * shifted to match. Each sorted proposal is applied to a fresh copy of that text, and the prefix
 * is stripped again. The whole resulting text becomes the proposal's content, with the cursor
 * placed between parentheses when the text ends in a call. setProject must be called before
 * getProposals.
 */
package com.sysavio.watchpoint.studio.eclipse.custom;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.internal.core.util.SimpleDocument;
import org.eclipse.jdt.internal.ui.text.java.AbstractJavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.CompletionProposalCollector;
import org.eclipse.jdt.ui.text.java.CompletionProposalComparator;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

@SuppressWarnings("restriction")
public class SnippetCompletionProcessor implements IContentProposalProvider {
    
    /**
     * Declares two variables initialized to null so completion can resolve them. It is prepended
     * only when contextVars is non-null.
     */
    public static final String DEFAULT_VARS = "org.jbpm.graph.exe.Token token = null; org.jbpm.graph.exe.ProcessInstance processInstance = null;";
    protected IProject project;
    protected CompletionProposalComparator fComparator = new CompletionProposalComparator();
    protected String contextVars;

    
    /**
	 * Orders the given proposals in place and returns them as an array of
	 * completion proposals.
	 * 
	 * @param proposals
	 *            the proposals to order
	 * @return an array of ordered proposals
	 */
	private ICompletionProposal[] order(IJavaCompletionProposal[] proposals) {
		// Sorts the caller's array in place. The cast below succeeds because
		// IJavaCompletionProposal extends ICompletionProposal and Java arrays are covariant.
		Arrays.sort(proposals, fComparator);
		return (ICompletionProposal[]) proposals;
	}
    
    public static final String[] DEFAULT_IMPORTS = {
        "java.io.*",
        "java.util.*"
    };
  
    
    @SuppressWarnings("restriction")
	@Override
    public IContentProposal[] getProposals(String originalContents, int originalPosition) {
    	try {
    		IJavaProject javaProject = JavaCore.create(project);
    		CompletionProposalCollector fCollector = new CompletionProposalCollector(javaProject);
    		IEvaluationContext context = javaProject.newEvaluationContext();
    		context.setImports(DEFAULT_IMPORTS);
    		String modifiedContents = originalContents;
    		int modifiedPosition = originalPosition;
    		
    		
    		// Both text and caret shift by the prefix length. For example, if contextVars is "int
    		// x = 1;" (10 characters) and the caret is at 3, the new caret is
    		// DEFAULT_VARS.length() + 13.
    		if(contextVars != null) {
    		    modifiedContents = DEFAULT_VARS + contextVars + originalContents;
    		    modifiedPosition = DEFAULT_VARS.length()+contextVars.length()+originalPosition;
    		}
    		
    		context.codeComplete(modifiedContents, modifiedPosition, fCollector);
    		
    		IJavaCompletionProposal[] javaCompletionResults = (IJavaCompletionProposal[]) order(fCollector.getJavaCompletionProposals());
    		
    		return toIProposals(javaCompletionResults, modifiedContents, modifiedPosition);
    	}
    	catch(JavaModelException x) {
    		// JavaModelException is rethrown unchecked because the IContentProposalProvider
    		// signature declares no checked exceptions.
    		throw new RuntimeException(x);
    	}
    }
    
    private IContentProposal[] toIProposals(IJavaCompletionProposal[] javaCompletionResults, String modifiedContents, int modifiedPosition) {
    	IContentProposal[] contentAssistResults = new IContentProposal[javaCompletionResults.length];
    	
    	 ProposalDecorator proposalDecorator = null;
    	
    	for (int i=0; i < javaCompletionResults.length; i++) {
    		proposalDecorator = new ProposalDecorator((AbstractJavaCompletionProposal)javaCompletionResults[i]);
    		
    		// A new document per proposal ensures each one is applied to the unmodified text, not
    		// to the result of the previous one.
    		SimpleDocument sd = new SimpleDocument(modifiedContents);
    		proposalDecorator.apply(sd, '\0', modifiedPosition);
    		
    		// Strip the prefix that was only added when context variables are set
    		final String replacement = contextVars == null ? sd.get()
    				: sd.get().substring(DEFAULT_VARS.length()+contextVars.length());
    		
    		// For "list.add()", the last ")" is at index 9, the final character, so the cursor
    		// goes to 9, just after "(". For "list.size" the cursor goes to the end. If the text
    		// ends in ")" with no "(", the cursor stays before that ")".
    		int cursorPosition = replacement.lastIndexOf(")");
    		if (cursorPosition == replacement.length() -1)
    		{
    			int tempCursorPosition = replacement.lastIndexOf("(");
    			if (tempCursorPosition >= 0)
    			{
    				cursorPosition = tempCursorPosition + 1; //Add 1 to put it after the "("
    			}
    		}
    		else
    	    {
    	    cursorPosition = replacement.length();
    		}
    		
    		// The content is the full snippet text after applying the proposal, not just the
    		// inserted fragment; the description is left null.
    		contentAssistResults[i] = new ContentProposal(replacement,
    				proposalDecorator.getDisplayString(),
    				null,
    				cursorPosition);
    	}
    	
    	return contentAssistResults;
    }

    public SnippetCompletionProcessor() {
        super();

    }

    /**
     * Sets the project.
     */
    public void setProject(IProject project) {
        this.project = project;
    }

    
    /**
     * Passing null turns off the declaration prefix, so getProposals completes the raw contents at
     * the original position.
     */
    public void setContextVars(String contextVars) {
        this.contextVars = contextVars;
        
    }
}
