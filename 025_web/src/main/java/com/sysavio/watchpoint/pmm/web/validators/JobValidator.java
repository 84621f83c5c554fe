/*
 * Static validation hooks for a Struts job form, called through Commons Validator with the bean,
 * action, field, message list, validator and request. Each public entry point acts only when the
 * request's "method" parameter is createJob or updateJob, and returns true for any other request.
 * Failures are added to the shared ActionMessages under the current field key and logged. Before
 * returning, each check refills the form through JobFormPopulator.setRequiredInfoInForm. Template
 * parameters are checked against the latest workflow templates from the ServiceRegistry, rule
 * parameters against the RuleType from JobManager, and every date or time is parsed with a
 * non-lenient SimpleDateFormat.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.entities.JobRuleTypeConstants;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.ui.JobUIConstants;
import com.sysavio.watchpoint.pmm.job.util.Day;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobParameterForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.RuleParameterForm;
import com.sysavio.watchpoint.pmm.web.util.JobFormPopulator;
import com.sysavio.workflow.core.Datatype;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Validates job forms and rules. 
 *
 */
public class JobValidator {
   /**
    * Splits the form's comma-joined parameter names. Name i pairs with value i of the form's value
    * array, so both must keep the same order.
    */
   private static String PARAMETER_NAME_DELIMETER = ",";
   /**
    * Sentinel that getVariableIndex returns when a name is absent; both callers compare against it
    * before indexing the values array.
    */
   private static int INVALID_INDEX = -1;
   /**
    * Limit applied to the trimmed name, so a 26-character name fails and padding spaces do not
    * count.
    */
   private static int MAX_JOB_NAME_LENGTH = 25;
   /**
    * Field keys from the validation config. They are compared case-insensitively with
    * field.getKey() to pick which branch runs for a given call.
    */
   private static final String JOB_NAME = "name";
   private static final String JOB_START_DATE = "jobStartDate";
   private static final String JOB_END_DATE = "jobEndDate";
   private static final String JOB_SELECTED_RULETYPE = "selectedRuleType";
   private static final String JOB_SELECTED_TEMPLATE="selectedTemplate";
   
   /**
    * Set once at class load from getDurationFormat. The same value drives the duration parse and
    * the error text, so the two cannot disagree.
    */
   private static final String durationFormat=getDurationFormat();
   
   private static final Logger logger = Logger.getLogger(JobValidator.class);
   
   /**
    * Validates the job template parameters.
    * @param obj
    * @param action
    * @param field
    * @param msgs
    * @param validator
    * @param request
    * @return
    */
   public static boolean validateJobTemplateParams(Object obj, ValidatorAction action, Field field, 
          ActionMessages msgs, Validator validator, HttpServletRequest request){
      
      // Only create and update requests are validated, by the method parameter the action is
      // dispatched on; any other request passes.
      if("createJob".equals(request.getParameter("method"))||"updateJob".equals(request.getParameter("method"))){
      
         // The validator bean must be a JobForm; any other type throws ClassCastException here.
         JobForm jobForm=(JobForm)obj;
         List<String> paramNames = new ArrayList<String>();
         List<String> paramValues = new ArrayList<String>();
         String selectedTemplateName=jobForm.getSelectedTemplate();
         // Starts empty, so if no latest template has the selected name, both the required loop
         // and the datatype pass run over nothing and the method returns true.
         Collection<TaskVariable> params = new ArrayList<TaskVariable>();

         // get list of template parameters
         ServiceRegistry registry = ServiceRegistry.getDefault();
         ITemplateLoaderService templateLoader = 
            registry.lookup(ITemplateLoaderService.class);

         // Only the latest template versions are searched. Matching is exact and case-sensitive,
         // and the first template with that name wins.
         List<WorkflowTemplate> templates=templateLoader.getLatestTemplates();
      
         for(WorkflowTemplate t:templates ) {
            if(t.getName().equals(selectedTemplateName)){
               params=t.getStartTaskVariables();
               break;
            }
         }
      
         // get list of job parameter names
         String jobParamNames=jobForm.getJobParamNames();
         // Names are not trimmed after the split, so "a, b" yields " b", which does not match a
         // variable named "b". String.split also drops trailing empty entries.
         String[] jobParamNameList=jobParamNames.split(PARAMETER_NAME_DELIMETER);
         String[] values=jobForm.getValue();
          
         // get list of required parameter names from template
         for (TaskVariable currVariable : params) {
            // Only required variables are added. Each one adds exactly one name and one value,
            // which keeps the two lists the same length and aligned for validateRequiredSet.
            if(currVariable.isRequired()){
               paramNames.add(currVariable.getMappedName());
         
               int varIndex=getVariableIndex(currVariable.getMappedName(),jobParamNameList);
               if (varIndex!=INVALID_INDEX)
               {
                   // An empty value is stored as null. A whitespace-only value is trimmed to ""
                   // and is still reported by the trim check in validateRequiredSet.
                   if (values[varIndex].length() == 0) {
                      paramValues.add(null);
                   } else {
                      paramValues.add(values[varIndex].trim());
                   }
               }else{
                  // A required variable the form did not submit at all is treated the same as an
                  // empty one.
                  paramValues.add(null);
               }
            }
         }
      
         // check if all required fields are present in the form
         boolean isValid=validateRequiredSet(paramValues,paramNames,field,msgs, obj);

         // check if datatypes are valid
         List<JobParameterForm> paramForms=prepareJobParameterForm(params,values,jobParamNameList);
         // The datatype check sits on the left of &&, so it always runs and its messages are
         // collected even when the required check failed. It covers optional variables too.
         isValid=validateDataTypeSet(paramForms,field,msgs)&&isValid;
         // Runs whatever the outcome, so the form has its supporting data when the page is shown
         // again with errors.
         JobFormPopulator.setRequiredInfoInForm(jobForm);
         return isValid;
      }else{
         return true;
      }
   }
   
