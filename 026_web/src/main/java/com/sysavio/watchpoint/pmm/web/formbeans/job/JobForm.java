/*
 * Struts validator form that holds one job for display or editing: its identity, context and
 * entity, schedule settings, template or ruleset choice, and parameter values. Apart from a few
 * members it is plain accessors. The constructor fills the priority choices from the
 * ProcessPriority enum. addRuleParam creates the rule-parameter map on first use. setAnchor stores
 * its value URL-encoded. selectedPriority defaults to NORMAL and includeScheduleOnlyJobs defaults
 * to true. JobListManagementAction.prepareJobForm fills one instance per listed job.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.job;

import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.workflow.core.ProcessPriority;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts.validator.ValidatorForm;

public class JobForm extends ValidatorForm{
	
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private long entityId;
	private String entityName;
	private String entityType;
	private long contextId;
	/**
	 * Holds "YES" or "NO" as set by prepareJobForm; it is a String, not a boolean.
	 */
	private String isAssociatedWithTitles;
	private List<RuleType> scheduleRules;
	private List<String> templateNames;
	private String selectedTemplate;
	private List<ProcessPriority> priorityList;
	/**
	 * Defaults to NORMAL so a form that is never filled still carries a priority; prepareJobForm
	 * overwrites it only for template-based jobs.
	 */
	private String selectedPriority = ProcessPriority.NORMAL.toString();
	private List<JobParameterForm> params;
	
	/**
	 * Options groups of rules and parameters.
	 */
	private List<OptionsGroupForm> ruleOptions;
	private List<OptionsGroupForm> parameterOptions;
	
	/**
	 * The selected rule type.
	 */
	private String selectedRuleType;
	
	/** 
	 * Map of rule parameters.
	 */
	private Map<String, List<RuleParameterForm>> ruleParameters;
	
	/**
	 * Array of parameter values.
	 */
	private String[] ruleParamsValues;
	
	//Hold the specified values of the parameter fields.
	private String[] values;
	
	private String jobParamNames;
	
	private String jobStartDate;
	private String jobEndDate;	
	
	private long ruleId;
	private String ruleTypeParameterCount;
	
	public String getRuleTypeParameterCount() {
		return ruleTypeParameterCount;
	}

	public void setRuleTypeParameterCount(String ruleTypeParameterCount) {
		this.ruleTypeParameterCount = ruleTypeParameterCount;
	}

	private String scheduleRule;
	private String spec;
	/**
	 * True only when the job runs a template. It is false both for ruleset jobs and for jobs with
	 * neither.
	 */
	private boolean runTemplate;
	/**
	 * Kept as the String value of the job's ruleset parameter, not parsed to a number.
	 */
	private String selectedRuleSetId;
	private List<ShallowRuleSetForm> ruleSets;
	
	private String jobParameters;
	private String jobRuleParameters;
	private String anchor;
	
	private boolean scheduleOnly;
	/**
	 * Defaults to true. getJobs reads only JobListForm's flag of the same name, not this one.
	 */
	private boolean includeScheduleOnlyJobs = true;
	
	public boolean isScheduleOnly() {
		return scheduleOnly;
	}

	public void setScheduleOnly(boolean scheduleOnly) {
		this.scheduleOnly = scheduleOnly;
	}

	public String getAnchor() {
		return anchor;
	}

	/**
	 * Stored and returned in encoded form; for example "my anchor" becomes "my+anchor". UTF-8 is a
	 * charset every Java platform must support, so the catch does not run in practice, and if it
	 * did the old value would be kept.
	 */
	public void setAnchor(String anchor) {
		try{
			this.anchor = URLEncoder.encode(anchor,"UTF-8");	
		}catch (UnsupportedEncodingException e) {
		}
		
	}

	/**
	 * Arrays.asList gives a fixed-size list over the enum's values. There is no setter, so these
	 * choices are always every ProcessPriority value in declaration order.
	 */
	public JobForm(){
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
	
	public long getEntityId() {
		return entityId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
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
	 * @return the priorityList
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
		
	/**
	 * @return the params
	 */
	public List<JobParameterForm> getParams() {
		return params;
	}

	/**
	 * @param params the params to set
	 */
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

	/**
	 * @return the selectedRuleType
	 */
	public String getSelectedRuleType() {
		return selectedRuleType;
	}

	/**
	 * @param selectedRuleType the selectedRuleType to set
	 */
	public void setSelectedRuleType(String selectedRuleType) {
		this.selectedRuleType = selectedRuleType;
	}

	/**
	 * @return the ruleParameters
	 */
	public Map<String, List<RuleParameterForm>> getRuleParameters() {
		return ruleParameters;
	}

	/**
	 * @param ruleParameters the ruleParameters to set
	 */
	public void setRuleParameters(Map<String, List<RuleParameterForm>> ruleParameters) {
		this.ruleParameters = ruleParameters;
	}
	
	/**
	 * Creates the map on first use, including after setRuleParameters(null). Adding a rule type
	 * name that is already present replaces its earlier list.
	 */
	public void addRuleParam(String ruleTypeName, List<RuleParameterForm> paramList) {
		if (ruleParameters == null) {
			ruleParameters = new HashMap<String, List<RuleParameterForm>>();
		}
		ruleParameters.put(ruleTypeName, paramList);
	}
	
	public void setValue(String[] values){
		this.values = values;
	}
	
	public String[] getValue(){
		return values;
	}

	public String[] getRuleParamValue(){
		return ruleParamsValues;
	}
	
	/**
	 * Exposes the property "ruleParamValue" while storing into ruleParamsValues, so request
	 * binding uses the singular name.
	 */
	public void setRuleParamValue(String[] ruleParamValue){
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
	 * Uses the get prefix rather than is for a boolean; JavaBeans accepts both, so the property
	 * name is still runTemplate.
	 */
	public boolean getRunTemplate() {
		return runTemplate;
	}
	
	public void setRunTemplate(boolean runTemplate){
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

	public boolean isIncludeScheduleOnlyJobs() {
		return includeScheduleOnlyJobs;
	}

	public void setIncludeScheduleOnlyJobs(boolean includeScheduleOnlyJobs) {
		this.includeScheduleOnlyJobs = includeScheduleOnlyJobs;
	}
	
}
