/*
 * After the base initialization, sets the handler's exception class from the DOM attribute
 * "exception-class". It then registers this adapter as a property change listener on the handler,
 * so later model changes reach the adapter.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.ExceptionHandler;
import org.jbpm.gd.jpdl.xml.ExceptionHandlerDomAdapter;

public class WPExceptionHandlerDomAdapter extends ExceptionHandlerDomAdapter
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.gd.jpdl.xml.ExceptionHandlerDomAdapter#initialize(org.jbpm.gd.common.model.SemanticElement)
	 */
	@Override
	public void initialize(SemanticElement jpdlElement)
	{
		super.initialize(jpdlElement);
		ExceptionHandler exceptionHandler = (ExceptionHandler) jpdlElement;
		if (exceptionHandler == null)
		{
			exceptionHandler = new ExceptionHandler();
			exceptionHandler.setExceptionClass("java.lang.Exception");
		}
		exceptionHandler.setExceptionClass(getAttribute("exception-class"));
		exceptionHandler.addPropertyChangeListener(this);
	}
}
