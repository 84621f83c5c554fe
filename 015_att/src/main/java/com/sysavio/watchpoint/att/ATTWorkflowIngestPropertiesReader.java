/*
 * Reads the Aspera download timeout text from the att-workflow-ingest resource bundle and stores
 * it as an Integer in a jBPM process variable of the same name.
 */
package com.sysavio.watchpoint.att;

import java.util.ResourceBundle;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class ATTWorkflowIngestPropertiesReader implements ActionHandler {
	private static final long serialVersionUID = 6006722126107720425L;
	
	private static final String 
		PROP_ASPERA_DOWNLOAD_TIMEOUT = "AsperaDownloadTimeout";
	
	private static final ResourceBundle 
		BUNDLE = ResourceBundle.getBundle("att-workflow-ingest");
	
	private static final String VAR_ASPERA_DOWNLOAD_TIMEOUT = "AsperaDownloadTimeout";

	@Override
	public void execute(ExecutionContext context) throws Exception {
		
		String timeoutStr = BUNDLE.getString(PROP_ASPERA_DOWNLOAD_TIMEOUT);
		// A missing key or text that is not a plain integer, such as "30s", throws an exception
		// out of execute, and no variable is set.
		Integer timeout = Integer.valueOf(timeoutStr);
		context.setVariable(VAR_ASPERA_DOWNLOAD_TIMEOUT, timeout);
		
	}

}
