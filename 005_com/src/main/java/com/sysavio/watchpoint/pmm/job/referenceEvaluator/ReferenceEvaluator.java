package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import java.util.Map;

/**
 * Base of a chain of responsibility: each evaluator handles its own group, then hands the same
 * entity and info to its successor.
 */
public abstract class ReferenceEvaluator {
	protected ReferenceEvaluator successor;

	/**
	 * @return the next object in the chain.
	 */
	public ReferenceEvaluator getSuccessor() {
		return successor;
	}

	/**
	 * 
	 * @param successor
	 *            the next object in the chain.
	 */
	public void setSuccessor(ReferenceEvaluator successor) {
		this.successor = successor;
	}

	/**
	 * Will look at the parameters and if a parameter reference evaluatable by
	 * the current instance is found, the internal value is set. If the instance
	 * has a non-null successor, the successor will be called.
	 * 
	 * @param entity
	 * @param info
	 */
	public abstract void evaluate(Object entity,
			Map<String, Object> info);

	/**
	 * Returns the path for a reference this evaluator recognises, otherwise defers to the
	 * successor; null at the end of the chain.
	 */
	public abstract ParameterReferencePath getPath(String property);
}
