/*
 * Copies the value of titleIdsList into the process variable loopTitleIdsList, or null if it is
 * unset. titleIdsList itself stays unchanged under its own key.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class PrepareLoopVaraibles implements ActionHandler{
	
	private static final long serialVersionUID = -7155190888461397196L;
	private static final String TITLE_IDS_LIST = "titleIdsList"; 
	private static final String LOOP_TITLE_IDS_LIST = "loopTitleIdsList"; 

	@Override
	public void execute(ExecutionContext ec) throws Exception {
		//Just copy value of list of exported titles.
		
		ec.setVariable(LOOP_TITLE_IDS_LIST,ec.getVariable(TITLE_IDS_LIST));
	}

}
