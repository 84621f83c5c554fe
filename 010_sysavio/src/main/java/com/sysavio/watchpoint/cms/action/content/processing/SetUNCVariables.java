/*
 * Passes the movieFilePath process variable to PathConverter's convertUnixToUNC and stores the
 * result as movieFilePathUNC.
 */
package com.sysavio.watchpoint.cms.action.content.processing;

import com.sysavio.watchpoint.cms.util.PathConverter;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetUNCVariables implements ActionHandler {

	private static final long serialVersionUID = 3374251306585875729L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.graph.def.ActionHandler#execute(org.jbpm.graph.exe.ExecutionContext
	 * )
	 */
	@Override
	public void execute(ExecutionContext context) throws Exception {

		// Convert all paths to UNC format.

		String movieFilePath = getStringValue(context, "movieFilePath");
		// When movieFilePath is unset, null is passed on to convertUnixToUNC.
		String movieFilePathUNC = PathConverter.getInstance().convertUnixToUNC(movieFilePath);
		context.setVariable("movieFilePathUNC", movieFilePathUNC);
	}

	private String getStringValue(ExecutionContext context, String variable) {
		Object value = context.getVariable(variable);
		if (value == null) {
			return null;
		}
		return value.toString();
	}

}
