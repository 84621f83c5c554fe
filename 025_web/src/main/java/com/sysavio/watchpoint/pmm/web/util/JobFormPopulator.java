/*
 * Fills a JobForm with what the job page needs: the rule types, a compact rule-name and
 * parameter-count string, workflow template names, nested parameter and rule option groups, the
 * selected template's parameters and a parameter list for every rule. setRequiredInfoInForm drives
 * the work. It must write ruleTypeParameterCount before its per-rule loop, because
 * getRuleParamsForSelectedRule reads that string back to find the selected rule's slice of the
 * form's flat ruleParamValue array. createGroupForm flattens option groups recursively, combining
 * child group names with their parent's and sorting items by name.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceFileParser;
import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceGroup;
import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceItem;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobParameterForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.OptionItemForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.OptionsGroupForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.RuleParameterForm;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class JobFormPopulator {
	private static Logger logger = Logger.getLogger(JobFormPopulator.class);
	/**
	 * Separates one rule's name;count entry from the next in the ruleTypeParameterCount string.
	 */
	private static String PARAMETER_COUNT_DELIMETER = ",";
	/**
	 * Separates a rule name from its parameter count inside one entry, so a rule named A with 2
	 * parameters becomes A;2.
	 */
	private static String PARAMETER_NAME_COUNT_DELIMETER = ";";
	private static int PARAMETER_NAME_INDEX = 0;
	private static int PARAMETER_COUNT_INDEX = 1;

	public static void setRequiredInfoInForm(JobForm jobform) {
		//Set the required rule type and parameter options
		IJobManager jobMgr = JobManager.getInstance();
		// The order of this list sets the order of the count string, so it must match the order in
		// which values sit in the form's ruleParamValue array.
		List<RuleType> rules = jobMgr.getRuleTypes(jobform
				.getIsAssociatedWithTitles());
		jobform.setScheduleRules(rules);		
		logger.debug("Schedule rule list count: "
				+ jobform.getScheduleRules().size());		
		//count the params for each rule
		StringBuilder parameterCount = new StringBuilder();
		for (int i = 0; i < rules.size(); i++) {
			// Writing the delimiter only between entries avoids an empty first entry; with rules A
			// (2 params) and B (3 params) the result is A;2,B;3.
			if (parameterCount.length() > 0)
				parameterCount.append(PARAMETER_COUNT_DELIMETER);
			parameterCount.append(rules.get(i).getName()
					+ PARAMETER_NAME_COUNT_DELIMETER
					+ rules.get(i).getParams().size());
		}
		// Must be set before the loop below, which reads it through getRuleParamsForSelectedRule.
		jobform.setRuleTypeParameterCount(parameterCount.toString());		
		// getTemplateNames returns an empty or partial list instead of throwing, so this step does
		// not fail when the template service fails.
		jobform.setTemplateNames(getTemplateNames());
		logger.debug("Template list count: " + jobform.getTemplateNames().size());
		ParameterReferenceFileParser parser = ParameterReferenceFileParser
				.getInstance();
		EntityType type = EntityType.toType(jobform.getEntityType());
		List<ParameterReferenceGroup> parameterGroups = parser.getParameters(
				type, jobform.getIsAssociatedWithTitles());
		List<ParameterReferenceGroup> ruleGroups = parser.getRules(type);
		List<OptionsGroupForm> parameterForms = prepareOptionForms(parameterGroups);
		List<OptionsGroupForm> ruleForms = prepareOptionForms(ruleGroups);

		jobform.setRuleOptions(ruleForms);
		jobform.setParameterOptions(parameterForms);

		// set the template parameters if a template is already selected
		if (jobform.getSelectedTemplate() != null
				&& jobform.getSelectedTemplate().length() > 0) {
			Collection<TaskVariable> variables = getTemplateParameters(jobform
					.getSelectedTemplate());
			// Saved values are matched to the template variables by position, in required-first
			// order.
			List<JobParameterForm> jobParameters = prepareJobParameterForm(
					variables, jobform.getValue());
			jobform.setParams(jobParameters);
		}
		// load the rule parameters for selected rule
		for (RuleType ruleType : rules) {
			// equalsIgnoreCase returns false for a null selection, so with nothing selected every
			// rule gets placeholder parameters.
			if (ruleType.getName().equalsIgnoreCase(
					jobform.getSelectedRuleType())) {
				List<RuleParameterForm> ruleFormList = new ArrayList<RuleParameterForm>();
				String[] selectedRuleParams = getRuleParamsForSelectedRule(jobform);
				for (int i = 0; i < selectedRuleParams.length; i++) {
					RuleParameterForm ruleParameterForm = new RuleParameterForm();
					ruleParameterForm.setRuleParamValue(selectedRuleParams[i]);
					ruleParameterForm.setOrder(i + 1);
					ruleFormList.add(ruleParameterForm);
				}
				// Keyed by the selected name as the form holds it, which may differ in case from
				// the ruleType.getName() keys used for the other rules.
				jobform.addRuleParam(jobform.getSelectedRuleType(),
						ruleFormList);
			} else {
				// rules that are not selected get placeholder parameters
				jobform.addRuleParam(ruleType.getName(),
						createDummyRuleParameters(ruleType));
			}
		}
	}

	/**
	 * Finds the selected rule's values in the flat ruleParamValue array by summing the counts of
	 * the rules listed before it. With A;2,B;3 and B selected, offset becomes 2 and the count 3,
	 * so entries 2 to 4 are returned.
	 */
	public static String[] getRuleParamsForSelectedRule(JobForm jobform) {
		// extract the parameters of the selected rule
		String selectedRuleType = jobform.getSelectedRuleType();
		String[] rules = jobform.getRuleTypeParameterCount().split(
				PARAMETER_COUNT_DELIMETER);
		int offset = 0;
		int numberOfParams = 0;
		for (int i = 0; i < rules.length; i++) {
			String[] nameCounts = rules[i]
					.split(PARAMETER_NAME_COUNT_DELIMETER);
			if (nameCounts[PARAMETER_NAME_INDEX]
					.equalsIgnoreCase(selectedRuleType)) {
				numberOfParams = Integer
						.parseInt(nameCounts[PARAMETER_COUNT_INDEX]);
				break;
			} else {
				offset += Integer
						.parseInt(nameCounts[PARAMETER_COUNT_INDEX]);
			}
		}
		// If no entry matches, the count stays 0 and an empty array is returned.
		String[] selectedRuleParams = new String[numberOfParams];
		for (int i = offset, j = 0; i < (offset + numberOfParams); i++, j++) {
			// ruleParamValue must hold at least offset plus count entries, otherwise this throws
			// ArrayIndexOutOfBoundsException.
			selectedRuleParams[j] = jobform.getRuleParamValue()[i];
		}
		return selectedRuleParams;
	}

	private static List<String> getTemplateNames() {
		List<String> templateNames = new ArrayList<String>();
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			ITemplateLoaderService templateLoader = registry
					.lookup(ITemplateLoaderService.class);
			List<WorkflowTemplate> templates = templateLoader
					.getLatestTemplates();
			for (WorkflowTemplate t : templates) {
				templateNames.add(t.getName());
			}
		} catch (Exception e) {
			// Any failure is logged with its message only; names gathered before the failure are
			// still returned.
			logger.error("Error while getting template names: "+e.getMessage());
		}
		return templateNames;
	}

	public static List<OptionsGroupForm> prepareOptionForms(
			List<ParameterReferenceGroup> options) {
		List<OptionsGroupForm> groups = new ArrayList<OptionsGroupForm>();
		for (ParameterReferenceGroup option : options) {
			// A null parent makes the group's own name the top-level name; createGroupForm may
			// return several forms, one per nested group that has items.
			List<OptionsGroupForm> groupForm = createGroupForm(option, null);
			groups.addAll(groupForm);
		}
		return groups;
	}
	
	/**
	 * Finds the template by exact, case-sensitive name among the latest templates and returns its
	 * start task variables, required ones first; with no match the result is an empty list. Unlike
	 * getTemplateNames, lookup failures propagate to the caller.
	 */
	public static Collection<TaskVariable> getTemplateParameters(String templateName){
		Collection<TaskVariable> params = new ArrayList<TaskVariable>();

		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITemplateLoaderService templateLoader = registry
				.lookup(ITemplateLoaderService.class);
		List<WorkflowTemplate> templates = templateLoader.getLatestTemplates();
		for(WorkflowTemplate t : templates){
			if(t.getName().equals(templateName)){
				params = t.getStartTaskVariables();
				params = sort(params);
				break;
			}
		}
		return params;
	}
	/**
	 * Returns the task variables sorted by required first (those with access set as required).
	 */
	private static Collection<TaskVariable> sort(Collection<TaskVariable> params){
		// Partitions rather than sorts: the relative order within the required and within the
		// optional variables is kept, so R1, O1, R2 becomes R1, R2, O1.
		List<TaskVariable> sortedParams = new ArrayList<TaskVariable>();
		List<TaskVariable> optionalParams = new ArrayList<TaskVariable>();
		for(TaskVariable tv : params){
			if(tv.getAccess().isRequired()){
				sortedParams.add(tv);
			}else{
				optionalParams.add(tv);
			}
		}
		sortedParams.addAll(optionalParams);
		return sortedParams;
	}

	/**
	 * Values are matched to variables by position; variables past the end of values get no
	 * value.
	 */
	public static List<JobParameterForm> prepareJobParameterForm(
			Collection<TaskVariable> variables, String[] values) {
		List<JobParameterForm> formList = new ArrayList<JobParameterForm>();
		TaskVariable[] taskVariables = new TaskVariable[variables.size()];
		taskVariables = variables.toArray(taskVariables);

		for (int i = 0; i < taskVariables.length; i++) {
			TaskVariable tv = taskVariables[i];
			JobParameterForm jobParameterForm = new JobParameterForm();
			jobParameterForm.setName(tv.getMappedName());
			jobParameterForm.setRequired(tv.getAccess()
					.isRequired());
			jobParameterForm.setType(tv.getDatatype().toString());
			if (values != null && i < values.length) {
				jobParameterForm.setValue(values[i]);
			}
			formList.add(jobParameterForm);
		}
		return formList;
	}

	/**
	 * Builds one form per parameter of the rule; TIME parameters get the value 12:00 am and others
	 * are left unset.
	 */
	private static ArrayList<RuleParameterForm> createDummyRuleParameters(
			RuleType ruleType) {
		ArrayList<RuleParameterForm> ruleParams = new ArrayList<RuleParameterForm>();
		for (int i = 0; i < ruleType.getParams().size(); i++) {
			RuleParameterForm form = new RuleParameterForm();
			if (((RuleTypeParameter) ruleType.getParams().get(i)).getType() == RuleParameterDataType.TIME) {
				form.setRuleParamValue("12:00 am");
			}
			ruleParams.add(form);
		}
		return ruleParams;
	}

	/**
	 * Returns the forms of nested groups first, in item sort order, and this group's form last. A
	 * group with no direct items is dropped, though its nested groups are still returned with
	 * names combined through ParameterReferenceHelper.combineGroupNames.
	 */
	private static List<OptionsGroupForm> createGroupForm(
			ParameterReferenceGroup group, OptionsGroupForm parent) {
		List<OptionsGroupForm> groupFormList = new ArrayList<OptionsGroupForm>();
		OptionsGroupForm groupForm = new OptionsGroupForm();
		String groupName = "";

		if (parent != null) {
			groupName = ParameterReferenceHelper.combineGroupNames(
					parent.getName(), group.getName());
		} else {
			groupName = group.getName();
		}

		groupForm.setName(groupName);
		groupForm.setParent(parent);
		groupForm.setIsItemGroup(true);

		List<ParameterReferenceItem> items = group.getItems();

		JobParameterComparator comparator = new JobParameterComparator();
		Collections.sort(items, comparator);

		for (ParameterReferenceItem item : items) {
			// Exact class comparison: only a ParameterReferenceGroup itself recurses, and any
			// other item, subclasses included, becomes an option item.
			if (item.getClass().equals(ParameterReferenceGroup.class)) {
				groupFormList.addAll(createGroupForm(
						(ParameterReferenceGroup) item, groupForm));
			} else {
				groupForm.addItem(createItemForm(item, groupForm));
			}
		}
		if (groupForm.getItems() != null && groupForm.getItems().size() > 0) {
			groupFormList.add(groupForm);
		}
		return groupFormList;
	}

	private static OptionItemForm createItemForm(ParameterReferenceItem item,
			OptionsGroupForm parentForm) {
		OptionItemForm itemForm = new OptionItemForm();
		itemForm.setName(item.getName());
		String refString = ParameterReferenceHelper.buildParameterReferenceProperty(
				parentForm.getName(), item.getName());
		itemForm.setValue(refString);
		itemForm.setParent(parentForm);
		itemForm.setIsItemGroup(false);
		return itemForm;
	}
}
