/*
 * Substitutes "Partner" group parameter references with values from the partner container linked
 * to the job's context id. evaluate first scans the parameters, so the cache and context lookups
 * run only when at least one partner reference exists. The container comes from the "Container
 * Cache" service, with ContextManager as a fallback, and substitution runs only when the
 * container's type is PARTNER. The entity argument is not used here; in every case the same entity
 * and info go on to the successor. Values are set in place on the list held in info.
 */
package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Partner;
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
 * Will evalute partner specific parameter references.
 * 
 *
 */
public class PartnerReferenceEvaluator extends ReferenceEvaluator {
	private Logger logger = Logger.getLogger(PartnerReferenceEvaluator.class);

	/**
	 * Group match is case-insensitive and must equal the whole group name.
	 */
	private static String PARTNER_PARAMETER_REFERENCE_GROUP = "Partner";
	/**
	 * Registry name of the container cache; the service evaluator looks up the same name.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	@Override
	public void evaluate(Object entity, Map<String, Object> info) {
		logger.debug("Evaluating Partner parameter references");
		// Only info is read here, never the entity.
		List<JobParameter> jobParameters = (List<JobParameter>) info.get(JobScheduleInfoConstants.JOB_PARAMETERS);
		if (parametersHavePartnerReference(jobParameters)) {
			// The id must be stored as a Long, otherwise the cast throws and the exception leaves
			// evaluate before the successor is called.
			Long contextId = (Long) info.get(JobScheduleInfoConstants.CONTEXTID);

			// try to get container from cache
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
					.lookup(CONTAINER_CACHE_SERVICE_NAME);
			// The cache is keyed by the context id.
			IContainer container = containerCache.get(contextId);

			// On a cache miss the context's own container is used if the context exists.
			if (container == null) {
				// container not found in cache... try to get it from context
				Context ctxt = ContextManager.getInstance().getContext(contextId);
				if (ctxt != null) {
					container = ctxt.getContainer();
				}
			}

			// With no container, references stay unsubstituted and only a warning is logged.
			if (container == null) {
				logger.warn("No container found for contextId: " + contextId);
			} else if (container.getContainerType().equals(ContainerType.PARTNER)) {
				// The cast relies on the container type check just above.
				substituteValues(info, jobParameters, (Partner) container);
			} else {
				// A container of another type leaves the partner references as they are.
				logger.error("Context: " + contextId
						+ " points to a service and parameter(s) have a reference to a partner parameter reference");
			}
		}
		if (successor != null) {
			successor.evaluate(entity, info);
		}

	}

	/**
	 * Partner references get no path here; the lookup is delegated.
	 */
	@Override
	public ParameterReferencePath getPath(String property) {
		if (successor != null) {
			return successor.getPath(property);
		}
		return null;
	}

	/**
	 * Returns true at the first partner-group reference; an empty list gives false.
	 */
	private boolean parametersHavePartnerReference(List<JobParameter> jobParameters) {
		for (JobParameter parameter : jobParameters) {
			String propertyValue = parameter.getValue();
			if (ParameterReferenceHelper.isParameterReference(propertyValue)) {
				String groupName = ParameterReferenceHelper.getGroupName(propertyValue);
				if (groupName.equalsIgnoreCase(PARTNER_PARAMETER_REFERENCE_GROUP)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each partner-group reference is replaced by whatever partner.getValue returns for its
	 * property name; other parameters are left alone.
	 */
	private void substituteValues(Map<String, Object> info, List<JobParameter> jobParameters, Partner partner) {
		for (JobParameter parameter : jobParameters) {
			try {
				String parameterReference = parameter.getValue();
				if (ParameterReferenceHelper.isParameterReference(parameterReference)) {
					String groupName = ParameterReferenceHelper.getGroupName(parameterReference);
					if (groupName.equalsIgnoreCase(PARTNER_PARAMETER_REFERENCE_GROUP)) {
						String property = ParameterReferenceHelper.getPropertyName(parameterReference);
						parameter.setValue(partner.getValue(property));
					}
				}
			} catch (RuntimeException e) {

				// The container is read again from info only to name the job's container type and
				// name in the log message.
				IContainer container = CallbackHelper.getContainer(info);

				String errorMsg = "Error while subsituting value for: " + parameter.getValue() + " for job: "
						+ info.get(JobScheduleInfoConstants.JOB_NAME) + " [" + container.getContainerType() + ":"
						+ container.getContainerName() + "]";

				logger.warn(errorMsg, e);
			}
		}
	}
}
