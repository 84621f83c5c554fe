/*
 * Holds the input and display data for a job edit screen as a Struts ValidatorForm, so request
 * parameters are bound by JavaBean property name through the setters and the page reads the same
 * properties through the getters. Besides plain job fields, it carries option lists for the page
 * to render (templates, priorities, schedule rule types, rule sets, parameter option groups) and
 * the values the user picked from them. Rule parameter definitions are grouped per rule type name
 * in a map that addRuleParam builds up, while the submitted parameter values arrive as flat string
 * arrays.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.job;

import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.workflow.core.ProcessPriority;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts.validator.ValidatorForm;

public class JobForm extends ValidatorForm {

	private static final long serialVersionUID = 1L;
	
	private long id;
	private String name;
	private String entityName;
	private String entityType;
	private long contextId;
	private String isAssociatedWithTitles;
	private List<RuleType> scheduleRules;
	private List<String> templateNames;
	private String selectedTemplate;
    private List<ProcessPriority> priorityList;
    /**
     * Kept as the enum constant's string form rather than the enum itself, so until
     * setSelectedPriority is called the form reports NORMAL's string as the chosen priority.
     */
    private String selectedPriority = ProcessPriority.NORMAL.toString(); // Default to "Normal" priority
    private List<JobParameterForm> params;
    private List<OptionsGroupForm> ruleOptions;
    private List<OptionsGroupForm> parameterOptions;
    private String selectedRuleType;
    /**
     * Keyed by rule type name; null until addRuleParam or setRuleParameters is first called, so
     * readers must handle a missing map.
     */
    private Map<String, List<RuleParameterForm>> ruleParameters;
    /**
     * Exposed through the bean property ruleParamValue (getRuleParamValue/setRuleParamValue), not
     * through the field's own name.
     */
    private String[] ruleParamsValues;
    /**
     * Exposed through the bean property value (getValue/setValue), so a request binds to this
     * array only under the name value.
     */
    private String[] values;
    private String jobParamNames;
    private String jobStartDate;
    private String jobEndDate;
    private long ruleId;
    /**
     * Stored as a String, so any numeric use needs parsing by the caller.
     */
    private String ruleTypeParameterCount;
    private String scheduleRule;
    private String spec;
    private boolean runTemplate;
    private String selectedRuleSetId;
    private List<ShallowRuleSetForm> ruleSets;
    private String jobParameters;
    private String jobRuleParameters;
	
	public String getRuleTypeParameterCount() {
        return ruleTypeParameterCount;
    }

    public void setRuleTypeParameterCount(String ruleTypeParameterCount) {
        this.ruleTypeParameterCount = ruleTypeParameterCount;
    }

    /**
     * Fills the priority choices with every ProcessPriority constant in declaration order;
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public JobForm() {
		priorityList = Arrays.asList(ProcessPriority.values());
	}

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

	public long getContextId() {
		return contextId;
	}

	public void setContextId(long contextId) {
		this.contextId = contextId;
	}

	public String getIsAssociatedWithTitles() {
		return isAssociatedWithTitles;
	}

	public void setIsAssociatedWithTitles(String isAssociatedWithTitles) {
		this.isAssociatedWithTitles = isAssociatedWithTitles;
	}

	public List<RuleType> getScheduleRules() {
		return scheduleRules;
	}

	public void setScheduleRules(List<RuleType> scheduleRules) {
		this.scheduleRules = scheduleRules;
	}

	public List<String> getTemplateNames() {
		return templateNames;
	}

	public void setTemplateNames(List<String> templateNames) {
		this.templateNames = templateNames;
	}

	public String getSelectedTemplate() {
		return selectedTemplate;
	}

	public void setSelectedTemplate(String selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	/**
	 * Read-only: there is no setter, so the list built in the constructor is the only one the form
	 * ever exposes.
	 */
	public List<ProcessPriority> getPriorityList() {
		return priorityList;
	}

	public String getSelectedPriority() {
		return selectedPriority;
	}

	public void setSelectedPriority(String selectedPriority) {
		this.selectedPriority = selectedPriority;
	}

	public List<JobParameterForm> getParams() {
		return params;
	}

	public void setParams(List<JobParameterForm> params) {
		this.params = params;
	}

	public List<OptionsGroupForm> getRuleOptions() {
		return ruleOptions;
	}

	public void setRuleOptions(List<OptionsGroupForm> ruleOptions) {
		this.ruleOptions = ruleOptions;
	}

	public List<OptionsGroupForm> getParameterOptions() {
		return parameterOptions;
	}

	public void setParameterOptions(List<OptionsGroupForm> parameterOptions) {
		this.parameterOptions = parameterOptions;
	}

	public String getSelectedRuleType() {
		return selectedRuleType;
	}

	public void setSelectedRuleType(String selectedRuleType) {
		this.selectedRuleType = selectedRuleType;
	}

	public Map<String, List<RuleParameterForm>> getRuleParameters() {
		return ruleParameters;
	}

	public void setRuleParameters(Map<String, List<RuleParameterForm>> ruleParameters) {
		this.ruleParameters = ruleParameters;
	}
	
	/**
	 * Creates the map lazily on first use, then stores the list under the rule type name; a second
	 * call with the same name replaces the earlier list, e.g. adding two lists under one name
	 * keeps only the second.
	 */
	public void addRuleParam(String ruleTypeName, List<RuleParameterForm> paramList) {
		if(ruleParameters == null) {
			ruleParameters = new HashMap<String, List<RuleParameterForm>>();
		}
		
		ruleParameters.put(ruleTypeName, paramList);
	}
	
	/**
	 * The setter name makes the bean property value, not values.
	 */
	public void setValue(String[] values) {
		this.values = values;
	}
	
	public String[] getValue() {
		return values;
	}

	/**
	 * Returns the array as stored, or null if nothing was set.
	 */
	public String[] getRuleParamValue() {
		return ruleParamsValues;
	}

	public void setRuleParamValue(String[] ruleParamValue) {
		this.ruleParamsValues = ruleParamValue;
	}

	public String getJobParamNames() {
		return jobParamNames;
	}

	public void setJobParamNames(String jobParamNames) {
		this.jobParamNames = jobParamNames;
	}

	public String getJobStartDate() {
		return jobStartDate;
	}

	public void setJobStartDate(String jobStartDate) {
		this.jobStartDate = jobStartDate;
	}

	public String getJobEndDate() {
		return jobEndDate;
	}

	public void setJobEndDate(String jobEndDate) {
		this.jobEndDate = jobEndDate;
	}

	public long getRuleId() {
		return ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}
	
	public void setScheduleRule(String scheduleRule) {
		this.scheduleRule = scheduleRule;
	}

	public String getScheduleRule() {
		return scheduleRule;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * Uses the get prefix for a boolean, which JavaBeans introspection accepts as the read method
	 * of property runTemplate.
	 */
	public boolean getRunTemplate() {
		return runTemplate;
	}

	public void setRunTemplate(boolean runTemplate) {
		this.runTemplate = runTemplate;
	}

	public String getSelectedRuleSetId() {
		return selectedRuleSetId;
	}

	public void setSelectedRuleSetId(String selectedRuleSetId) {
		this.selectedRuleSetId = selectedRuleSetId;
	}

	public List<ShallowRuleSetForm> getRuleSets() {
		return ruleSets;
	}

	public void setRuleSets(List<ShallowRuleSetForm> ruleSets) {
		this.ruleSets = ruleSets;
	}

	public String getJobParameters() {
		return jobParameters;
	}

	public void setJobParameters(String jobParameters) {
		this.jobParameters = jobParameters;
	}

	public String getJobRuleParameters() {
		return jobRuleParameters;
	}

	public void setJobRuleParameters(String jobRuleParameters) {
		this.jobRuleParameters = jobRuleParameters;
	}	
}
