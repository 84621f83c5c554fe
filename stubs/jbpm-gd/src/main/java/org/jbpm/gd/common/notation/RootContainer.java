/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import org.eclipse.draw2d.geometry.Dimension;

/** the diagram: the top node container, with its size */
public class RootContainer extends AbstractNodeContainer {

	private Dimension dimension = new Dimension(0, 0);

	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}
}

