package com.sysavio.watchpoint.studio.ui.model;

/**
 * Semantic element which makes itself available for double-dispatch by a subclass of
 * {@link SemanticElementVisitor}.
 * 
 */
public interface VisitableSemanticElement {
	
	/**
	 * Implementations are expected to hand themselves to the visitor.
	 */
	public void accept(SemanticElementVisitor visitor);

}
