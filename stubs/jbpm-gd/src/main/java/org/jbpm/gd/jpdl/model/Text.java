/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Text extends AbstractSemanticElement {

	private String text;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		String old = this.text;
		this.text = text;
		firePropertyChange("text", old, text);
	}
}

