/* Stand-in for the workflow engine's token summary (outside product): where a process stands. */
package com.sysavio.workflow.core;

import java.io.Serializable;
import java.util.Date;

public class WFToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nodeName;
    private Date startTime;
    private Date endTime;
    private Date errorTime;
    private String errorComment;
    private int operationalStatus;

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setErrorTime(Date errorTime) {
        this.errorTime = errorTime;
    }

    public void setErrorComment(String errorComment) {
        this.errorComment = errorComment;
    }

    public void setOperationalStatus(int operationalStatus) {
        this.operationalStatus = operationalStatus;
    }
}
