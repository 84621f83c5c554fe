/*
 * Fills a JobForm with everything the job page needs: schedule rule types, workflow template
 * names, selectable parameter and rule references as HTML trees, template start parameters and
 * per-rule parameter forms. setRequiredInfoInForm drives most of this and relies on the rule type
 * parameter count string it builds first, because getRuleParamsForSelectedRule later uses that
 * string to slice the flat ruleParamValue array. Option trees come from a
 * ParameterReferenceFileParser built on the form's spec, and each leaf's value is a reference
 * string. The setInternalName and setDisplayName methods use the same parser to translate
 * parameter values between reference strings and internal names, in opposite directions.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.watchpoint.pmm.entities.EntityType;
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
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This class contains methods for populating fields of JobForm object for user to make selection.
 */
public class JobFormPopulator {

    private static Logger logger = Logger.getLogger(JobFormPopulator.class);

    /**
     * Separates one rule type entry from the next in the count string, for example "A;2,B;3".
     */
    private static String PARAMETER_COUNT_DELIMETER = ",";
    /**
     * Separates a rule type name from its parameter count within one entry of the count string.
     */
    private static String PARAMETER_NAME_COUNT_DELIMETER = ";";

    /**
     * Positions of the name and the count within one entry once it is split on the name/count
     * delimiter.
     */
    private static int PARAMETER_NAME_INDEX = 0;
    private static int PARAMETER_COUNT_INDEX = 1;

    /**
     * Set information required to display jsp.
     * @param jobform JobForm
     */
    static public void setRequiredInfoInForm(JobForm jobform) {
        IJobManager jobMgr = JobManager.getInstance();

        // Boolean.valueOf yields true only for the text "true" in any case, so a null or other
        // flag value asks for the rule types that are not tied to titles.
        List<RuleType> rules = jobMgr.getRuleTypes(Boolean.valueOf(jobform.getIsAssociatedWithTitles()));
        jobform.setScheduleRules(rules);
        logger.debug("Schedule rule list count: " + jobform.getScheduleRules().size());

        // Builds "name;count" entries joined by commas, one per rule type in list order; rule type
        // A with 2 parameters and B with 3 give "A;2,B;3". The order must match the order of
        // values in the flat ruleParamValue array.
        StringBuilder parameterCount = new StringBuilder();
        for (int i = 0; i < rules.size(); i++) {
            if (parameterCount.length() > 0) {
                parameterCount.append(PARAMETER_COUNT_DELIMETER);
            }
            parameterCount.append(
                rules.get(i).getName() + PARAMETER_NAME_COUNT_DELIMETER
                    + rules.get(i).getParams().size()
            );
        }
        // This has to be stored before the loop below, which calls getRuleParamsForSelectedRule,
        // and that method reads the string back from the form.
        jobform.setRuleTypeParameterCount(parameterCount.toString());

        jobform.setTemplateNames(getTemplateNames());
        logger.debug("Template list count: " + jobform.getTemplateNames().size());

        // Parameter groups are filtered by entity type and by the titles flag, while rule groups
        // are filtered only by entity type.
        ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobform.getSpec());

        EntityType type = EntityType.toType(jobform.getEntityType());  
        List<ParameterReferenceGroup> parameterGroups = parser.getParameters(type,
                Boolean.valueOf(jobform.getIsAssociatedWithTitles()));
        List<ParameterReferenceGroup> ruleGroups = parser.getRules(type);

        // Each top-level group becomes a tree of OptionsGroupForm and OptionItemForm objects, and
        // the same trees are then rendered as HTML menus.
        List<OptionsGroupForm> parameterForms = prepareOptionForms(parameterGroups);
        List<OptionsGroupForm> ruleForms = prepareOptionForms(ruleGroups);
        jobform.setRuleOptions(ruleForms);
        jobform.setParameterOptions(parameterForms);
        jobform.setJobParameters(prepareJobParamterString(parameterForms));
        jobform.setJobRuleParameters(prepareJobParamterString(ruleForms));
        
