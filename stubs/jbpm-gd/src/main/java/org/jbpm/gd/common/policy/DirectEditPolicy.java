/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.gef.requests.DirectEditRequest;

/** renames an element in place; the subclass gives the command */
public abstract class DirectEditPolicy extends org.eclipse.gef.editpolicies.DirectEditPolicy {

	protected void showCurrentEditValue(DirectEditRequest request) {
	}
}

