/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;


/** visits semantic elements (see AbstractSemanticElement#accept) */
public interface SemanticElementVisitor {
	void visit(SemanticElement semanticElement);
}