   /**
    * Validates the job dates.
    * @param obj
    * @param action
    * @param field
    * @param msgs
    * @param validator
    * @param request
    * @return
    */
   public static boolean validateJobDates(Object obj, ValidatorAction action, Field field, 
      ActionMessages msgs, 
      Validator validator, HttpServletRequest request){
      if("createJob".equals(request.getParameter("method")) || 
            "updateJob".equals(request.getParameter("method"))){
         JobForm jobForm=(JobForm)obj; 
         boolean isValid=true;
         
         // One call validates one field, chosen by field key. Only the start-date and end-date
         // keys do anything; any other key returns true.
         if(field.getKey().equalsIgnoreCase(JOB_START_DATE)){
            // A blank start date skips the date checks, but the time check below still runs and
            // then uses today's date.
            if(jobForm.getJobStartDate().trim().length() > 0){
               // startDateAllowed uses exact case, while the checks below use equalsIgnoreCase.
               boolean startDateAllowed = startDateAllowed(jobForm.getSelectedRuleType());
            	if (!startDateAllowed)
            	{
                   String errorMsg = "Job start date cannot be used for rule type: "+jobForm.getSelectedRuleType(); 
                   msgs.add(field.getKey(), 
                         new ActionMessage(errorMsg, false));
                   logger.debug("Adding error message: "+errorMsg);
                   isValid=false;
            	}
            	if (startDateAllowed)
                {
            		// Format check only. The past-date check below runs even if this one fails,
            		// and an unparseable date also counts as past, so one bad value can yield two
            		// messages.
            		if(!isValidDate(jobForm.getJobStartDate(),JobUIConstants.JOB_START_DATE_FORMAT)){
                        msgs.add(field.getKey(), 
                                 new ActionMessage("Job start date should be a valid date in the correct format("+JobUIConstants.JOB_START_DATE_FORMAT+").", false));
                        logger.debug("Adding error message:"+"Job start date should be a valid date in the correct format("+JobUIConstants.JOB_START_DATE_FORMAT+").");
                                 isValid=false;
                     }
            		// Compares the date alone at midnight, so today's date passes; the exact time
            		// is handled by the next block.
            		if(!jobForm.getSelectedRuleType().equalsIgnoreCase(JobRuleTypeConstants.ONDATE_RULE) && isDateInPast(jobForm.getJobStartDate(),JobUIConstants.JOB_START_DATE_FORMAT)){
                         msgs.add(field.getKey(), 
                                  new ActionMessage("Job start date should be current or in the future.", false));
                         logger.debug("Adding error message: Job start date should be current or in the future.");
                         isValid=false;
                      }
                }
            }
            
         	// Every rule type other than on-date must have a future start moment. For example, an
         	// empty start date with a rule time of 08:00 submitted at 09:00 is combined with
         	// today, lands in the past and fails.
         	if (!jobForm.getSelectedRuleType().equalsIgnoreCase(JobRuleTypeConstants.ONDATE_RULE))
         	{
        		// Null when the rule type is unknown or has no TIME parameter; that case is
        		// reported as the same error.
        		String time = getJobTime(jobForm);
        		//We should have time value for rule type other than ondate, in any case.. report error to user
        		if(time==null||isDateTimeInPast(jobForm.getJobStartDate(), JobUIConstants.JOB_START_DATE_FORMAT, time, JobUIConstants.JOB_RULE_TIME_FORMAT)){
                    msgs.add(field.getKey(), 
                             new ActionMessage("Job start date time should be in the future.", false));
                    logger.debug("Adding error message: Job start date time should be in the future.");
                    isValid=false;
                 }
         	}
         }else if(field.getKey().equalsIgnoreCase(JOB_END_DATE)){
            // A blank end date is allowed and skips all end-date checks.
            if(jobForm.getJobEndDate().trim().length() > 0){
               boolean endDateAllowed = endDateAllowed(jobForm.getSelectedRuleType());
               if (!endDateAllowed)
               {
                  String errorMsg = "Job end date cannot be used for rule type: "+jobForm.getSelectedRuleType(); 
            	  msgs.add(field.getKey(), 
                        new ActionMessage(errorMsg, false));
                  logger.debug("Adding error message: "+errorMsg);
                  isValid=false;
               }
               if (endDateAllowed)
               {
	               String jobEndDate=jobForm.getJobEndDate();
	               
	               if(!isValidDate(jobEndDate,JobUIConstants.JOB_END_DATE_FORMAT)){
	                        msgs.add(field.getKey(), 
	                                 new ActionMessage("Job end date should be a valid date in the correct format("+JobUIConstants.JOB_END_DATE_FORMAT+").", false));
	                        logger.debug("Adding error message:"+"Job end date should be a valid date in the correct format("+JobUIConstants.JOB_END_DATE_FORMAT+").");
	                        isValid=false;
	                     }
	               // Like the start date, an unparseable end date counts as past, so a badly
	               // formatted value gets both the format and the past-date messages.
	               if(isDateInPast(jobEndDate,JobUIConstants.JOB_END_DATE_FORMAT)){
	                        msgs.add(field.getKey(), 
	                                 new ActionMessage("Job end date should be current or in the future.", false));
	                        logger.debug("Adding error message: Job end date should be current or in the future.");
	                        isValid=false;
	                     }
               	}
            }
         }
         // Called on every create or update request, including when no date branch matched.
         JobFormPopulator.setRequiredInfoInForm(jobForm);
         
         return isValid;
      }else{
         return true;
      }
   }
   
