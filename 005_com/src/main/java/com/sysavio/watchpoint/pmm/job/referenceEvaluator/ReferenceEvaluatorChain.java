/*
 * Builds one fixed chain of evaluators, Partner, Title, Schedule, Service, then General, and
 * shares it through a lazily created singleton. evaluate and getPath enter at the partner
 * evaluator, and each link forwards to its successor.
 */
package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton class for parameter refence evalution chain.
 * <p>
 * 
 * 
 */
public class ReferenceEvaluatorChain {
	private Logger logger = Logger.getLogger(PartnerReferenceEvaluator.class);
	/**
	 * Set by the first getInstance call and reused afterwards.
	 */
	public static ReferenceEvaluatorChain instance;

	private ReferenceEvaluator chainRoot;

	private ReferenceEvaluatorChain() {
		buildEvaluatorChain();
	}

	/**
	 * Synchronized, so concurrent first calls create only one chain.
	 */
	public synchronized static ReferenceEvaluatorChain getInstance() {
		if (instance == null) {
			instance = new ReferenceEvaluatorChain();
		}
		return instance;
	}

	public ReferenceEvaluator getChainRoot() {
		return chainRoot;
	}

	/**
	 * Replacing the root changes the chain for every user of the singleton.
	 */
	public void setChainRoot(ReferenceEvaluator chainRoot) {
		this.chainRoot = chainRoot;
	}

	/**
	 * The order of links fixes which evaluator answers getPath first and the order in which
	 * substitutions are applied.
	 */
	private void buildEvaluatorChain() {
		ReferenceEvaluator partnerEvaluator = new PartnerReferenceEvaluator();
		ReferenceEvaluator titleEvaluator = new TitleReferenceEvaluator();
		partnerEvaluator.setSuccessor(titleEvaluator);
		ReferenceEvaluator scheduleEvaluator = new ScheduleReferenceEvaluator();
		titleEvaluator.setSuccessor(scheduleEvaluator);
		ReferenceEvaluator serviceEvaluator = new ServiceReferenceEvaluator();
		scheduleEvaluator.setSuccessor(serviceEvaluator);
		ReferenceEvaluator generalEvaluator = new GeneralReferenceEvaluator();
		serviceEvaluator.setSuccessor(generalEvaluator);
		setChainRoot(partnerEvaluator);
	}

	public ParameterReferencePath getPath(String property) {
		return chainRoot.getPath(property);
	}

	public void evaluate(Object entity,
			Map<String, Object> info) {
		try{
		// Each link calls its successor last, so an exception escaping one link skips the
		// remaining links; it is logged here and never reaches the caller.
		chainRoot.evaluate(entity, info);
		}catch(RuntimeException e){
			logger.error("Error while evaluating parameter reference.", e);
		}
		logger.debug("Done evaluating parameter references");
	}
}
