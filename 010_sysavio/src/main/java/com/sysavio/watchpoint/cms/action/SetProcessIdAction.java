/*
 * Stores the process instance id in the processId variable as an int. The cast keeps only the low
 * 32 bits of the long id, so ids above Integer.MAX_VALUE change, e.g. 2147483648 becomes
 * -2147483648.
 */
package com.sysavio.watchpoint.cms.action;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetProcessIdAction implements ActionHandler {
    private static final long serialVersionUID = 1L;
    public static final String PROCESS_ID = "processId";
    private final static Logger logger = Logger.getLogger(SetProcessIdAction.class);

  @Override
public void execute(ExecutionContext context) throws Exception {
        int id = (int) context.getProcessInstance().getId();
        context.setVariable(PROCESS_ID, id);
        logger.debug("Set processId to: "+id);
    }
  
}
