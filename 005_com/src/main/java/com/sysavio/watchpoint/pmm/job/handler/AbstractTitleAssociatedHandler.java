package com.sysavio.watchpoint.pmm.job.handler;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.callback.AbstractJobCallback;
import com.sysavio.watchpoint.pmm.job.callback.CallbackHelper;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ParameterReferencePath;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for handlers that resolve a rule's parameter reference, search for the matching items and
 * pass them to processItems; the next callback runs only if a subclass calls it.
 */
public abstract class AbstractTitleAssociatedHandler extends AbstractJobCallback{
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Compared ignoring case against the rule type name.
	 */
	private static String NDAYS_FROM_METADATA = "NDaysFromMetadata";
	
	//Possible values for timeframe fields
	private static String BEFORE = "before";
	private static String AFTER =  "after";
	
	/**
	 * Returned by getParameterReferenceFieldIndex when the rule type has no PARAMETERREF
	 * parameter.
	 */
	private static int INVALID_INDEX = -1;
	private static int NUMBER_DAYS_INDEX = 0; //For a RuleType of type NDaysFromMetadata, the number of days is the first parameter.
	private static int TIMEFRAME_INDEX = 1; //....and the timeframe is the second parameter.
	
	public AbstractTitleAssociatedHandler(IJobCallback next) {
		super(next);
	}
	/**
	 * This method implements the strategy for finding objects associated to a title
	 * @param rulePfPath
	 * @param searchInfo
	 * @param jobExecutionDate
	 * @return the items found, or null
	 */
	protected abstract Collection<?> search(ParameterReferencePath rulePfPath, Map<String, Object> searchInfo, Date jobExecutionDate);
	/**
	 * This method implements how the searched for object will be processed, i.e. if it is discarded,
	 * merged or something else.
	 * @param items
	 * @param callbackInfo
	 */
	protected abstract void processItems(Collection<?> items, Map<String, Object> callbackInfo);
	
	/**
	 * Wraps the whole resolve-search-process sequence in one transaction.
	 */
	@Transactional
	@Override
	public void executeJob(Map<String, Object> callbackInfo, Date jobExecutionDate) {
		doExecute(callbackInfo, jobExecutionDate);
	}
	
	/**
	 * This method returns a Date that will be applied to the query used to search for the appropriate titles.
	 * For instance, if the rule type is NDaysFromMetadata and its parameters are 3 and after,
	 * this method will return a Date that has been decremented by 3 days from the jobExecutionDate.
	 * @param ruleTypeName
	 * @param ruleParameters
	 * @param jobExecutionDate
	 * @return Null value is returned if the rule type is not NDaysFromMetadata.
	 */
	protected Date  getSearchDate(String ruleTypeName, List<RuleParameter> ruleParameters, Date jobExecutionDate){
		// "after" moves the date back and "before" moves it forward, e.g. 3 and "after" from the
		// 10th gives the 7th. Any other timeframe leaves the execution date unchanged. The day
		// count must parse as an int, and the list must hold at least two parameters.
		Date ret = null;
		if (ruleTypeName.equalsIgnoreCase(NDAYS_FROM_METADATA)){
			Calendar cal = Calendar.getInstance();
			cal.setTime(jobExecutionDate);
			int numberOfDays = Integer.parseInt(ruleParameters.get(NUMBER_DAYS_INDEX).getValue());
			String timeframe = ruleParameters.get(TIMEFRAME_INDEX).getValue();
			
			if (timeframe.equalsIgnoreCase(AbstractTitleAssociatedHandler.AFTER))
				cal.add(Calendar.DATE, -numberOfDays);
			else if (timeframe.equalsIgnoreCase(AbstractTitleAssociatedHandler.BEFORE))
				cal.add(Calendar.DATE, numberOfDays);	
			ret = cal.getTime();
		}
		
		return ret;
	}
	
	/**
	 * This method returns the parameter reference field index for the rule parameter which
	 * value should be resolved by the configured reference evaluators. Returns -1 if the rule
	 *  type has no parameter field of type PARAMETERREF. It is also important to note that the 
	 *  order value in the RuleTypeParameter is one-based and is corrected by subtracting 1.
	 * @param ruleName
	 * @return the zero-based index, or -1
	 */
	protected int getParameterReferenceFieldIndex(String ruleName){
		IJobManager jobMgr = JobManager.getInstance();
		RuleType ruleType = jobMgr.getRuleType(ruleName);
		List<RuleTypeParameter> ruleTypeParams = ruleType.getParams();
		// Only the first PARAMETERREF parameter is used. A one-based order of 2 gives index 1, and
		// an order of 0 or less is kept as it is.
		int order = AbstractTitleAssociatedHandler.INVALID_INDEX;
		for (RuleTypeParameter ruleTypeParam : ruleTypeParams){
			if (ruleTypeParam.getType() == RuleParameterDataType.PARAMETERREF){
				order = ruleTypeParam.getOrder();
				order = order > 0 ? order -1 : order;//Order value in RuleTypeParameter is normalized with a 1. 
				break;//There should only be one parm of this type
			}
		}
		return order;
	}
	
	/**
	 * Nothing happens when the rule has no parameter reference or search returns null; an
	 * unresolvable reference is only logged.
	 */
	protected void doExecute(Map<String, Object> callbackInfo, Date jobExecutionDate) {
		String ruleName = (String)callbackInfo.get(JobScheduleInfoConstants.JOB_RULE_NAME);
		List<RuleParameter> ruleParameters = (List<RuleParameter>)callbackInfo.get(JobScheduleInfoConstants.JOB_RULE_PARAMETERS);
		int index = getParameterReferenceFieldIndex(ruleName);
		//if there is no field ref in this rule, there is nothing to do.
		if (index != AbstractTitleAssociatedHandler.INVALID_INDEX){
			// The index comes from the rule type definition, so the rule's parameter list must be
			// ordered to match it.
			RuleParameter parameterReference = ruleParameters.get(index);
			ReferenceEvaluatorChain evaluatorChain = ReferenceEvaluatorChain.getInstance();
			ParameterReferencePath rulePfPath = evaluatorChain.getPath(parameterReference.getValue());
			if (rulePfPath!= null){
				Collection<?> items= search(rulePfPath, callbackInfo, jobExecutionDate);
				if (items != null){
					processItems(items, callbackInfo);
				}
			}
			else{
				IContainer container = CallbackHelper.getContainer(callbackInfo);
				logger.warn("Property: " + parameterReference.getValue() 
						  + " in job: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME)
						  + " for " + container.getContainerType() + " : " + container.getContainerName() 
						  + " could not be resolved by any evaluator." );
			}
			
		}	
	}
}