   /**
    * Is start date allowed for rule type.
    * @param selectedRuleType
    * @return
    */
   public static boolean startDateAllowed(String selectedRuleType){
	   // Exact-case comparison, so selectedRuleType must not be null (equals on null throws
	   // NullPointerException). The only rule type refused is the on-date rule.
	   return !selectedRuleType.equals(JobRuleTypeConstants.ONDATE_RULE);   
   }

   /**
    * Is end date allowed for rule type.
    * @param selectedRuleType
    * @return
    */
   public static boolean endDateAllowed(String selectedRuleType){
	   // Same rule and precondition as startDateAllowed: only the on-date rule type refuses an end
	   // date.
	   return !selectedRuleType.equals(JobRuleTypeConstants.ONDATE_RULE);   
   }
   
   /**
    * Returns the value of the time parameter of the selected rule.
    * @param jobForm
    * @return
    */
   private static String getJobTime(JobForm jobForm){
		// Rule parameter forms are kept in a map keyed by rule type name. Only the list for the
		// selected rule type is read.
		String selectedRuleType=jobForm.getSelectedRuleType();
		List<RuleParameterForm> ruleParams = (List) jobForm.getRuleParameters().get(selectedRuleType);
		IJobManager mgr = JobManager.getInstance();
		// The RuleType supplies each parameter's datatype and order. The form list supplies the
		// submitted values, and the two are joined by order.
		RuleType type = mgr.getRuleType(selectedRuleType);	
	
		if (type != null){
			List<RuleTypeParameter> ruleTypeParams = type.getParams();
			// Only the first TIME-typed parameter is used. Its order value selects the matching
			// form entry.
			for (RuleTypeParameter p : ruleTypeParams){
				if (p.getType() == RuleParameterDataType.TIME){
					RuleParameterForm ruleParam = getRuleParam(ruleParams, p.getOrder());
					return ruleParam.getRuleParamValue();
				}
			}
		}
	   
	   return null;
   }
   
   
	/**
	 * Linear search that returns the first form parameter whose order equals the given one, or
	 * null when none matches.
	 */
	private static RuleParameterForm getRuleParam(List<RuleParameterForm> params, int order){
		for (RuleParameterForm p : params){
			if (p.getOrder() == order){
				return p;
			}
		}
		
		return null; 
	}	
   
   /**
    * Is data in past.
    * @param date
    * @param format
    * @return
    */
   public static boolean isDateInPast(String date,String format) {
      // Works at day granularity: both calendars are moved to midnight, so a date equal to today
      // returns false and only earlier days return true.
      try{        
         SimpleDateFormat timefomat = new SimpleDateFormat(format);        
         // Non-lenient, so out-of-range fields such as month 13 throw ParseException instead of
         // rolling over.
         timefomat.setLenient(false);
         Date d= timefomat.parse(date);
         Calendar jobCalendar = Calendar.getInstance();
         jobCalendar.setTime(d);  
         jobCalendar=resetTime(jobCalendar);
         Calendar currCalendar = Calendar.getInstance();
         currCalendar.setTime(new Date());
         currCalendar=resetTime(currCalendar);                
         return jobCalendar.before(currCalendar);
      }catch(ParseException e){
         logger.error("Error while parsing date while determining if its in the future: " + e.toString());
      }
      // Reached only after a parse failure, so an unparseable date is treated as past; callers
      // rely on this to reject it.
      return true;     
   }
   
   /**
    * Resests calendar time to 0.
    * @param c
    * @return
    */
   private static Calendar resetTime(Calendar c)
   {
      // HOUR is the 12-hour field, so AM_PM must also be cleared, or a PM time would stay at noon.
      // The calendar is changed in place and returned.
      c.set(Calendar.HOUR,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MILLISECOND,0);
      c.set(Calendar.AM_PM,0);
      return c;         
   }