        // Template parameters are loaded only when a template name is selected; submitted values
        // from getValue() are matched to them by position.
        if (jobform.getSelectedTemplate() != null && jobform.getSelectedTemplate().length() > 0) {
            Collection<TaskVariable> variables = getTemplateParameters(jobform.getSelectedTemplate());
            List<JobParameterForm> jobParameters = prepareJobParameterForm(variables, jobform.getValue());
            jobform.setParams(jobParameters);
        }

        //Sets the RuleParameterForm in JobForm object.
        for (RuleType ruleType: rules) {
            // The match ignores case, and a null selection matches nothing, so every rule type
            // then gets blank parameter forms.
            if (ruleType.getName().equalsIgnoreCase(jobform.getSelectedRuleType())) {
                List<RuleParameterForm> ruleFormList = new ArrayList<RuleParameterForm>();
                String[] selectedRuleParams = getRuleParamsForSelectedRule(jobform);
                for (int i = 0; i < selectedRuleParams.length; i++) {
                    RuleParameterForm ruleParameterForm = new RuleParameterForm();
                    ruleParameterForm.setRuleParamValue(selectedRuleParams[i]);
                    // Order is 1-based and follows the order of the values in the selected rule's
                    // slice.
                    ruleParameterForm.setOrder(i + 1);
                    ruleFormList.add(ruleParameterForm);
                }
                // The map key is the form's selected name as typed, which may differ in case from
                // the rule type's own name.
                jobform.addRuleParam(jobform.getSelectedRuleType(), ruleFormList);
            } else {
                jobform.addRuleParam(ruleType.getName(), createDummyRuleParameters(ruleType));
            }
        }
        // Rulesets come last and are independent of everything above; a lookup failure only leaves
        // the list empty.
        populateRulesets(jobform);
    }

    /**
     * Wraps one list item per top-level group, labelled with the group name and holding that
     * group's nested list, in a single ul with class mktree.
     */
    private static String prepareJobParamterString(List<OptionsGroupForm> groupForms) {
        String trees = "<ul class='mktree'>";
        for (OptionsGroupForm group : groupForms) {
            trees += "<li>" + group.getName();
            trees += prepareTree(group);
            trees += "</li>";
        }
        trees += "</ul>";
        return trees;
    }
    
    /**
     * Recurses through nested groups; each leaf becomes an li whose onclick calls
     * setSelectedMenuName with the leaf's reference value, so clicking a leaf passes its full
     * reference rather than its label.
     */
    private static String prepareTree(OptionsGroupForm group) {
        String tree = "<ul>";
        for (OptionItemForm item : group.getItems()) {
            if (item instanceof OptionsGroupForm) {
                tree += "<li>" + item.getName();
                tree += prepareTree((OptionsGroupForm) item);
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
     * Looks up the rule manager through JNDI and turns each ruleset for "Schedule" into a form
     * bean holding its id as a string, its package name and its rule name.
     */
    public static void populateRulesets(JobForm form) {
        List<ShallowRuleSetForm> rsForms = new ArrayList<ShallowRuleSetForm>();
        try {
            IRuleManager ruleManager = (IRuleManager) new InitialContext().lookup("cms/RuleManagerImpl/local");
            List<ShallowRuleSet> ruleSets = ruleManager.getShallowRuleSets("Schedule");
            for (ShallowRuleSet rs: ruleSets) {
                rsForms.add(new ShallowRuleSetForm(
                    String.valueOf(rs.getRuleSetId()), rs.getPackageName(), rs.getRuleName()
                ));
            }
        } catch (NamingException e) {
            // Only a naming failure is caught here; the form still receives a list, empty or
            // partly filled, at the line below.
            logger.error("Could not get rulesets that can be scheduled: ", e);
        }
        form.setRuleSets(rsForms);
    }
    /**
     * Set Rule parameters for currently selected rule.
     * Rule parameter value for all rules are passed as a string array in jobForm object.
     * These values are located using the rule type parameter count string of the form.
     * So the algorithm is to first get the parameter count of selected rule and then add
     * that many rule parameter values to this array.
     * @param jobform JobForm
     * @return String[]
     */
    public static String[] getRuleParamsForSelectedRule(JobForm jobform) {
        // Walks the count string, adding up the counts of the rule types that come before the
        // selected one to find its offset. With "A;2,B;3,C;1" and C selected, the offset is 5 and
        // the count is 1, so only ruleParamValue[5] is returned. If no name matches, the count
        // stays 0 and an empty array is returned.
        String selectedRuleType = jobform.getSelectedRuleType();

        String[] rules = jobform.getRuleTypeParameterCount().split(PARAMETER_COUNT_DELIMETER);
        int offset = 0;
        int numberOfParams = 0;
        for (int i = 0; i < rules.length; i++) {
            String[] nameCounts = rules[i].split(PARAMETER_NAME_COUNT_DELIMETER);
            if (nameCounts[PARAMETER_NAME_INDEX].equalsIgnoreCase(selectedRuleType)) {
                numberOfParams = Integer.parseInt(nameCounts[PARAMETER_COUNT_INDEX]);
                break;
            } else {
                offset += Integer.parseInt(nameCounts[PARAMETER_COUNT_INDEX]);
            }
        }

        String[] selectedRuleParams = new String[numberOfParams];
        // Copies the selected rule's slice, from offset up to offset plus its count, into a new
        // array that starts at index 0.
        for (int i = offset, j = 0; i < offset + numberOfParams; i++, j++) {
            selectedRuleParams[j] = jobform.getRuleParamValue()[i];
        }
        return selectedRuleParams;
    }

    /**
     * Any failure while looking up the loader or reading templates is logged, and the names
     * collected so far are returned, possibly none.
     */
    private static List<String> getTemplateNames() {
        List<String> templateNames = new ArrayList<String>();
        try {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            ITemplateLoaderService templateLoader = registry.lookup(
                    ITemplateLoaderService.class
            );
            List<WorkflowTemplate> templates = templateLoader.getLatestTemplates();
            
            for (WorkflowTemplate t: templates) {
                templateNames.add(t.getName());
            }
        } catch (Exception e) {
            logger.error("Error while getting template names: " + e.getMessage());
        }
        return templateNames;
    }
    
    /**
     * Prepares List of OptionsGroupForm objects from given list of ParameterReferenceGroup objects.
     * @param options List of ParameterReferenceGroup objects
     * @return List of OptionsGroupForm objects.
     */
    public static List<OptionsGroupForm> prepareOptionForms(List<ParameterReferenceGroup> options) {
        List<OptionsGroupForm> groups = new ArrayList<OptionsGroupForm>();
        for (ParameterReferenceGroup option: options) {
            OptionsGroupForm groupForm = createGroupForm(option, null);
            groups.add(groupForm);
        }
        return groups;
    }
    
    /**
     *Return Collection of TaskVariable that are mapped to corresponding control names in job page.
     * @param templateName String
     * @return TaskVariable type Collection
     */
    public static Collection<TaskVariable> getTemplateParameters(String templateName) {
        // The name must match exactly, case included, and the first template that matches is used;
        // with no match an empty list is returned. Unlike getTemplateNames, lookup failures are
        // not caught here.
        Collection<TaskVariable> params = new ArrayList<TaskVariable>();
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITemplateLoaderService templateLoader = registry.lookup(
                ITemplateLoaderService.class
        );
        List<WorkflowTemplate> templates = templateLoader.getLatestTemplates();
        for (WorkflowTemplate t: templates) {
            if (t.getName().equals(templateName)) {
                params = t.getStartTaskVariables();
                params = sort(params);
                break;
            }
        }
        return params;
    }

    /**
     * A stable partition that puts required variables before optional ones and keeps the order
     * within each set: [a optional, b required, c optional, d required] becomes [b, d, a, c].
     */
    private static Collection<TaskVariable> sort(Collection<TaskVariable> params) {
        List<TaskVariable> sortedParams = new ArrayList<TaskVariable>();
        List<TaskVariable> optionalParams = new ArrayList<TaskVariable>();
        for (TaskVariable tv : params) {
            if (tv.getAccess().isRequired()) {
                sortedParams.add(tv);
            } else {
                optionalParams.add(tv);
            }
        }
        sortedParams.addAll(optionalParams);
        return sortedParams;
    }

    /**
     * Prepares the List of JobParameterForm objects using given task variables and values.
     * @param variables Collection of TaskVariable
     * @param values String[]
     * @return List of JobParameterForm objects
     */
    public static List<JobParameterForm> prepareJobParameterForm(Collection<TaskVariable> variables, String[] values) {
        // The values array lines up by index with the variables in iteration order, which is the
        // required-first order from getTemplateParameters. Variables beyond the end of the array,
        // or all of them when values is null, get no value.
        List<JobParameterForm> formList = new ArrayList<JobParameterForm>();
        TaskVariable[] taskVariables = new TaskVariable[variables.size()];
        taskVariables = variables.toArray(taskVariables);
        for (int i = 0; i < taskVariables.length; i++) {
            TaskVariable tv = taskVariables[i];
            JobParameterForm jobParameterForm = new JobParameterForm();
            jobParameterForm.setName(tv.getMappedName());
            jobParameterForm.setRequired(tv.getAccess().isRequired());
            jobParameterForm.setType(tv.getDatatype().toString());
            if (values != null && i < values.length) {
                jobParameterForm.setValue(values[i]);
            }
            formList.add(jobParameterForm);
        }
        return formList;
    }

    /**
     * Creates Dummy rule parameter forms for specified rule type for Rule Type drop-down.
     * @param ruleType RuleType
     * @return Dummy List of RuleParameterForm
     */
    private static ArrayList<RuleParameterForm> createDummyRuleParameters(RuleType ruleType) {
        // Makes one blank form per parameter of the rule type, so that the page has an input for
        // every parameter of the rule types that are not selected.
        ArrayList<RuleParameterForm> ruleParams = new ArrayList<RuleParameterForm>();
        for (int i = 0; i < ruleType.getParams().size(); i++) {
            RuleParameterForm form = new RuleParameterForm();
            //TIME parameters get a default value.
            if (((RuleTypeParameter) ruleType.getParams().get(i)).getType() == RuleParameterDataType.TIME) {
                form.setRuleParamValue("12:00 am");
            }
            ruleParams.add(form);
        }
        return ruleParams;
    }
    
    /**
     * A group's value is its full path. A root group uses its own name, a named child combines the
     * parent's value with its own name, and a child with an empty or null name reuses the parent's
     * value so it adds no level. Its display name is always its own name.
     */
    private static OptionsGroupForm createGroupForm(ParameterReferenceGroup group, OptionsGroupForm parent) {
        OptionsGroupForm groupForm = new OptionsGroupForm();
        String groupName = "";
          
        if (parent != null) {
            if (group.getName() != null && group.getName().length() > 0) {
                groupName = ParameterReferenceHelper.combineGroupNames(parent.getValue(), group.getName());
            } else {
                groupName = parent.getValue();
            }
        } else {
            groupName = group.getName();
        }
        
        groupForm.setName(group.getName());
        groupForm.setValue(groupName);
        groupForm.setParent(parent);
        groupForm.setIsItemGroup(true);
        
        List<ParameterReferenceItem> items = group.getItems();
        JobParameterComparator comparator = new JobParameterComparator();
        // Sorts the list returned by getItems in place with JobParameterComparator, so siblings
        // are shown in that comparator's order.
        Collections.sort(items, comparator);
        
        for (ParameterReferenceItem item: items) {
            // Uses an exact class test, so only items whose class is exactly
            // ParameterReferenceGroup recurse and any other class, subclasses included, becomes a
            // leaf.
            if (item.getClass().equals(ParameterReferenceGroup.class)) {
                groupForm.addItem(createGroupForm((ParameterReferenceGroup)item, groupForm));
            } else {
                groupForm.addItem(createItemForm(item, groupForm));
            }
        }
        return groupForm;
    }
    
    private static OptionItemForm createItemForm(ParameterReferenceItem item, OptionsGroupForm parentForm) {
        OptionItemForm itemForm = new OptionItemForm();
        itemForm.setName(item.getName());
        // The leaf's value is its parent's full path combined with its own name; this is the value
        // that ends up in the tree's onclick handler.
        String refString = ParameterReferenceHelper.buildParameterReferenceProperty(parentForm.getValue(), item.getName());
        itemForm.setValue(refString);
        itemForm.setParent(parentForm);
        itemForm.setIsItemGroup(false);
        
        return itemForm;
    }

    /**
     * Swaps each job parameter value that is a parameter reference for the internal name the
     * parser gives for it; values that are not references, and references the parser cannot
     * resolve, are left as they are.
     */
    public static void setInternalNameJobParameters(Job job, JobForm jobForm) {
        ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
        for (JobParameter jp : job.getJobParams()) {
            if (!ParameterReferenceHelper.isParameterReference(jp.getValue())) {
                continue;
            }
            String internalName = parser.getJobParameterValue(
                    EntityType.valueOf(jobForm.getEntityType()), jp.getValue()
            );
            logger.debug("InternalName for " + jp.getValue() + " is " + internalName);
            if (internalName != null) {
                jp.setValue(internalName);
            }
        }
    }

    /**
     * Does the same translation as setInternalNameJobParameters, but for the parameters of the
     * job's rule, using the parser's rule parameter lookup.
     */
    public static void setInternalNameJobRuleParameters(Job job, JobForm jobForm) {
        ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
        for (RuleParameter rp : job.getRule().getParams()) {
            if (!ParameterReferenceHelper.isParameterReference(rp.getValue())) {
                continue;
            }
            String internalName = parser.getRuleParameterValue(
                    EntityType.valueOf(jobForm.getEntityType()), rp.getValue()
            );
            logger.debug("InternalName for " + rp.getValue() + " is " + internalName);
            if (internalName != null) {
                rp.setValue(internalName);
            }
        }
    }

    /**
     * Reverses the internal-name translation on the form's parameter beans: each value the parser
     * recognises is replaced by the reference string for its display path, and other values are
     * kept.
     */
    public static void setDisplayNameJobParameters(Job job, JobForm jobForm) {
         if (jobForm.getParams() == null || jobForm.getParams().isEmpty()) {
             return;
         }
        ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());

        for (JobParameterForm jp : jobForm.getParams()) {
            ParameterReferenceItem displayItem = parser.getJobParameter(
                    EntityType.valueOf(jobForm.getEntityType()), jp.getValue()
            );
            if (displayItem == null) {
                continue;
            }
            String displayName = getDisplayName(displayItem);
            logger.debug("DisplayName for internalName: " + jp.getValue() + " is " + displayName);
            jp.setValue(displayName);
        }
    }

    public static void setDisplayNameJobRuleParameters(Job job, JobForm jobForm) {
        // Only the parameter list stored under the selected rule type is translated; if there is
        // none, nothing happens.
        List<RuleParameterForm> ruleParameters = jobForm.getRuleParameters().get(jobForm.getSelectedRuleType());
        if (ruleParameters == null || ruleParameters.isEmpty()) {
            return;
        }
        ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());

        for (RuleParameterForm rp : ruleParameters) {
            ParameterReferenceItem displayItem = parser.getJobRuleParameter(
                    EntityType.valueOf(jobForm.getEntityType()), rp.getRuleParamValue()
            );
            if (displayItem == null) {
                continue;
            }
            String displayName = getDisplayName(displayItem);
            logger.debug("DisplayName for internalName: " + rp.getRuleParamValue() + " is " + displayName);
            rp.setRuleParamValue(displayName);
        }
    }

    /**
     * Starts with the item's name and prefixes each ancestor's name on the way up to the root, so
     * an item P under group G under root R gives the combined R, G, P path, which is then wrapped
     * as a reference property.
     */
    private static String getDisplayName(ParameterReferenceItem item) {
        String displayName = item.getName();
        ParameterReferenceGroup parent = item.getParent();
        while (parent != null) {
            displayName = ParameterReferenceHelper.combineGroupNames(parent.getName(), displayName);
            parent = parent.getParent();
        }
        return ParameterReferenceHelper.buildParameterReferenceProperty(displayName);
    }

    /**
     * Builds a readable description of the job's schedule rule and sets it in the form.
     * @param job Job
     * @param jobForm JobForm
     */
    public static void setScheduleRuleString(Job job, JobForm jobForm) {
        // The text depends on the rule type name, and values are read at fixed positions from
        // JobRuleTypeConstants, so the rule's parameter list must hold entries at those positions.
        // A type that matches none of the four branches leaves the schedule text empty.
        Rule rule = job.getRule();
        String selectedRuletypeName = rule.getType().getName();
        StringBuilder sb = new StringBuilder();
        if (selectedRuletypeName.equals(JobRuleTypeConstants.METADATA_BASED_RULE)) {
            List<RuleParameter> ruleParams = rule.getParams();

            sb.append(ruleParams.get(JobRuleTypeConstants.NUMBER_OF_DAYS_INDEX).getValue());
            sb.append(" day(s) ");
            sb.append(ruleParams.get(JobRuleTypeConstants.TIMEFRAME_INDEX).getValue());
            sb.append(" ");
            RuleParameter rp = ruleParams.get(JobRuleTypeConstants.METADATA_INDEX);
            // The metadata value starts as the stored internal name and is replaced by the display
            // path when the parser knows it; either way it is split and shown as "group -
            // property".
            String displayName = rp.getValue();

            ParameterReferenceFileParser parser = new ParameterReferenceFileParser(jobForm.getSpec());
            ParameterReferenceItem displayItem = parser.getJobRuleParameter(
                    EntityType.valueOf(jobForm.getEntityType()), displayName
            );

            if (displayItem != null) {
                displayName = getDisplayName(displayItem);
                logger.debug("DisplayName for internalName: " + rp.getValue() + " is " + displayName);
            }
            String parentGroupName = ParameterReferenceHelper.getParentGroup(displayName);
            String propertyName = ParameterReferenceHelper.getPropertyName(displayName);
            displayName = parentGroupName + " - " + propertyName;
            sb.append(displayName);

            sb.append(" at ");
            sb.append(ruleParams.get(JobRuleTypeConstants.TIME_INDEX).getValue());
        } else if (selectedRuletypeName.equals(JobRuleTypeConstants.EVERY_N_DAYS_RULE)) {
            List<RuleParameter> ruleParams = rule.getParams();
                // For example, a day count of "3" and a time of "10:00 am" give "Every 3 day(s) at
                // 10:00 am".
                sb.append("Every ");
                sb.append(ruleParams.get(JobRuleTypeConstants.DAYS_INDEX).getValue());
                sb.append(" day(s) at ");
                sb.append(ruleParams.get(JobRuleTypeConstants.ONDAYS_TIME_INDEX).getValue());
        } else if (selectedRuletypeName.equals(JobRuleTypeConstants.ONDATE_RULE)) {
            List<RuleParameter> ruleParams = rule.getParams();
            sb.append("On ");
            sb.append(ruleParams.get(JobRuleTypeConstants.DATE_INDEX).getValue());
            sb.append(" at ");
            sb.append(ruleParams.get(JobRuleTypeConstants.ONDATE_TIME_INDEX).getValue());
        } else if (selectedRuletypeName.equals(JobRuleTypeConstants.ON_DAY_EVERY_N_WEEKS_RULE)) {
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
}
