/*
 * Answers the rule service's canDelete, canRemoveSchedulable and canDissociateFromSite checks for
 * a rule set by asking JobManager for the jobs that reference the rule set id. A rule set with no
 * such jobs is always allowed. Otherwise the answer is a refusal that carries a message key and
 * the blocking job names, joined with commas.
 */
package com.sysavio.watchpoint.pmm.job;

import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteContext;
import com.sysavio.cms.rules.service.IRuleService;
import com.sysavio.cms.rules.service.RuleServiceStatus;
import com.sysavio.watchpoint.pmm.entities.Job;

import java.util.ArrayList;
import java.util.List;

public class JobRulesetManager implements IRuleService
{
	@Override
	public RuleServiceStatus canDelete(long ruleSetId)
	{
		String description = getJobNames(ruleSetId);

		if(description == null)
		{
			return new RuleServiceStatus(true);
		}
		// The refusal message gets two parameters in this order: the rule set id, then the job
		// names.
		List<String> parameters = new ArrayList<String>();
		parameters.add(String.valueOf(ruleSetId));
		parameters.add(description);
		return new RuleServiceStatus(false, "errJobIsSecheduledCantDelete", parameters);
	}

	@Override
	public RuleServiceStatus canRemoveSchedulable(long ruleSetId)
	{
		String description = getJobNames(ruleSetId);

		if(description == null)
		{
			return new RuleServiceStatus(true);
		}
		// Unlike canDelete, only the joined names are passed, as a single parameter.
		return new RuleServiceStatus(false, "errJobIsSecheduledNeedSchedulable", description);
	}

	/**
	 * Returns null rather than an empty string when no job references the rule set, and callers
	 * treat null as the allowed case.
	 */
	private String getJobNames(long ruleSetId)
	{
		String ruleSetIdString = String.valueOf(ruleSetId);
		List<Job> jobs = JobManager.getInstance().getAllJobs(ruleSetIdString);
		if(jobs == null || jobs.size() == 0)
		{
			return null;
		}
		StringBuffer result = new StringBuffer("");
		for(Job job : jobs)
		{
			// A separator goes before every name but the first, so jobs A and B give "A, B".
			if(result.length() > 0)
			{
				result.append(", ");
			}
			result.append(job.getName());
		}
		return result.toString();
	}

	@Override
	public RuleServiceStatus canDissociateFromSite(long ruleSetId, List<Integer> sites)
	{
		List<Job> jobs = JobManager.getInstance().getAllJobs(String.valueOf(ruleSetId));
		if(jobs == null || jobs.size() == 0)
		{
			return new RuleServiceStatus(true);
		}
		StringBuffer sb = new StringBuffer();
		for(Job job : jobs)
		{
			// Only jobs whose context is a site context can block; other jobs are skipped, so a
			// rule set used only by them can be dissociated.
			if(job.getContext() instanceof SiteContext)
			{
				SiteContext jobSiteContext = (SiteContext)job.getContext();
				// The container of a site context is cast to Site, and its id is compared with
				// each requested id by unboxing.
				Integer siteId = ((Site)(jobSiteContext).getContainer()).getId();
				// If a site id appears twice in sites, a job on that site is named twice.
				for(int potentialBlocker : sites)
				{
					if(potentialBlocker == siteId)
					{
						if(sb.length() > 0)
						{
							sb.append(", ");
						}
						sb.append(job.getName());
					}
				}
			}
		}
		// None of the jobs sits on a requested site, so dissociation is allowed even though the
		// rule set has jobs.
		if(sb.length() == 0)
		{
			return new RuleServiceStatus(true);
		}
		List<String> parameters = new ArrayList<String>();
		parameters.add(String.valueOf(ruleSetId));
		parameters.add(sb.toString());
		return new RuleServiceStatus(false, "errJobIsSecheduledCantDelete", parameters);
	}
}
