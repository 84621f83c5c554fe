/*
 * Substitutes "Service" group parameter references with values from the service container linked
 * to the job's context id. A scan first checks whether any service reference exists, so the cache
 * and ContextManager lookups are skipped otherwise. The container is taken from the "Container
 * Cache" service or, on a miss, from the context, and substitution runs only when its type is
 * SERVICE. The entity is ignored, and the same entity and info always go to the successor. Values
 * are set in place on the list held in info.
 */
package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.callback.CallbackHelper;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Will evalute Service specific parameter references.
 * 
 *
 */
public class ServiceReferenceEvaluator extends ReferenceEvaluator {
	private Logger logger = Logger.getLogger(ServiceReferenceEvaluator.class);

	/**
	 * Group match is case-insensitive and must equal the whole group name.
	 */
	private static String SERVICE_PARAMETER_REFERENCE_GROUP = "Service";
	/**
	 * Same registry name that the partner evaluator uses.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	@Override
	public void evaluate(Object entity, Map<String, Object> info) {
		logger.debug("Evaluating Service parameter references");
		List<JobParameter> jobParameters = (List<JobParameter>) info.get(JobScheduleInfoConstants.JOB_PARAMETERS);
		if (parametersHaveServiceReference(jobParameters)) {
			// The id must be stored as a Long; a failed cast leaves evaluate before the successor
			// runs.
			Long contextId = (Long) info.get(JobScheduleInfoConstants.CONTEXTID);

			// try to get container from cache
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
					.lookup(CONTAINER_CACHE_SERVICE_NAME);
			IContainer container = containerCache.get(contextId);
			// On a cache miss the context's container is used if the context exists.
			if (container == null) {
				// container not found in cache... try to get it from context
				Context ctxt = ContextManager.getInstance().getContext(contextId);
				if (ctxt != null) {
					container = ctxt.getContainer();
				}
			}
			// With no container the references stay as they are, and a warning is logged.
			if (container == null) {
				logger.warn("No container found for contextId: " + contextId);
			} else if (container.getContainerType().equals(ContainerType.SERVICE)) {
				// The cast is backed by the type check in the same condition.
				substituteValues(info, jobParameters, (Service) container);
			} else {
				// A container of another type leaves the service references unsubstituted.
				logger.error("Context: " + contextId
						+ " points to a partner and parameter(s) have a reference to a service parameter reference.");
			}
		}
		if (successor != null) {
			successor.evaluate(entity, info);
		}

	}

	/**
	 * Stops at the first service-group reference; an empty list returns false.
	 */
	private boolean parametersHaveServiceReference(List<JobParameter> jobParameters) {
		for (JobParameter parameter : jobParameters) {
			String propertyValue = parameter.getValue();
			if (ParameterReferenceHelper.isParameterReference(propertyValue)) {
				String groupName = ParameterReferenceHelper.getGroupName(propertyValue);
				if (groupName.equalsIgnoreCase(SERVICE_PARAMETER_REFERENCE_GROUP)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each service-group reference is replaced by service.getValue for its property name; other
	 * groups are untouched.
	 */
	private void substituteValues(Map<String, Object> info, List<JobParameter> jobParameters, Service service) {
		for (JobParameter parameter : jobParameters) {
			try {
				String parameterReference = parameter.getValue();
				if (ParameterReferenceHelper.isParameterReference(parameterReference)) {
					String groupName = ParameterReferenceHelper.getGroupName(parameterReference);
					if (groupName.equalsIgnoreCase(SERVICE_PARAMETER_REFERENCE_GROUP)) {
						String property = ParameterReferenceHelper.getPropertyName(parameterReference);
						parameter.setValue(service.getValue(property));
					}
				}
			} catch (RuntimeException e) {

				// Used only to add the container type and name to the log message.
				IContainer container = CallbackHelper.getContainer(info);

				String errorMsg = "Error while subsituting value for: " + parameter.getValue() + " for job: "
						+ info.get(JobScheduleInfoConstants.JOB_NAME) + " [" + container.getContainerType() + ":"
						+ container.getContainerName() + "]";
				logger.warn(errorMsg, e);
			}
		}
	}

	/**
	 * Service references have no path of their own; the lookup passes down the chain.
	 */
	@Override
	public ParameterReferencePath getPath(String property) {
		if (successor != null) {
			return successor.getPath(property);
		}
		return null;
	}
}
