/*
 * Supplies the text of the value column for variables in the debug views. It asks the debug model
 * presentation registered in the context under the given model identifier, then escapes special
 * characters in that text.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.model.elements.VariableLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugModelPresentation;

public class JpdlVariableLabelProvider extends VariableLabelProvider {

	@Override
	protected String getValueText(IVariable variable, IValue value, IPresentationContext context) throws CoreException {
		IDebugModelPresentation presentation = getModelPresentation(context, "com.sysavio.watchpoint.studio.debugger.jpdl");
		if (presentation != null) {
			return escapeSpecialChars(presentation.getText(value));	
		}
		// With no presentation for that model in the context, the value text is null.
		return null;
	}
}
