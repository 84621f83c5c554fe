/* Stand-in for a work-order job of the platform's scheduler (outside product, not served): its name, the
 * template it starts, whether it is active and its timer rule. */
package com.ericsson.cms.scheduler.entities;

public class WOJob extends Job {

    private Long id;
    private String jobId;
    private String name;
    private String templateName;
    private boolean active;
    private ScheduleRule rule;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ScheduleRule getRule() {
        return rule;
    }

    public void setRule(ScheduleRule rule) {
        this.rule = rule;
    }
}
