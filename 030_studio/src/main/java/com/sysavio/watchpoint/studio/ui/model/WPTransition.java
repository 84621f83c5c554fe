/*
 * Adds lookups by ref name to a transition's action list and keeps duplicate Actions, matched by
 * ref name, out of it. hasAction and getAction scan with the same rule, and removeAction relies on
 * getAction, so only the first matching Action is removed.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.util.SemanticElementCloneUtil;

import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Transition;

public class WPTransition extends Transition {
	@Override
	public void addActionElement(final ActionElement actionElement) {
		// Non-Action elements always pass through, and so does an Action whose ref name is null,
		// because hasAction skips null ref names.
		if (actionElement instanceof Action && hasAction(((Action) actionElement).getRefName())) return;
		super.addActionElement(actionElement);
	}

	public void removeAction(final String refName) {
		final ActionElement actionElement = getAction(refName);

		if (actionElement != null) {
			super.removeActionElement(actionElement);
		}
	}

	public boolean hasAction(final String refName) {
		for (final ActionElement action : getActionElements()) {
			if (action instanceof Action) {
				final String currentRefName = ((Action) action).getRefName();

				if (currentRefName != null && currentRefName.equals(refName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first Action whose ref name equals refName, or null when none match or refName
	 * is null.
	 */
	public ActionElement getAction(final String refName) {
		for (final ActionElement action : getActionElements()) {
			if (action instanceof Action) {
				final String currentRefName = ((Action) action).getRefName();

				if (currentRefName != null && currentRefName.equals(refName)) {
					return action;
				}
			}
		}
		return null;
	}


	/**
	 * This method creates a clone of this WPTransition.
	 * 
	 * @return WPTransition WPTransition instance.
	 */
	public WPTransition cloneTransition() {
		return SemanticElementCloneUtil.cloneWPTransition(this);
	}
}
