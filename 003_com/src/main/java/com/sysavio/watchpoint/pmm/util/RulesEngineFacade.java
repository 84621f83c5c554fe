package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.rules.service.RuleResultsBuilder;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.Priority;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.ValidationMessage;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RulesEngineFacade {

	private static final Logger logger = Logger.getLogger(RulesEngineFacade.class);
	private RulesEngineFacade() {}
	
	@Deprecated
	public static Title nationalize(Title title, String nationalizationType, String messageItemId) {
		
		// TreEvent.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException for null.
		return nationalize(title, TreEvent.valueOf(nationalizationType), messageItemId);
	}

	@Deprecated
	public static Title nationalize(Title title, TreEvent nationalizationType, String messageItemId) {
		
		//run the normalization rules on the title
		RuleResults ruleResults = getRuleEventHandler().runNormalizeRule(title, nationalizationType, messageItemId);
		
		// With no rule results the input title is returned unchanged.
		if (ruleResults != null) {
			
			return ruleResults.getTitle();
		}
		
		return title;
	}
	
	public static NormalizedItem nationalizeTitle(Title title, String nationalizationType, String messageItemId) {
		
		return nationalizeTitle(title, TreEvent.valueOf(nationalizationType), messageItemId);
	}

	public static NormalizedItem nationalizeTitle(Title title, TreEvent nationalizationType, String messageItemId) {
		
		//run the normalization rules on the title
		RuleResults ruleResults = getRuleEventHandler().runNormalizeRule(title, nationalizationType, messageItemId);
		
		// With no rule results the title is wrapped unchanged, so callers always get a non-null
		// item.
		if (ruleResults != null) {
			
			return RuleResultsBuilder.composeNormalizedItem(ruleResults);
		}
		
		return new NormalizedItem(title);
	}

	public static List<ValidationMessage> validate(Title title) {
		
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		// This list is filled but never used.
		List<Title> titles = new ArrayList<Title>();
		titles.add(title);
		
		//run the validation rules on the title
		RuleResults ruleResults = getRuleEventHandler().runValidateRuler(title);
		
		// No rule results means no messages, returned as an empty list rather than null.
		if (ruleResults == null) {
			return validationMessages;
		} 
		else {
			
			// set isEmailNotify flag from ruleResults to ValidationMessage
			Map<Integer, Boolean> ruleSetEmailNotifyMap = ruleResults.getRuleSetEmailNotifyMap();
			
			for(ActionMessage message : ruleResults.getMessages()) {
				// Every message is cast to ValidationMessage, so any other ActionMessage type
				// throws ClassCastException.
				ValidationMessage vm = (ValidationMessage) message;
				if (ruleSetEmailNotifyMap.containsKey(vm.getRuleSetId())) {
					Boolean isEmailNotify = ruleSetEmailNotifyMap.get(vm.getRuleSetId());
					// Messages whose rule set has no entry, or a null entry, keep their own email
					// flag.
					if (isEmailNotify != null) {
						vm.setIsEmailNotify(isEmailNotify);
					}
				}
				validationMessages.add(vm);
			}
		}
				
		return validationMessages;
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization for the 
	 * title created event
	 * 
	 * @param title
	 */
	public static void sendUICreatedEvent(Title title) {
		sendEvent(TreEvent.UICREATED, title);		
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization
	 * for the title updated event
	 * 
	 * @param title
	 */
	public static void sendUIUpdatedEvent(Title title) {
		sendEvent(TreEvent.UIUPDATED, title);
	}
		
	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization for the 
	 * title nationalized event
	 * 
	 * @param title
	 */
	public static void sendNationalizedEvent(Title title) {
		sendEvent(TreEvent.NORMALIZED, title);
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization
	 * for the title ingested event
	 * 
	 * @param title
	 */
	public static void sendIngestedEvent(Title title) {
		sendEvent(TreEvent.INGESTED, title);
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization for the 
	 * title deleted event
	 * 
	 * @param title
	 */
	public static void sendDeletedEvent(Title title) {
		sendEvent(TreEvent.DELETED, title);
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization for the 
	 * title created event
	 * 
	 * @param titleId
	 */
	public static void sendUICreatedEvent(Long titleId) {
		// The title is loaded by id first; the handler receives whatever get returns, including
		// null for an unknown id.
		Title title = getTitleManager().get(titleId);
		sendEvent(TreEvent.UICREATED, title);		
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization
	 * for the title updated event
	 * 
	 * @param titleId
	 */
	public static void sendUIUpdatedEvent(Long titleId) {
		Title title = getTitleManager().get(titleId);
		sendEvent(TreEvent.UIUPDATED, title);
	}
		
	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization for the 
	 * title nationalized event
	 * 
	 * @param titleId
	 */
	public static void sendNationalizedEvent(Long titleId) {
		Title title = getTitleManager().get(titleId);
		sendEvent(TreEvent.NORMALIZED, title);
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization
	 * for the title ingested event
	 * 
	 * @param titleId
	 */
	public static void sendIngestedEvent(Long titleId) {
		Title title = getTitleManager().get(titleId);
		sendEvent(TreEvent.INGESTED, title);
	}

	/**
	 * This method calls RuleExecutionHandler.runRuler() method to run rules for Title validation and nationalization for the 
	 * title deleted event
	 * 
	 * @param titleId
	 */
	public static void sendDeletedEvent(Long titleId) {
		Title title = getTitleManager().get(titleId);
		sendEvent(TreEvent.DELETED, title);
	}
	
	/**
	 * This method calls RuleExecutionHandler.runPrioritizationRuler() method to run rules for title prioritization
	 * 
	 * @param titleId
	 * @return the process priority name
	 */
	public static String getPriority(Long titleId) {
		long t0 = System.currentTimeMillis();
		Title title = getTitleManager().get(titleId);
		long t1 = System.currentTimeMillis();
		logger.debug("Time taken to getTitle - time:" + (t1 - t0) + "  titleId = " + titleId);
		RuleResults ruleResults = getRuleEventHandler().runPrioritizationRuler(title);
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to runPrioritizationRuler - time:" + (t2 - t1) + "  titleId = " + titleId);
		// P10 is the fallback when rules produce no priority, but a null ruleResults would throw
		// on the next line.
		String processPriority = Priority.P10.name();
		Priority ruleResultsPriority = ruleResults.getPriority();
		if(ruleResultsPriority != null) {
			processPriority = ruleResultsPriority.name();
		}

		logger.debug("Returning ProcessPriority : " + processPriority + " for titleId : " + titleId);
		return processPriority;
	}


	
	//private methods
	
	private static ITitleManager getTitleManager() {
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}
	
	private static IRuleExecutionHandler getRuleEventHandler() {
		ApplicationContextHelper acHelper = ApplicationContextHelper.getInstance();
		
		// The handler is fetched from the application context on every call, by the bean name
		// "ruleExecutionHandler".
		return (IRuleExecutionHandler)acHelper.getContext().getBean("ruleExecutionHandler");

	}

    private static void sendEvent(TreEvent eventType, Title title) {
        // Every event is sent with a new package labelled "PROCESSING".
        getRuleEventHandler().runRuler(title, eventType, new TrePackage("PROCESSING"));
    }
}
