package com.sysavio.watchpoint.pmm.web.formbeans.job;

import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.workflow.core.ProcessPriority;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts.validator.ValidatorForm;

/**
 * Struts form bean for creating or editing a job. It carries both the option lists shown on the
 * page and the values the user submits.
 */
public class JobForm extends ValidatorForm {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

	private String entityName;	
	private String entityType;

	private long contextId;

	/**
	 * Held as a String because it is bound straight from a request parameter.
	 */
	private String isAssociatedWithTitles;
	// List of rules applied for the job
	private List<RuleType> scheduleRules;

	private List<String> templateNames;
	private String selectedTemplate;

	//List of all values of the ProcessPriority enumeration
	private List<ProcessPriority> priorityList;
	/**
	 * Defaults to NORMAL, so a form that never sets a priority still submits one.
	 */
	private String selectedPriority = ProcessPriority.NORMAL.toString();

	//List of all defined parameter groups
	private List<JobParameterForm> params;
	//List of all defined rule groups
	private List<OptionsGroupForm> ruleOptions;
	//List of all defined parameter value options groups
	private List<OptionsGroupForm> parameterOptions;
	//Selected rule type
	private String selectedRuleType;
	//Rule parameters keyed by rule type name
	private Map<String, List<RuleParameterForm>> ruleParameters;
	// Rule parameter values
	private String[] ruleParamsValues;
	// array containing parameter values
	private String[] values;
	// containing all parameter names for each job
	private String jobParamNames;
	// String of start date
	private String jobStartDate;

	// String of end date
	private String jobEndDate;
	
	private long ruleId;

	/**
	 * Kept as text as received from the request; callers must parse it themselves.
	 */
	private String ruleTypeParameterCount;

	public String getRuleTypeParameterCount() {
		return ruleTypeParameterCount;
	}
	
	private String scheduleRule;

	public void setRuleTypeParameterCount(String ruleTypeParameterCount) {
		this.ruleTypeParameterCount = ruleTypeParameterCount;
	}

	/**
	 * The priority list is fixed at construction to every ProcessPriority value in declaration
	 * order and has no setter. Arrays.asList gives a fixed-size list.
	 */
	public JobForm() {
		priorityList=Arrays.asList(ProcessPriority.values());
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
	public void setIsAssociatedWithTitles(String val) {
		isAssociatedWithTitles = val;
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
	
	public 	void setTemplateNames(List<String> templateNames) {
		this.templateNames = templateNames;	
	}

	
	public String getSelectedTemplate() {
		return selectedTemplate;
	}
	
	public void setSelectedTemplate(String selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	public String getEntityName()
	{
		return entityName;
	}

	public void setEntityName(String entityName)
	{
		this.entityName = entityName;
	}

	public String getEntityType()
	{
		return entityType;
	}

	public void setEntityType(String entityType)
	{
		this.entityType = entityType;
	}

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
	
	public void setParameterOptions(List<OptionsGroupForm> paramOptions) {
		this.parameterOptions = paramOptions;
	}

	public String getSelectedRuleType() {
		return selectedRuleType;
	}
	
	public void setSelectedRuleType(String type) {
		selectedRuleType = type;
	}

	public Map<String, List<RuleParameterForm>> getRuleParameters() {
		return ruleParameters;
	}

	public void setRuleParameters(Map<String, List<RuleParameterForm>> ruleParam) {
		this.ruleParameters = ruleParam;
	}
	
	/**
	 * Creates the map on first use. A second call with the same rule type name replaces the
	 * earlier parameter list rather than appending to it.
	 */
	public void addRuleParam(String ruleTypeName,List<RuleParameterForm> param)	
	{
		if(ruleParameters==null)
		{
			ruleParameters=new HashMap<String, List<RuleParameterForm>>();	
		}
		ruleParameters.put(ruleTypeName, param);
	}
	
	/**
	 * The bean property is named "value" rather than "values", so request parameters bind to the
	 * name "value".
	 */
	public void setValue(String[] values)
	{
		this.values=values;
	}
	
	public String[] getValue()
	{
		return values;
	}

	/**
	 * @param ruleParamValue the ruleParamsValues to set
	 */
	public void setRuleParamValue(String[] ruleParamValue) {
		this.ruleParamsValues = ruleParamValue;
	}

	/**
	 * @return the ruleParamsValues
	 */
	public String[] getRuleParamValue() {
		return ruleParamsValues;
	}

	/**
	 * @return the jobParamNames
	 */
	public String getJobParamNames() {
		return jobParamNames;
	}

	/**
	 * @param jobParamNames the jobParamNames to set
	 */
	public void setJobParamNames(String jobParamNames) {
		this.jobParamNames = jobParamNames;
	}


	/**
	 * @return jobStartDate
	 */
	public String getJobStartDate() {
		return jobStartDate;
	}

	/**
	 * @param jobStartDate the jobStartDate to set
	 */
	public void setJobStartDate(String jobStartDate) {
		this.jobStartDate = jobStartDate;
	}

	/**
	 * @return jobEndDate
	 */
	public String getJobEndDate() {
		return jobEndDate;
	}

	/**
	 * @param jobEndDate the jobEndDate to set
	 */
	public void setJobEndDate(String jobEndDate) {
		this.jobEndDate = jobEndDate;
	}

	/**
	 * @return ruleId
	 */
	public long getRuleId() {
		return ruleId;
	}

	/**
	 * @param ruleId the ruleId to set
	 */
	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * @param scheduleRule the scheduleRule to set
	 */
	public void setScheduleRule(String scheduleRule) {
		this.scheduleRule = scheduleRule;
	}

	/**
	 * @return scheduleRule
	 */
	public String getScheduleRule() {
		return scheduleRule;
	}
}