   /**
    * Vaildates job rule parameters.
    * @param obj
    * @param action
    * @param field
    * @param msgs
    * @param validator
    * @param request
    * @return
    */
   public static boolean validateJobRuleParams(Object obj, ValidatorAction action, Field field, ActionMessages msgs, 
                                               Validator validator, HttpServletRequest request){
      if("createJob".equals(request.getParameter("method")) || 
         "updateJob".equals(request.getParameter("method"))){
         
         boolean isValid=true;
         JobForm jobForm=(JobForm)obj; 
         String selectedRuleType=jobForm.getSelectedRuleType();
         
         // The returned array lines up with ruleType.getParams(). Each helper below pairs
         // ruleParams[i] with parameter i, so the array must be at least as long as the parameter
         // list.
         String[] ruleParams=JobFormPopulator.getRuleParamsForSelectedRule(jobForm);
         
         IJobManager jobMgr=JobManager.getInstance();
         RuleType ruleType=jobMgr.getRuleType(selectedRuleType);
         List<RuleTypeParameter> ruleTypeParams=ruleType.getParams();
         
         // check if all required parameters registered in database are present in the form submitted
         isValid=validateRequiredRuleTypeParameters(ruleTypeParams,ruleParams,field,msgs);
         
         // validate data type of rule parameters
         isValid=validateRuleParamsDataTye(ruleTypeParams,ruleParams,field,msgs)&&isValid;
         
         // validate parameters for ruletype
         isValid=validateRuleParams(ruleType,ruleParams,field,msgs)&&isValid;
         
         JobFormPopulator.setRequiredInfoInForm(jobForm);
         return isValid;
      }else{
         return true;
      }
   }
   
   /**
    * Validates rule parameters.
    * @param ruleType
    * @param ruleParams
    * @param field
    * @param msgs
    * @return
    */
   private static boolean validateRuleParams(RuleType ruleType, String[] ruleParams, Field field, 
                                             ActionMessages msgs){
      
      // Checks that depend on the rule type. Each branch returns at its first failure, so at most
      // one message comes from here.
      String ruleTypeName=ruleType.getName();
      List<RuleTypeParameter> ruleTypeParams=ruleType.getParams();
         
      if(ruleTypeName.equalsIgnoreCase(JobRuleTypeConstants.ONDATE_RULE)){
        // The on-date date must be today or later. A blank or unparseable date also fails here,
        // because isDateInPast returns true on parse failure.
        if(isDateInPast(ruleParams[JobRuleTypeConstants.DATE_INDEX],JobUIConstants.JOB_RULE_PARAM_DATE_FORMAT)){
           String parameterName=ruleTypeParams.get(JobRuleTypeConstants.DATE_INDEX).getName();
           msgs.add(field.getKey(), 
                    new ActionMessage(parameterName+" should be current or in the future.", false));
           logger.debug("Adding error message: "+parameterName+"  should be current or in the future.");
           return false;              
        }
           
        // Reached only when the date is today or later. For example, today's date with a time an
        // hour before now passes the day check but fails here.
        if(isDateTimeInPast(ruleParams[JobRuleTypeConstants.DATE_INDEX],JobUIConstants.JOB_RULE_PARAM_DATE_FORMAT,ruleParams[JobRuleTypeConstants.ONDATE_TIME_INDEX],JobUIConstants.JOB_RULE_TIME_FORMAT)){
           msgs.add(field.getKey(), 
                    new ActionMessage("Job rule date time should be in the future.", false));
           logger.debug("Adding error message: Job rule date time should be in the future.");
           return false;
        }
      }else if(ruleTypeName.equalsIgnoreCase(JobRuleTypeConstants.EVERY_N_DAYS_RULE)){
         // parse interval
         int numberOfDays;
         try{
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
            // which ends the check without another message.
            numberOfDays=Integer.parseInt(ruleParams[JobRuleTypeConstants.DAYS_INDEX]);
         }catch(NumberFormatException ex){
            // the required and integer checks have already reported this value
            return false;
         }
         // Zero is rejected here and negatives in validateRuleParamsDataTye, so an accepted day
         // interval is 1 or more.
         if(numberOfDays==0){
           String parameterName=ruleTypeParams.get(JobRuleTypeConstants.DAYS_INDEX).getName();
           msgs.add(field.getKey(), 
                    new ActionMessage(parameterName+" for rule cannot be 0.", false));
           logger.debug("Adding error message:"+parameterName+" for rule cannot be 0.");  
           return false;
         }
      } else if(ruleTypeName.equalsIgnoreCase(JobRuleTypeConstants.ON_DAY_EVERY_N_WEEKS_RULE)){
         // parse interval
         int numberOfWeeks;
         try{
            // Same parsing rule as the day interval, using the week parameter position.
            numberOfWeeks=Integer.parseInt(ruleParams[JobRuleTypeConstants.WEEK_INDEX]);
         }catch(NumberFormatException ex){
            // the required and integer checks have already reported this value
            return false;
         }
          // A zero week interval is rejected; together with the negative check, week intervals
          // must be 1 or more.
          if(numberOfWeeks==0){
            String parameterName=ruleTypeParams.get(JobRuleTypeConstants.WEEK_INDEX).getName();
            msgs.add(field.getKey(), 
                     new ActionMessage(parameterName+" for rule cannot be 0.", false));
            logger.debug("Adding error message:"+parameterName+" for rule cannot be 0.");  
            return false;
          }
      }
      
      // Rule types not named above get no extra checks.
      return true;
   }
   
