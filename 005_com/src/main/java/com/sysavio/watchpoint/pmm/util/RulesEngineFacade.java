/*
 * Static entry points hand a Title to the rule execution handler, a bean fetched by name from the
 * application context on every call. Overloads that take a title ID first load the Title through
 * the title manager from the service registry. Normalization returns either the handler's result
 * or the unchanged input when the handler returns null. Validation copies per-rule-set email flags
 * onto the messages, and prioritization yields a priority name. The send methods fire an event and
 * ignore any outcome.
 */
package com.sysavio.watchpoint.pmm.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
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

/**
 * Cover RulesEngine interface for message routing support
 * 
 * Control Rules Engine processing for core TTV service processing paths: the nationalization
 * process, the validation process, and all event messaging for invoking non-nationalize/validation
 * rulesets.
 * 
 */
public class RulesEngineFacade {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RulesEngineFacade.class));
	
	private RulesEngineFacade() {
		
	}

	@Deprecated
	public static Title nationalize(Title title, String event, String meRequestId) {
		return nationalize(title, TreEvent.valueOf(event), meRequestId);
	}

	@Deprecated
	public static Title nationalize(Title title, TreEvent event, String meRequestId) {

		// A null result means no normalization happened, so the caller gets back the same title it
		// passed in.
		RuleResults ruleResults = getRuleEventHandler().runNormalizeRule(title, event, meRequestId);

		if (ruleResults != null) {
			return ruleResults.getTitle();
		}

		return title;
	}

	public static NormalizedItem nationalizeTitle(Title title, String event, String meRequestId) {
		return nationalizeTitle(title, TreEvent.valueOf(event), meRequestId);
	}

	public static NormalizedItem nationalizeTitle(Title title, TreEvent event, String meRequestId) {

		RuleResults ruleResults = getRuleEventHandler().runNormalizeRule(title, event, meRequestId);
		NormalizedItem normalizedItem;
		if (ruleResults != null) {
			// RuleResultsBuilder turns the results into a NormalizedItem, while a null result
			// instead wraps the untouched input title.
			normalizedItem = RuleResultsBuilder.composeNormalizedItem(ruleResults);
		} else {
			normalizedItem = new NormalizedItem(title);
		}

		return normalizedItem;
	}

	public static List<ValidationMessage> validate(Title title) {
		List<ValidationMessage> validationMessages = new ArrayList<>();
		List<Title> titles = new ArrayList<>();
		titles.add(title);
		RuleResults ruleResults = getRuleEventHandler().runValidateRuler(title);
		if (ruleResults == null) {
			// No results yields an empty list, never null, so callers can iterate without
			// checking.
			return validationMessages;
		}

		Map<Integer, Boolean> ruleSetEmailNotifyMap = ruleResults.getRuleSetEmailNotifyMap();

		for (ActionMessage message : ruleResults.getMessages()) {

			// Each message is cast to ValidationMessage, so any other ActionMessage type in the
			// results throws ClassCastException.
			ValidationMessage vm = (ValidationMessage) message;
			// The flag is overwritten only when the rule set has a non-null entry; otherwise the
			// message keeps the flag it came with.
			if (ruleSetEmailNotifyMap.containsKey(vm.getRuleSetId())) {
				Boolean isEmailNotify = ruleSetEmailNotifyMap.get(vm.getRuleSetId());
				if (isEmailNotify != null) {
					vm.setIsEmailNotify(isEmailNotify);
				}
			}
			validationMessages.add(vm);
		}

		return validationMessages;
	}

	/* various 'send' methods to route messages to the Rules Engine */

	public static void sendUICreatedEvent(Title title) {
		sendEvent(TreEvent.UICREATED, title);
	}

	public static void sendUIUpdatedEvent(Title title) {
		sendEvent(TreEvent.UIUPDATED, title);
	}

	public static void sendNationalizedEvent(Title title) {
		sendEvent(TreEvent.NORMALIZED, title);
	}

	public static void sendIngestedEvent(Title title) {
		sendEvent(TreEvent.INGESTED, title);
	}

	public static void sendDeletedEvent(Title title) {
		sendEvent(TreEvent.DELETED, title);
	}

	public static void sendUICreatedEvent(Long titleId) {
		// Each ID overload fetches the Title first, then sends the same event as its Title-taking
		// counterpart.
		sendEvent(TreEvent.UICREATED, getTitleManager().get(titleId));
	}

	public static void sendUIUpdatedEvent(Long titleId) {
		sendEvent(TreEvent.UIUPDATED, getTitleManager().get(titleId));
	}

	public static void sendNationalizedEvent(Long titleId) {
		sendEvent(TreEvent.NORMALIZED, getTitleManager().get(titleId));
	}

	public static void sendIngestedEvent(Long titleId) {
		sendEvent(TreEvent.INGESTED, getTitleManager().get(titleId));
	}

	public static void sendDeletedEvent(Long titleId) {
		sendEvent(TreEvent.DELETED, getTitleManager().get(titleId));
	}

	public static String getPriority(Long titleId) {
		long t0 = System.currentTimeMillis();
		Title title = getTitleManager().get(titleId);
		long t1 = System.currentTimeMillis();
		// The lookup and rule-run times are logged in milliseconds at debug level to trace slow
		// prioritization.
		logger.debug("Time taken to getTitle - time:" + (t1 - t0) + "  titleId = " + titleId);

		RuleResults ruleResults = getRuleEventHandler().runPrioritizationRuler(title);
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to runPrioritizationRuler - time:" + (t2 - t1) + "  titleId = " + titleId);

		// The results must be non-null, since getPriority is called on them directly, and a null
		// priority falls back to P10.
		String processPriority = Priority.P10.name();
		Priority ruleResultsPriority = ruleResults.getPriority();
		if (ruleResultsPriority != null)
			processPriority = ruleResultsPriority.name();
		logger.debug("Returning ProcessPriority : " + processPriority + " for titleId : " + titleId);
		return processPriority;
	}

	private static ITitleManager getTitleManager() {
		// The manager is looked up on each call and not cached, so the registry's current
		// ITitleManager is used.
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	private static IRuleExecutionHandler getRuleEventHandler() {
		ApplicationContextHelper acHelper = ApplicationContextHelper.getInstance();
		// The bean named "ruleExecutionHandler" is cast to IRuleExecutionHandler, so a bean of
		// another type throws ClassCastException.
		return (IRuleExecutionHandler) acHelper.getContext().getBean("ruleExecutionHandler");
	}

	private static void sendEvent(TreEvent eventType, Title title) {
		// Every event is wrapped in a new TrePackage labelled "PROCESSING", and anything the
		// handler returns is discarded.
		getRuleEventHandler().runRuler(title, eventType, new TrePackage("PROCESSING"));
	}
}
