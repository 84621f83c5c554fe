/* Stand-in for the workflow engine API's process summary (outside product). */
package com.sysavio.workflow.api.model.process;

import java.util.Date;

/**
 * Summary of one workflow process; in this stub, no constructor or setter fills its fields.
 */
public class Process {

    private String id;
    private String template;
    private String current;
    private String status;
    private String titleId;
    private String providerId;
    private Date startDate;
    private Date endDate;
    private Date errorDate;
    private String errorMessage;

    public String getId() {
        return id;
    }

    public String getTemplate() {
        return template;
    }

    public String getCurrent() {
        return current;
    }

    public String getStatus() {
        return status;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getProviderId() {
        return providerId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getErrorDate() {
        return errorDate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
