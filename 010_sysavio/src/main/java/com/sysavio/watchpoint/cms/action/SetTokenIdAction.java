/*
 * Stores the root token's id in the tokenId variable as an int, keeping the low 32 bits of the
 * long id. GetUser and SetUser build their keys from the current token instead.
 */
package com.sysavio.watchpoint.cms.action;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetTokenIdAction
implements ActionHandler {
    private static final long serialVersionUID = 1L;
    private static final String TOKEN_ID = "tokenId";
    private final static Logger logger = Logger.getLogger(SetTokenIdAction.class);

    public void execute(ExecutionContext context)
    throws Exception {
        int id = (int)context.getProcessInstance().getRootToken().getId();
        context.setVariable("tokenId", id);
        logger.debug("Set tokenId to: "+id);
    }
}
