/*
 * Wraps a JDT Java completion proposal and forwards all of its public methods to it. The exception
 * is apply(IDocument, char, int), which performs the edit itself using the inherited replace. It
 * reads the replacement offset, length and string through the forwarding getters, so they come
 * from the wrapped proposal. It then writes a recomputed replacement offset back to that proposal.
 * The inner tracker registers a document position before the replace and reads its shifted offset
 * afterwards.
 */
package com.sysavio.watchpoint.studio.eclipse.custom;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.text.java.AbstractJavaCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.ProposalInfo;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

class ProposalDecorator extends AbstractJavaCompletionProposal {
    
    /**
     * Tracks a document offset across a replacement.
     */
    class ReferenceTracker {
        private final IPositionUpdater fPositionUpdater;
        /**
         * Name of the position category registered on the document only between preReplace and
         * postReplace.
         */
        private static final String CATEGORY = "reference_position";
        private final Position fPosition;

        /**
         * The position starts at offset 0 and is moved to the real offset in preReplace. The
         * DefaultPositionUpdater shifts it as the document is edited.
         */
        public ReferenceTracker() {
            fPositionUpdater = new DefaultPositionUpdater(CATEGORY);
            fPosition = new Position(0);
        }

        /**
         * Must be paired with postReplace on the same document, or the category, updater and
         * position stay registered. A BadPositionCategoryException is logged rather than thrown.
         */
        public void preReplace(IDocument document, int offset)
                throws BadLocationException {
            fPosition.setOffset(offset);

            try {
                document.addPositionCategory(CATEGORY);
                document.addPositionUpdater(fPositionUpdater);
                document.addPosition(CATEGORY, fPosition);
            } catch (BadPositionCategoryException e) {
                JavaPlugin.log(e);
            }
        }

        /**
         * Removes the position, updater and category in the reverse order from preReplace. It
         * returns the offset after any shifts the replace caused, even if removal logged an
         * exception.
         */
        public int postReplace(IDocument document) {
            try {
                document.removePosition(CATEGORY, fPosition);
                document.removePositionUpdater(fPositionUpdater);
                document.removePositionCategory(CATEGORY);
            } catch (BadPositionCategoryException e) {
                JavaPlugin.log(e);
            }

            return fPosition.getOffset();
        }
    }


    /**
     * Every forwarding method below calls this object, so a null component makes those calls throw
     * NullPointerException.
     */
    private AbstractJavaCompletionProposal component;

    public ProposalDecorator(AbstractJavaCompletionProposal component) {
        super();
        this.component = component;
    }

    public char[] getTriggerCharacters() {
        return component.getTriggerCharacters();
    }

    public void setTriggerCharacters(char[] triggerCharacters) {
        component.setTriggerCharacters(triggerCharacters);
    }

    public void setProposalInfo(ProposalInfo proposalInfo) {
        component.setProposalInfo(proposalInfo);
    }

    public void setCursorPosition(int cursorPosition) {
        component.setCursorPosition(cursorPosition);
    }

    /**
     * The replacement offset, length and string come from the wrapped proposal via the overridden
     * getters. Any BadLocationException from preReplace or replace is swallowed, leaving the
     * replacement offset unchanged.
     */
    public void apply(IDocument document, char trigger, int offset) {
        try {
            String replacement = getReplacementString();
            // Tracks the end of the replaced range, e.g. offset 10 plus length 3 gives 13, so any
            // shift from the replace is caught.
            int referenceOffset = getReplacementOffset()
                    + getReplacementLength();
            ReferenceTracker referenceTracker = new ReferenceTracker();
            referenceTracker.preReplace(document, referenceOffset);
            replace(document, getReplacementOffset(), getReplacementLength(),
                    replacement);
            referenceOffset = referenceTracker.postReplace(document);
            
            // Moves the start back by the replacement length from the tracked end; if replacing
            // 3 characters with "foo()" moved the end from 13 to 15, the new offset is 10.
            setReplacementOffset(referenceOffset - (replacement == null ? 0 : replacement.length()));

        } catch (BadLocationException x) {
        }
    }

    /**
     * The viewer variant goes straight to the wrapped proposal, so the position tracking above
     * applies only to the document variant.
     */
    public void apply(ITextViewer viewer, char trigger, int stateMask,
            int offset) {
        component.apply(viewer, trigger, stateMask, offset);
    }

    public Point getSelection(IDocument document) {
        return component.getSelection(document);
    }

    public IContextInformation getContextInformation() {
        return component.getContextInformation();
    }

    public void setContextInformation(IContextInformation contextInformation) {
        component.setContextInformation(contextInformation);
    }

    public String getDisplayString() {
        return component.getDisplayString();
    }

    public String getAdditionalProposalInfo() {
        return component.getAdditionalProposalInfo();
    }

    public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
        return component.getAdditionalProposalInfo(monitor);
    }

    public int getContextInformationPosition() {
        return component.getContextInformationPosition();
    }

    /**
     * apply depends on this getter and the other replacement getters returning the wrapped
     * proposal's values.
     */
    public int getReplacementOffset() {
        return component.getReplacementOffset();
    }

    /**
     * Called by apply with the recomputed start, so the wrapped proposal's offset changes after
     * each document apply.
     */
    public void setReplacementOffset(int replacementOffset) {
        component.setReplacementOffset(replacementOffset);
    }

    public int getPrefixCompletionStart(IDocument document,
            int completionOffset) {
        return component.getPrefixCompletionStart(document, completionOffset);
    }

    public int getReplacementLength() {
        return component.getReplacementLength();
    }

    public void setReplacementLength(int replacementLength) {
        component.setReplacementLength(replacementLength);
    }

    public String getReplacementString() {
        return component.getReplacementString();
    }

    public void setReplacementString(String replacementString) {
        component.setReplacementString(replacementString);
    }

    public CharSequence getPrefixCompletionText(IDocument document,
            int completionOffset) {
        return component.getPrefixCompletionText(document, completionOffset);
    }

    public Image getImage() {
        return component.getImage();
    }

    public void setImage(Image image) {
        component.setImage(image);
    }

    public boolean isValidFor(IDocument document, int offset) {
        return component.isValidFor(document, offset);
    }

    public boolean validate(IDocument document, int offset,
            DocumentEvent event) {
        return component.validate(document, offset, event);
    }

    public int getRelevance() {
        return component.getRelevance();
    }

    public void setRelevance(int relevance) {
        component.setRelevance(relevance);
    }

    public void selected(ITextViewer viewer, boolean smartToggle) {
        component.selected(viewer, smartToggle);
    }

    public void unselected(ITextViewer viewer) {
        component.unselected(viewer);
    }

    public IInformationControlCreator getInformationControlCreator() {
        return component.getInformationControlCreator();
    }

    public String getSortString() {
        return component.getSortString();
    }

    public StyledString getStyledDisplayString() {
        return component.getStyledDisplayString();
    }

    public void setStyledDisplayString(StyledString text) {
        component.setStyledDisplayString(text);
    }

    /**
     * Forwarding makes the decorator print exactly like the proposal it wraps.
     */
    public String toString() {
        return component.toString();
    }

    public IJavaElement getJavaElement() {
        return component.getJavaElement();
    }

}
