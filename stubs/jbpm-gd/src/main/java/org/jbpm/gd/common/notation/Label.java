/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import org.eclipse.draw2d.geometry.Point;

/** the label of an edge: its offset from the edge's middle */
public class Label extends AbstractNotationElement {

	private Point offset = new Point(5, -10);
	private String text;

	public Point getOffset() {
		return offset;
	}

	public void setOffset(Point offset) {
		Point old = this.offset;
		this.offset = offset;
		firePropertyChange("offset", old, offset);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text;
		firePropertyChange("text", old, text);
	}
}

