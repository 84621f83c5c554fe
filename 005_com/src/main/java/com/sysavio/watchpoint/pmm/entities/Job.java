package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.workflow.core.ProcessPriority;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scheduled job of a container's context: the rule that says when it runs, and either a workflow
 * template (with its priority and parameters) or a rule set (parameter RULESET_ID) that it runs.
 * A schedule-only job is a plain timer.
 */
public class Job implements Serializable {

    private static final long serialVersionUID = 7969914417123519375L;

    private long id;
    private String name;
    private Context context;
    private Rule rule;
    private List<JobParameter> jobParams = new ArrayList<JobParameter>();
    private ProcessPriority priority;
    private String templateName;
    private boolean scheduleOnly;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public List<JobParameter> getJobParams() {
        return jobParams;
    }

    public void setJobParams(List<JobParameter> jobParams) {
        this.jobParams = jobParams;
    }

    /**
     * The parameter of this name, or null.
     */
    public JobParameter getJobParameter(String name) {
        for (JobParameter parameter : jobParams) {
            if (name.equals(parameter.getName())) {
                return parameter;
            }
        }
        return null;
    }

    public void addJobParameter(JobParameter parameter) {
        jobParams.add(parameter);
    }

    public ProcessPriority getPriority() {
        return priority;
    }

    public void setPriority(ProcessPriority priority) {
        this.priority = priority;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isScheduleOnly() {
        return scheduleOnly;
    }

    public void setScheduleOnly(boolean scheduleOnly) {
        this.scheduleOnly = scheduleOnly;
    }

    /**
     * Whether the job works on the titles of its container: its rule type says so.
     */
    public boolean isTitleAssociated() {
        return rule != null && rule.getType() != null && Boolean.TRUE.equals(rule.getType().getTitlesAssociated());
    }
}