   /**
    * Validates required items.
    * @param obj
    * @param action
    * @param field
    * @param msgs
    * @param validator
    * @param request
    * @return
    */
   public static boolean validateRequiredItem(Object obj, ValidatorAction action, Field field, 
         ActionMessages msgs, Validator validator, HttpServletRequest request){
      if("createJob".equals(request.getParameter("method")) 
            || "updateJob".equals(request.getParameter("method"))){
         boolean isValid=true;
         JobForm jobForm=(JobForm)obj; 
      
         // Three independent checks keyed by field name. A call runs at most one, for the field it
         // was invoked for.
         if(field.getKey().equalsIgnoreCase(JOB_NAME)){
           if(jobForm.getName()==null||jobForm.getName().trim().length()==0){
              msgs.add(field.getKey(), 
                       new ActionMessage("Job name is required.", false));
              logger.debug("Adding error message: Job name is required.");
              isValid=false;
           }
           // Checked separately from the blank check, so an over-long name gets only this message.
           // For example, "  abc  " trims to 3 and passes.
           if(jobForm.getName()!=null&&jobForm.getName().trim().length()>MAX_JOB_NAME_LENGTH){
              msgs.add(field.getKey(), 
                       new ActionMessage("Job name length should be <= "+MAX_JOB_NAME_LENGTH +".", false));
              logger.debug("Adding error message:"+"Job name length should be <= "+MAX_JOB_NAME_LENGTH +".");
              isValid=false;
           }
         }
      
         if(field.getKey().equalsIgnoreCase(JOB_SELECTED_RULETYPE)){
            // A null, empty or whitespace-only rule type counts as not selected.
            if(jobForm.getSelectedRuleType()==null||jobForm.getSelectedRuleType().trim().length()==0){
               msgs.add(field.getKey(), 
                        new ActionMessage("Schedule rule must be selected for job.", false));
               logger.debug("Adding error message:Schedule rule must be selected for job.");
               isValid=false;
            }
         }
         if(field.getKey().equalsIgnoreCase(JOB_SELECTED_TEMPLATE)){
            if(jobForm.getSelectedTemplate()==null||jobForm.getSelectedTemplate().trim().length()==0){
               msgs.add(field.getKey(), 
                        new ActionMessage("A template must be selected for the job.", false));
               logger.debug("Adding error message:A template must be selected for the job.");
               isValid=false;
            }
         }
         
         // As in the other entry points, runs whatever the outcome.
         JobFormPopulator.setRequiredInfoInForm(jobForm);
         return isValid;
      }else{
         return true;
      }
   }
   
