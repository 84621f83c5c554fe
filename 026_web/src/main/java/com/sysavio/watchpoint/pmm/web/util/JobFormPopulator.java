/*
 * Fills a JobForm with everything a job-editing page needs, and converts parameter values between
 * internal names and display names. setRequiredInfoInForm is the main entry point. It loads rule
 * types and encodes each type's parameter count into a "name;count" string. It then loads workflow
 * template names and builds option trees from the parameter reference file parsed from the form's
 * spec, keeping each tree both as form objects and as nested HTML lists. Finally it splits the
 * posted rule parameter values by rule type and loads the schedulable rulesets. The count string
 * must be stored on the form before getRuleParamsForSelectedRule reads it back. The
 * setInternalName methods rewrite reference values to internal names, while the setDisplayName
 * methods and setScheduleRuleString turn stored values back into readable text.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.JobRuleTypeConstants;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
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
import com.sysavio.watchpoint.pmm.web.formbeans.job.ShallowRuleSetForm;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class JobFormPopulator {
	private static Logger logger = Logger.getLogger(JobFormPopulator.class);
	// Delimiters of the "name;count,name;count" rule type parameter count string,
	// which is parsed by getRuleParamsForSelectedRule
	private static String PARAMETER_COUNT_DELIMETER = ",";
	private static String PARAMETER_NAME_COUNT_DELIMETER = ";";
	private static int PARAMETER_NAME_INDEX = 0;
	private static int PARAMETER_COUNT_INDEX = 1;
    /**
     * Registry name of the container cache; populateRulesets uses it for site jobs to turn the
     * form's context id into a container whose id narrows the ruleset query.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME =  "Container Cache";

	/**
	 * Call this to populate the required form properties
	 * such as job/rule parameters, associated drop down lists etc.
	 */
	public static void setRequiredInfoInForm(JobForm jobform) {
		IJobManager jobMgr = JobManager.getInstance();
		// Boolean.valueOf gives false for null or any text other than "true" in any case, so a
		// form without the titles flag gets the non-title rule types.
		List<RuleType> rules = jobMgr.getRuleTypes(Boolean.valueOf(jobform.getIsAssociatedWithTitles()));
		jobform.setScheduleRules(rules);
		logger.debug("Schedule rule list count: " + jobform.getScheduleRules().size());

		// Builds the count string in rule list order, for example "Daily;1,Weekly;2" for types
		// with one and two parameters; getRuleParamsForSelectedRule sums counts in this same order
		// to find where each type's values start in the posted array.
		StringBuilder parameterCount = new StringBuilder();
		for(int i = 0; i < rules.size(); i++) {
			if(parameterCount.length() > 0) {
				parameterCount.append(PARAMETER_COUNT_DELIMETER);
			}
			parameterCount.append(rules.get(i).getName() + PARAMETER_NAME_COUNT_DELIMETER + rules.get(i).getParams().size());
		}
		jobform.setRuleTypeParameterCount(parameterCount.toString());
		
		// Only site jobs hide the templates that the site manager reports as distribution
		// templates; every other entity type sees all of the latest templates.
		boolean filterDistributionTemplates = jobform.getEntityType().equals(EntityType.SITE.toString());
		jobform.setTemplateNames(getTemplateNames(filterDistributionTemplates));
		logger.debug("Template list count: " + jobform.getTemplateNames().size());
		
		// Parameter groups also depend on the titles flag, but rule groups depend only on the
		// entity type.
		ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobform.getSpec());
		EntityType type = EntityType.toType(jobform.getEntityType());
		
		List<ParameterReferenceGroup> parameterGroups = parser.getParameters(type, Boolean.valueOf(jobform.getIsAssociatedWithTitles()));
		List<ParameterReferenceGroup> ruleGroups = parser.getRules(type);

		List<OptionsGroupForm> parameterForms = prepareOptionForms(parameterGroups);
		List<OptionsGroupForm> ruleForms = prepareOptionForms(ruleGroups);
				
		jobform.setRuleOptions(ruleForms);
		jobform.setParameterOptions(parameterForms);
		
		// The same option forms are rendered as HTML trees for the page, so the objects set above
		// and these strings describe identical trees.
		jobform.setJobParameters(prepareJobParamterString(parameterForms));
		jobform.setJobRuleParameters(prepareJobParamterString(ruleForms));
		
		// Posted values are matched to template variables by position, after sort has put the
		// required variables first, so changing that order changes which value lands on which
		// parameter.
		if(jobform.getSelectedTemplate() != null && jobform.getSelectedTemplate().length() > 0) {
			Collection<TaskVariable> variables = getTemplateParameters(jobform.getSelectedTemplate());
			List<JobParameterForm> jobParameters = prepareJobParameterForm(variables,jobform.getValue());
			jobform.setParams(jobParameters);
		} 
		
		// Every rule type gets an entry: the selected one (matched case-insensitively, like
		// getRuleParamsForSelectedRule) gets its posted values numbered from 1, and the others get
		// placeholders sized to their parameter count.
		for(RuleType ruleType : rules) {
			if(ruleType.getName().equalsIgnoreCase(jobform.getSelectedRuleType())) {
				List<RuleParameterForm> ruleFormList = new ArrayList<RuleParameterForm>();
				String[] selectedRuleParams = getRuleParamsForSelectedRule(jobform);
				for(int i = 0; i < selectedRuleParams.length; i++) {
					RuleParameterForm ruleParameterForm = new RuleParameterForm();
					ruleParameterForm.setRuleParamValue(selectedRuleParams[i]);
					ruleParameterForm.setOrder(i+1);
					ruleFormList.add(ruleParameterForm);
				}
				
				jobform.addRuleParam(jobform.getSelectedRuleType(), ruleFormList);
			} else {
				jobform.addRuleParam(ruleType.getName(), createDummyRuleParameters(ruleType));
			}
		}
		
		populateRulesets(jobform);
	}
	
	/**
	 * Wraps each top-level group in an li element inside a ul with class mktree; the nested lists
	 * under each group come from prepareTree.
	 */
	private static String prepareJobParamterString(List<OptionsGroupForm> groupForms) {
		String trees = "<ul class='mktree'>";
		for(OptionsGroupForm group : groupForms) {
			trees += "<li>" + group.getName();
			trees += prepareTree(group);
			trees += "</li>";
		}
		trees += "</ul>";
		return trees;
	}
	
	/**
	 * Recurses into nested groups, which get a plain li element; leaf items get an onclick calling
	 * setSelectedMenuName with the item's full reference value from createItemForm. A group with
	 * no items yields an empty ul.
	 */
	private static String prepareTree(OptionsGroupForm group) {
		String tree = "<ul>";
		for(OptionItemForm item : group.getItems()) {
			if(item instanceof OptionsGroupForm) {
				tree += "<li>" + item.getName();
				tree += prepareTree((OptionsGroupForm)item);
				tree += "</li>";
			} else {
				String itemSelected = "setSelectedMenuName('" + item.getValue() + "')";
				tree += "<li onclick=\"" + itemSelected + "\">" + item.getName() + "</li>";
			}
		}
		tree += "</ul>";
		return tree;
	}
	
	/**
	 * Populate the list of rulesets that can be used when creating a job
	 * @param form
	 */
	public static void populateRulesets(JobForm form) {
		// The list is set on the form even when the naming lookup fails, so that failure leaves an
		// empty ruleset list instead of an exception; other runtime exceptions still propagate.
		List<ShallowRuleSetForm> rsForms = new ArrayList<ShallowRuleSetForm>();

		try {
			IRuleManager ruleManager = (IRuleManager) new InitialContext().lookup("cms/RuleManagerImpl/local");
			List<ShallowRuleSet> ruleSets = ruleManager.getSchedulableRuleSets();
			// For site jobs the unfiltered list fetched above is replaced by the list for the
			// container cached under the form's context id, with the container id converted to
			// Integer through its string form.
			if(form.getEntityType().equals(EntityType.SITE.toString())) {
                ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
                IContainer container = containerCache.get(form.getContextId());
				ruleSets = ruleManager.getSchedulableRuleSets(new Integer(String.valueOf(container.getContainerId())));
			}
			// convert ruleset to rule set form
			for(ShallowRuleSet rs : ruleSets) {
				rsForms.add(new ShallowRuleSetForm(String.valueOf(rs.getRuleSetId()), rs.getPackageName(), rs.getRuleName()));
			}
		} catch (NamingException e) {
			logger.error("Could not get rulesets that can be scheduled: ", e);
		}
		
		form.setRuleSets(rsForms);
	}
	
	/**
	 * Slices the flat posted rule parameter array for the selected rule type. Walking the
	 * "name;count" entries in order, it sums the counts before the matching name to get the
	 * offset, and the matching count gives the length. For "Daily;1,Weekly;2,Monthly;3", "Weekly"
	 * selected and six values posted, the offset is 1, the length is 2, and it returns values[1]
	 * and values[2].
	 */
	public static String[] getRuleParamsForSelectedRule(JobForm jobform) {
		
		String selectedRuleType = jobform.getSelectedRuleType();
		String[] rules = jobform.getRuleTypeParameterCount().split(PARAMETER_COUNT_DELIMETER);
		
		String[] ruleParamValues = jobform.getRuleParamValue();
		// A null value array counts as zero values, so the clamping below yields an empty result.
		int available = (ruleParamValues == null) ? 0 : ruleParamValues.length;
		
		int offset = 0;
		int numberOfParams = 0;
		for(int i = 0; i < rules.length; i++) {
			String[] nameCounts = rules[i].split(PARAMETER_NAME_COUNT_DELIMETER);
			// Entries without a count part are skipped; an empty count string splits into one
			// empty entry, so it produces no parameters.
			if(nameCounts.length <= PARAMETER_COUNT_INDEX) {
				continue;
			}
			// Negative counts are treated as zero, and a non-numeric count throws
			// NumberFormatException to the caller.
			int count = Math.max(0, Integer.parseInt(nameCounts[PARAMETER_COUNT_INDEX]));
			if(nameCounts[PARAMETER_NAME_INDEX].equalsIgnoreCase(selectedRuleType)) {
				numberOfParams = count;
				break;
			} else {
				// The offset is summed as a long and capped at the number of available values, so
				// large counts cannot overflow int or run past the array.
				offset = (int) Math.min((long) offset + count, (long) available);
			}
		}

		offset = Math.min(offset, available);
		// Clamping shortens the result when fewer values were posted than the counts promise: with
		// 2 values, offset 1 and count 2, only one value is returned. If no name matched,
		// numberOfParams stays 0 and the array is empty.
		numberOfParams = Math.min(numberOfParams, available - offset);

		String[] selectedRuleParams = new String[numberOfParams];
		for(int i = offset, j=0; i < offset+numberOfParams; i++, j++) {
			selectedRuleParams[j] = ruleParamValues[i];
		}
		return selectedRuleParams;
	}

	/**
	 * Any exception, including the RuntimeException from getSiteManager, is logged and the names
	 * collected so far are returned, which may be an empty list.
	 */
	private static List<String> getTemplateNames(boolean filterDistributionTemplates) {
		List<String> templateNames = new ArrayList<String>();
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			
			ITemplateLoaderService templateLoader = registry.lookup(ITemplateLoaderService.class);
			Set<String> distributionTemplates = new HashSet<String>();
			if(filterDistributionTemplates) {
				// The set of distribution names stays empty unless filtering is requested;
				// template names are compared exactly.
				distributionTemplates = JobFormPopulator.getSiteManager().getDistributionTemplateNames();
			}
			List<WorkflowTemplate> templates = templateLoader.getLatestTemplates();
			
			for(WorkflowTemplate t : templates) {
				if(!distributionTemplates.contains(t.getName())) {
					templateNames.add(t.getName());
				}
			}
		} catch (Exception e) {
			logger.error("Error while getting template names: " + e.getMessage());
		}
		return templateNames;
	}
	
	/**
	 * Top-level groups are built with no parent, so each one's value is its own name and becomes
	 * the root of the combined names below it.
	 */
	public static List<OptionsGroupForm> prepareOptionForms(List<ParameterReferenceGroup> options) {
		List<OptionsGroupForm> groups = new ArrayList<OptionsGroupForm>();
		for(ParameterReferenceGroup option : options) { 
			OptionsGroupForm groupForm = createGroupForm(option, null);
			groups.add(groupForm);
		}
		return groups;
	}


	/**
	 * This task variable collection will be used to populate job parameters
	 * that are associated with the workflow
	 * @param templateName
	 */
	public static Collection<TaskVariable> getTemplateParameters(String templateName) {
		// Returns an empty list when no latest template has exactly this name; only the first
		// match is used.
		Collection<TaskVariable> params = new ArrayList<TaskVariable>();
		ServiceRegistry registry = ServiceRegistry.getDefault();
		
		ITemplateLoaderService templateLoader = registry.lookup(ITemplateLoaderService.class);
		List<WorkflowTemplate> templates = templateLoader.getLatestTemplates();
		
		for(WorkflowTemplate t : templates) {
			if(t.getName().equals(templateName)) {
				params = t.getStartTaskVariables();
				params = sort(params);
				break;
			}
		}
		return params;
	}	
	

	/**
	 * Makes sure the required parameters are displayed first.
	 * @param params
	 * @return
	 */
	private static Collection<TaskVariable> sort(Collection<TaskVariable> params) {
		// Stable partition: required variables come before optional ones, and each part keeps its
		// original order.
		List<TaskVariable> sortedParams = new ArrayList<TaskVariable>();
		List<TaskVariable> optionalParams = new ArrayList<TaskVariable>();
		for(TaskVariable tv : params) {
			if(tv.getAccess().isRequired()) {
				sortedParams.add(tv);
			} else {
				optionalParams.add(tv);
			}
		}
		
		sortedParams.addAll(optionalParams);
		return sortedParams;
	}
	
	/*
	 * Creates a job parameter form that has various properties of task variables 
	 * associated with a job
	 * @param variables
	 */
	public static List<JobParameterForm> prepareJobParameterForm(Collection<TaskVariable> variables, String[] values) {
		List<JobParameterForm> formList = new ArrayList<JobParameterForm>();
		// Values pair with variables by index: missing trailing values leave the form value unset,
		// and extra values are ignored.
		TaskVariable[] taskVariables = new TaskVariable[variables.size()];
		taskVariables = variables.toArray(taskVariables);
		for(int i = 0; i < taskVariables.length; i++) {
			TaskVariable tv = taskVariables[i];
			JobParameterForm jobParameterForm = new JobParameterForm();
			jobParameterForm.setName(tv.getMappedName());
			jobParameterForm.setRequired(tv.getAccess().isRequired());
			jobParameterForm.setType(tv.getDatatype().toString());
			if(values != null && i < values.length) {
				jobParameterForm.setValue(values[i]);
			}
			formList.add(jobParameterForm);
		}
		return formList;
	}
	
	// Creates placeholder rule parameter forms; time parameters default to "12:00 am".
	private static ArrayList<RuleParameterForm> createDummyRuleParameters(RuleType ruleType) {
		
		ArrayList<RuleParameterForm> ruleParams = new ArrayList<RuleParameterForm>();
		
		// One placeholder per rule type parameter, so the list length matches the count encoded
		// for this type in setRequiredInfoInForm.
		for(int i = 0; i < ruleType.getParams().size(); i++) {
			RuleParameterForm form = new RuleParameterForm();
			if(((RuleTypeParameter) ruleType.getParams().get(i)).getType() == RuleParameterDataType.TIME) {
				form.setRuleParamValue("12:00 am");
			} 
			ruleParams.add(form);
		}
		
		return ruleParams;
	}
	
	/**
	 * Recursively create a group form.
	 */
	private static OptionsGroupForm createGroupForm(ParameterReferenceGroup group, OptionsGroupForm parent) {
		// A root group's value is its own name, a named child combines its parent's value with its
		// own name, and an unnamed child inherits its parent's value; the form's display name is
		// always the group's own name.
		OptionsGroupForm groupForm = new OptionsGroupForm();
		String groupName = "";
		
		if(parent != null) {
			if(group.getName() != null && group.getName().length() > 0) {
				groupName = ParameterReferenceHelper.combineGroupNames(parent.getValue(),group.getName());
			}
			else {
				groupName = parent.getValue();
			}
		}
		else {
			groupName = group.getName();
		}
		
		groupForm.setName(group.getName());
		groupForm.setValue(groupName);
		groupForm.setParent(parent);
		groupForm.setIsItemGroup(true);
		
		List<ParameterReferenceItem> items = group.getItems();
		JobParameterComparator comparator = new JobParameterComparator();
		// Sorts the group's item list in place, so the list held by the parsed group is reordered
		// too, and the tree shows items in comparator order.
		Collections.sort(items,comparator);
		
		for(Object o : items) {
			ParameterReferenceItem item = (ParameterReferenceItem)o;
			// Only items whose runtime class is exactly ParameterReferenceGroup recurse as groups;
			// any other item, including a subclass, becomes a leaf.
			if(item.getClass().equals(ParameterReferenceGroup.class)) {	
				groupForm.addItem(createGroupForm((ParameterReferenceGroup)item,groupForm));
			}
			else {
				groupForm.addItem(createItemForm(item,groupForm));
			}
		}
		
		return groupForm;
	}
	
	/**
	 * A leaf's value is a reference built from its parent group's combined value and its own name;
	 * prepareTree puts this value into the onclick handler.
	 */
	private static OptionItemForm createItemForm(ParameterReferenceItem item, OptionsGroupForm parentForm) {
			
		OptionItemForm itemForm = new OptionItemForm();
		itemForm.setName(item.getName());
		
		// Build the full reference for this item
		String refString = ParameterReferenceHelper.buildParameterReferenceProperty(parentForm.getValue(), item.getName());
		
		itemForm.setValue(refString); 
		itemForm.setParent(parentForm);
		itemForm.setIsItemGroup(false);
	
		return itemForm;
	}
	
	/**
	 * Replaces each job parameter value that is a parameter reference with the internal name the
	 * parser resolves; plain values and references the parser cannot resolve keep their current
	 * value.
	 */
	public static void setInternalNameJobParameters(Job job, JobForm jobForm){
		ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
		for (JobParameter jp : job.getJobParams()) {
			if (!ParameterReferenceHelper.isParameterReference(jp.getValue())) {
				continue;
			}
			String internalName = parser.getJobParameterValue(EntityType.valueOf(jobForm.getEntityType()), jp.getValue());
			logger.debug("InternalName for " + jp.getValue() + " is " + internalName);
				if (internalName != null) {
					jp.setValue(internalName);
				}
			
		}
	}

    /**
     * Works like setInternalNameJobParameters on the rule's parameters, resolving values through
     * the parser's rule parameter lookup.
     */
    public static void setInternalNameJobRuleParameters(Job job, JobForm jobForm){
        ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
        for (RuleParameter rp : job.getRule().getParams()) {
            if (!ParameterReferenceHelper.isParameterReference(rp.getValue())) {
                continue;
            }
            String internalName = parser.getRuleParameterValue(EntityType.valueOf(jobForm.getEntityType()), rp.getValue());
            logger.debug("InternalName for " + rp.getValue() + " is " + internalName);
            if (internalName != null) {
                rp.setValue(internalName);
            }

        }
    }
	
	
	/**
	 * Reverses the internal-name mapping on the form's template parameters: each value the parser
	 * finds is replaced by the display name from getDisplayName, and any other value is left
	 * unchanged.
	 */
	public static void setDisplayNameJobParameters(Job job, JobForm jobForm) {
		if(jobForm.getParams() == null || jobForm.getParams().isEmpty()) {
			return;
		}
		ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
		for(JobParameterForm jp: jobForm.getParams()) {
			ParameterReferenceItem displayItem = parser.getJobParameter(EntityType.valueOf(jobForm.getEntityType()), jp.getValue());
			if(displayItem != null) {
				String displayName = getDisplayName(displayItem);
				logger.debug("DisplayName for internalName: " + jp.getValue() + " is " + displayName);
				jp.setValue(displayName);
			}
		}
	}
	
	
	public static void setDisplayNameJobRuleParameters(Job job, JobForm jobForm) {
		// Only the selected rule type's list is converted, looked up by the selected name as the
		// map key.
		List<RuleParameterForm> ruleParameters = jobForm.getRuleParameters().get(jobForm.getSelectedRuleType());
		if(ruleParameters == null || ruleParameters.isEmpty()) {
			return;
		}
		ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
		for(RuleParameterForm rp: ruleParameters) {
			ParameterReferenceItem displayItem = parser.getJobRuleParameter(EntityType.valueOf(jobForm.getEntityType()), rp.getRuleParamValue());
			if(displayItem != null) {
				String displayName = getDisplayName(displayItem);			
				logger.debug("DisplayName for internalName: " + rp.getRuleParamValue() + " is " + displayName);
				rp.setRuleParamValue(displayName);
			}
		}
	}
	
	
	/**
	 * This method gets the ParameterReferenceItem and combines
	 * all the group names etc and returns back a string
	 * that is used for human readable display in web pages
	 * @param item
	 * @return
	 */
	private static String getDisplayName(ParameterReferenceItem item) {
		// Walks up the parent chain, combining each ancestor's name in front of the name so far,
		// so a root is outermost; the full path is then wrapped as a reference property.
		String displayName = item.getName();
		ParameterReferenceGroup parent = item.getParent();
		while(parent != null) {
			displayName = ParameterReferenceHelper.combineGroupNames(parent.getName(), displayName);
			parent = parent.getParent();
		}
		return ParameterReferenceHelper.buildParameterReferenceProperty(displayName);
	}
	

	/**
	 * Builds a readable schedule summary from the rule's parameters read at fixed index positions,
	 * for example "Every 3 day(s) at " followed by the time value; an unrecognized rule type
	 * leaves an empty string.
	 */
	public static void setScheduleRuleString(Job job, JobForm jobForm) {
		Rule rule = job.getRule();
		String selectedRuletypeName = rule.getType().getName();
		StringBuilder sb = new StringBuilder();
	
		// Metadata rules read as days, timeframe, "group - property" and time, with the metadata
		// value converted to its display name when the parser resolves it; otherwise the raw value
		// is split into group and property.
		if(selectedRuletypeName.equals(JobRuleTypeConstants.METADATA_BASED_RULE)) {
			List<RuleParameter> ruleParams = rule.getParams();
			sb.append(ruleParams.get(JobRuleTypeConstants.NUMBER_OF_DAYS_INDEX).getValue());
			sb.append(" day(s) ");
			sb.append(ruleParams.get(JobRuleTypeConstants.TIMEFRAME_INDEX).getValue());
			sb.append(" ");
			RuleParameter rp = ruleParams.get(JobRuleTypeConstants.METADATA_INDEX);
			String displayName = rp.getValue();
			ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
			ParameterReferenceItem displayItem = parser.getJobRuleParameter(EntityType.valueOf(jobForm.getEntityType()), displayName);
			if(displayItem != null) {
				displayName = getDisplayName(displayItem);			
				logger.debug("DisplayName for internalName: " + rp.getValue() + " is " + displayName);
			}
		
			String parentGroupName = ParameterReferenceHelper.getParentGroup(displayName);
			String propertyName = ParameterReferenceHelper.getPropertyName(displayName);
			displayName = parentGroupName + " - " + propertyName;
			sb.append(displayName);
			sb.append(" at ");
			sb.append(ruleParams.get(JobRuleTypeConstants.TIME_INDEX).getValue());
		} else if(selectedRuletypeName.equals(JobRuleTypeConstants.EVERY_N_DAYS_RULE)) {
			List<RuleParameter> ruleParams = rule.getParams();
			sb.append("Every ");
			sb.append(ruleParams.get(JobRuleTypeConstants.DAYS_INDEX).getValue());
			sb.append(" day(s) at ");
			sb.append(ruleParams.get(JobRuleTypeConstants.ONDAYS_TIME_INDEX).getValue());
		} else if(selectedRuletypeName.equals(JobRuleTypeConstants.ONDATE_RULE)) {
			List<RuleParameter> ruleParams = rule.getParams();
			sb.append("On ");
			sb.append(ruleParams.get(JobRuleTypeConstants.DATE_INDEX).getValue());
			sb.append(" at ");
			sb.append(ruleParams.get(JobRuleTypeConstants.ONDATE_TIME_INDEX).getValue());
		} else if(selectedRuletypeName.equals(JobRuleTypeConstants.ON_DAY_EVERY_N_WEEKS_RULE)) {
			List<RuleParameter> ruleParams = rule.getParams();
			sb.append("On ");
			sb.append(ruleParams.get(JobRuleTypeConstants.DAY_INDEX).getValue());
			sb.append(" every ");
			sb.append(ruleParams.get(JobRuleTypeConstants.WEEK_INDEX).getValue());
			sb.append(" week(s) at ");
			sb.append(ruleParams.get(JobRuleTypeConstants.ONDAY_TIME_INDEX).getValue());
		}
		
		jobForm.setScheduleRule(sb.toString());
	}

	/**
	 * Looks up the site manager through JNDI and wraps a naming failure in a RuntimeException;
	 * getTemplateNames, its caller, catches that exception.
	 */
	private static ISiteManager getSiteManager() {
	    try {
	        return (ISiteManager)new InitialContext().lookup("cms/SiteManager/local");
	    } catch (NamingException e) {
	        throw new RuntimeException("Exception while finding SiteManager: ", e);
	    }
	}

}