   /**
    * Validates required rule type parameters.
    * @param ruleTypeParams
    * @param ruleParams
    * @param field
    * @param msgs
    * @return
    */
   private static boolean validateRequiredRuleTypeParameters(List<RuleTypeParameter> ruleTypeParams, String[] ruleParams, Field field, ActionMessages msgs) {
      boolean isValid=true;
      // Positional pairing: parameter i of the rule type is matched with ruleParams[i]. A required
      // parameter that is null or whitespace-only gets one message.
      for(int i=0;i<ruleTypeParams.size();i++){
        if(ruleTypeParams.get(i).getIsRequired()){
           if(ruleParams[i]==null||ruleParams[i].trim().length()==0){
              msgs.add(field.getKey(), 
                       new ActionMessage(ruleTypeParams.get(i).getName()+" for rule is required.", false));
              logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" for rule  is required.");
              isValid=false; 
           }
        }
      }
      return isValid;
   }

   /**
    * Validates rule parameters data types.
    * @param ruleTypeParams
    * @param ruleParams
    * @param field
    * @param msgs
    * @return
    */
   private static boolean validateRuleParamsDataTye(List<RuleTypeParameter> ruleTypeParams, String[] ruleParams,Field field, ActionMessages msgs){
      boolean isValid=true;
      for(int i=0;i<ruleTypeParams.size();i++){
        // only validate non-empty entries
        if(ruleParams[i]!=null&&ruleParams[i].trim().length()!=0){
           RuleParameterDataType type=ruleTypeParams.get(i).getType();
           // isValidDate also demands that the trimmed value be exactly as long as the pattern.
           if (type == RuleParameterDataType.DATE) {
              if(!isValidDate(ruleParams[i],JobUIConstants.JOB_RULE_PARAM_DATE_FORMAT)){
                 msgs.add(field.getKey(), 
                          new ActionMessage(ruleTypeParams.get(i).getName()+" should be a valid date in the correct format("+JobUIConstants.JOB_RULE_PARAM_DATE_FORMAT+").", false));
                 logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" should be a valid date in the correct format("+JobUIConstants.JOB_RULE_PARAM_DATE_FORMAT+").");
                 isValid=false;
              }
           }else if (type == RuleParameterDataType.DAY) {
              // Only exact Day constant names pass, since enum lookup is case-sensitive.
              if(!isValidDay(ruleParams[i])){
                 msgs.add(field.getKey(), 
                          new ActionMessage(ruleTypeParams.get(i).getName()+" should be a valid week day.", false));
                 logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" should be a valid week day.");
                 isValid=false;
              }
           }else if (type == RuleParameterDataType.INTEGER) {
              try
              {
                 // Text beyond the int range fails to parse and gets the "valid integer" message.
                 // Zero passes here and is refused for interval rules in validateRuleParams.
                 int number=Integer.parseInt(ruleParams[i]);
                 if(number<0)
                 {
                       msgs.add(field.getKey(), new ActionMessage(ruleTypeParams.get(i).getName()+" must be a valid positive integer.", false));
                       logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" must be a valid positive integer.");
                       isValid=false;
                 }
              }catch(NumberFormatException ex){
                 msgs.add(field.getKey(), 
                          new ActionMessage(ruleTypeParams.get(i).getName()+" must be a valid integer.", false));
                 logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" must be a valid integer.");
                 isValid=false;
              } 
           } else if (type == RuleParameterDataType.OPTIONS) {
              if(ruleParams[i]==null||ruleParams[i].trim().length()==0){
                 msgs.add(field.getKey(), 
                          new ActionMessage(ruleTypeParams.get(i).getName()+" must be a valid available option.", false));
                 logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" must be a valid available option.");
                 isValid=false;
              }
           } else if (type == RuleParameterDataType.PARAMETERREF) {
              // A parameter reference must begin with the reference prefix. Plain text, even when
              // non-empty, is refused.
              if(ruleParams[i]==null||ruleParams[i].trim().length()==0||!ruleParams[i].startsWith(ParameterReferenceHelper.PROPERTY_REFERENCE_PREFIX)){
                 msgs.add(field.getKey(), 
                          new ActionMessage(ruleTypeParams.get(i).getName()+" must be a valid parameter reference. Use available drop down.", false));
                 logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" must be a valid parameter reference.Use available drop down.");
                 isValid=false;
              }
           }else if (type == RuleParameterDataType.TIME) {
              try{        
                 // The SimpleDateFormat constructor throws IllegalArgumentException for a bad
                 // pattern; that case is caught below and reported as a bad time.
                 SimpleDateFormat timefomat = new SimpleDateFormat(JobUIConstants.JOB_RULE_TIME_FORMAT);        
                 timefomat.setLenient(false);
                 // Only parse success is checked, with no length check as in isValidDate.
                 timefomat.parse(ruleParams[i]);
              }catch(ParseException e){
                 msgs.add(field.getKey(), 
                          new ActionMessage(ruleTypeParams.get(i).getName()+" should be a valid time in the correct format("+JobUIConstants.JOB_RULE_TIME_FORMAT+").", false));
                 logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" should be a valid time in the correct format("+JobUIConstants.JOB_RULE_TIME_FORMAT+").");
                 isValid=false;
              }catch(IllegalArgumentException e){
                 msgs.add(field.getKey(), 
                          new ActionMessage(ruleTypeParams.get(i).getName()+" should be a valid time in the correct format("+JobUIConstants.JOB_RULE_TIME_FORMAT+").", false));
                 logger.debug("Adding error message:"+ruleTypeParams.get(i).getName()+" should be a valid time in the correct format("+JobUIConstants.JOB_RULE_TIME_FORMAT+").");
                 isValid=false;
              }
           }
        }
      }
      return isValid;      
   }
   
   /**
    * Validates rule week day
    * @param ruleDay
    * @return
    */
   private static boolean isValidDay(String ruleDay){
      // Enum.valueOf throws IllegalArgumentException for a value that is no day name: not a valid day.
      Day day;
      try{
         // Lookup by constant name, so the value must match a Day name exactly.
         day=Day.valueOf(ruleDay);
      }catch(IllegalArgumentException ex){
         return false;
      }
      if(day!=null){
         return true;
      }
      return false;
   }
   
   /**
    * Prepares job parameter forms.
    * @param params
    * @param paramValues
    * @param paramNames
    * @return
    */
   private static List<JobParameterForm> prepareJobParameterForm(Collection<TaskVariable> params,
                                                                 String[] paramValues,  
                                                                 String[] paramNames){
   
      // One form entry is made for every template variable, required or not, carrying its name,
      // required flag, datatype text and raw value.
      List<JobParameterForm> jobParameters=new ArrayList<JobParameterForm>();
      JobParameterForm jobParameter; 
      for (TaskVariable currVariable : params) {
         jobParameter=new JobParameterForm();
         jobParameter.setName(currVariable.getMappedName());
         jobParameter.setRequired(currVariable.isRequired());
         // The datatype is stored as text and later matched case-insensitively against the
         // toString of the Datatype constants in validateField.
         jobParameter.setType(currVariable.getDatatype().toString());
         int index=getVariableIndex(currVariable.getMappedName(),paramNames);
         if (index!=INVALID_INDEX)
         {
            // The raw, untrimmed value is used here, unlike the required check, which trims.
            jobParameter.setValue(paramValues[index]);
         }else{
            jobParameter.setValue(null);
         }
         jobParameters.add(jobParameter);
      }
      return jobParameters;
   }
   
   /**
    * Returns index of specified paramter in list of parameters.
    * @param variableName
    * @param list
    * @return
    */
   private static int getVariableIndex(String variableName, String[] list)
   {
       // Case-insensitive and first match wins. For example, with names ["Host","port"], looking
       // up "PORT" returns 1 and "user" returns -1.
       int index = INVALID_INDEX;
       for (int i = 0; i < list.length; i++)
       {
           if (list[i].equalsIgnoreCase(variableName))
           {
               index = i;
               break;
           }
       }
       return index;
   }
   
   /**
    * All required fields present in the form.
    * @param params
    * @param paramNames
    * @param field
    * @param msgs
    * @param obj
    * @return
    */
   private static boolean validateRequiredSet(List<String> params, List<String> paramNames, Field field, ActionMessages msgs, Object obj){
      logger.debug("list of paramNmes: " + paramNames);
      logger.debug("list of params: " + params);
      boolean noErrors = true;
      // The two lists are parallel, built together in validateJobTemplateParams. Every blank entry
      // is reported, not only the first.
      for (int i=0; i< paramNames.size(); i++) {
         if (params.get(i) == null || params.get(i).trim().equals("")) {
            msgs.add(field.getKey(), 
                     new ActionMessage(paramNames.get(i) + " is required.", false));
            logger.debug("Adding error message:"+paramNames.get(i) + " is required.");
            noErrors = false;
         } 
      }
      return noErrors;
   }

   /**
    * Validates data types for all params.
    * @param paramList
    * @param field
    * @param msgs
    * @return
    */
   private static boolean validateDataTypeSet(List<JobParameterForm> paramList, Field field, ActionMessages msgs) {
      boolean noErrors = true;
      for (JobParameterForm parameter : paramList) {
         //validate param datatype
         noErrors = validateField(parameter, field, msgs) && noErrors;
      }
      return noErrors;
   }
   
   /**
    * Validates param datatypes.
    * @param param
    * @param field
    * @param msgs
    * @return
    */
   private static boolean validateField(JobParameterForm param, Field field, ActionMessages msgs) {
      boolean isValid=true;
      // A parameter with no datatype text is reported and gets no value check.
      if (param.getType()==null||param.getType().equals("")) {
         msgs.add(field.getKey(), 
                  new ActionMessage(param.getName() + " does not have a datatype associated with it.", false));
         logger.debug("Adding error message:"+param.getName() + " does not have a datatype associated with it.");
         isValid=false;
      } else {
         //skip null, empty and parameter reference values
         if(param.getValue() == null || param.getValue().toString().equals("") || param.getValue().startsWith(ParameterReferenceHelper.PROPERTY_REFERENCE_PREFIX)){
            return isValid;   
         }else{
            if (param.getType().equalsIgnoreCase(Datatype.INT.toString())) {
               try {
                  // The value is untrimmed, so " 5" fails to parse and is reported as not an
                  // integer.
                  Integer.parseInt(param.getValue().toString());
               } catch (NumberFormatException ex) {
                  msgs.add(field.getKey(), 
                           new ActionMessage(param.getName() + " must be a valid integer.", false));
                  logger.debug("Adding error message:"+param.getName() + " must be a valid integer.");
                  isValid=false;
               }
           } else if (param.getType().equalsIgnoreCase(Datatype.BOOLEAN.toString())) {
               // Only the exact lowercase words "true" and "false" are accepted.
               if (!param.getValue().toString().equals("true")  && (!param.getValue().toString().equals("false") )) {
                  msgs.add(field.getKey(), 
                           new ActionMessage(param.getName() + " must be true or false.", false));
                  logger.debug("Adding error message:"+param.getName() + " must be true or false.");
                  isValid=false;
               }
           } else if (param.getType().equalsIgnoreCase(Datatype.DESTINATION.toString())) {
               // The destination must name a non-directory path whose parent folder exists and is
               // readable.
               if (!folderExists(param.getValue().toString())) {
                   msgs.add(field.getKey(), 
                            new ActionMessage(param.getName() + " is incorrect. "+ param.getValue() + " is an invalid file or path.", false));
                   logger.debug("Adding error message:"+param.getName() + " is incorrect. "+ param.getValue() + " is an invalid file or path.");
                   isValid=false;
               }
           } else if (param.getType().equalsIgnoreCase(Datatype.DATE.toString())) {
              // Template date parameters use their own pattern constant, separate from the rule
              // and job date patterns.
              if(!isValidDate(param.getValue().toString(),JobUIConstants.JOB_PARAM_DATE_FORMAT)){
                 msgs.add(field.getKey(), 
                          new ActionMessage(param.getName()+" should be a valid date in the correct format("+JobUIConstants.JOB_PARAM_DATE_FORMAT+").", false));
                 logger.debug("Adding error message:"+param.getName()+" should be a valid date in the correct format("+JobUIConstants.JOB_PARAM_DATE_FORMAT+").");
                 isValid=false;
              }
           } else if (param.getType().equalsIgnoreCase(Datatype.DURATION.toString())) {
               // Datatypes not listed in this chain are accepted without a value check.
               if(!isValidDuration(param.getValue().toString())){
                  msgs.add(field.getKey(), 
                           new ActionMessage(param.getName()+" is not in the correct format("+durationFormat+").", false));
                  logger.debug("Adding error message:"+param.getName()+" is not in the correct format("+durationFormat+").");
                  isValid=false;
               }   
           }
         }
      } 
      return isValid;
   }
      
   /**
    * gets duration in string format.
    * @return
    */
   private static String getDurationFormat()
   {
      // Hours, minutes and seconds. The 24-hour "HH" field limits hours to 0 to 23 when parsing is
      // non-lenient.
      return "HH:mm:ss";
   }

   private static boolean isValidDuration(String duration){
      // Non-lenient, so "25:00:00" or "10:61:00" fail to parse and the duration is invalid.
      SimpleDateFormat format = new SimpleDateFormat(durationFormat);        
      format.setLenient(false);
      try {
       format.parse(duration);
       return true;  
      }catch(ParseException e){
       //an unparseable duration is reported as invalid
      }
      return false;    
   }
   
   private static boolean isValidDate(String value, String format){
      try{
         SimpleDateFormat df = new SimpleDateFormat(format);
         df.setLenient(false);
         df.parse(value);
         // Parse success alone is not enough, since parse accepts a valid prefix and non-padded
         // fields. The trimmed value must also be exactly as long as the pattern, so an
         // 8-character value against a 10-character pattern fails.
         if(value.trim().length()==format.length()){
            return true;   
         }
         return false;
      }catch (ParseException e){
         return false;
      }catch(IllegalArgumentException e){
         return false;
      }
   }
   
   private static boolean folderExists(String filePath) {
      File file = new File(filePath);
      
      // Rejects a doubled slash or doubled backslash after the first two characters. Skipping
      // those two still allows a path that starts with such a pair.
      if((filePath.length()>2&&(filePath.substring(2).lastIndexOf("//")!=-1||filePath.substring(2).lastIndexOf("\\\\")!=-1))){
         return false;
      }
      // A bare name such as "report.txt" has no parent and is refused, so the path must include a
      // folder.
      if(file.getParent()==null){
         return false;
      }
      File dir = new File(file.getParent());
      
      // Accepts a path that is not itself a directory inside an existing, readable directory. For
      // example, "out/report.txt" passes when "out" is a readable folder, whether or not the file
      // exists.
      if(!file.isDirectory()&&dir.isDirectory() && dir.exists() && dir.canRead()) {
          return true;
      }
      return false;
  }  

   private static boolean isDateTimeInPast(String date, String dateFormat, String time, String timeFormat){

	   try {
		   Calendar cDate = Calendar.getInstance();
		   SimpleDateFormat dateformat = new SimpleDateFormat(dateFormat);        
		   dateformat.setLenient(false);
		   
		   // An empty date means today: the calendar keeps the current date and only the time
		   // fields are replaced below.
		   if (date.length() > 0)
		   {
			   Date jobDate=dateformat.parse(date);
			   cDate.setTime(jobDate);
		   }else{
			   cDate.setTime(new Date());
		   }
		   
		   SimpleDateFormat timefomat = new SimpleDateFormat(timeFormat);        
		   timefomat.setLenient(false);
		   
		   // Only the hour and minute of the parsed time are used; seconds are set to zero below.
		   Date jobTime =timefomat.parse(time);
		   Calendar cTime = Calendar.getInstance();
		   cTime.setTime(jobTime);
	  
		   // HOUR_OF_DAY is set after AM_PM, so the 24-hour value decides. For example, time 14:30
		   // on today's date checked at 15:00 returns true.
		   cDate.set(Calendar.AM_PM, cTime.get(Calendar.AM_PM));
		   cDate.set(Calendar.HOUR_OF_DAY, cTime.get(Calendar.HOUR_OF_DAY));
		   cDate.set(Calendar.MINUTE, cTime.get(Calendar.MINUTE));
		   cDate.set(Calendar.SECOND, 0);
		   
		   Calendar cNow = Calendar.getInstance();
		   cNow.setTime(new Date());

	 	   return cDate.before(cNow);
		   
	   } catch(ParseException e){

		   String errorMsg = "Error while checking if dateTime is in future: " + e.getMessage()+e.getStackTrace();
		   logger.error(errorMsg);
	   }
       // Reached only after a parse failure, so a bad date or time counts as past and callers
       // report it as not in the future.
       return true;
   }   
   
}
