/*
 * Runs the partner jobs action with a proxied work-order scheduler that returns one daily job only
 * when asked for jobs of entity type SOURCE and id 4. The request names context 40, which
 * registerContainers gives to partner 4, so the job appears only if the action resolves the
 * context to that partner's type and id. The form then shows the job's name, rule type and rule
 * parameter values.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.web.formbeans.job.SchedulerJobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.UIWOJob;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** The work-order jobs page of a partner lists the scheduler's jobs associated with that partner. */
public class SchedulerJobsTest extends StrutsTestSupport {

	@After
	public void unregister() {
		ServiceRegistry.getDefault().unregister("Container Cache");
		ServiceRegistry.getDefault().unregister(IWOScheduler.class.getName());
	}

	@Test
	public void listsTheJobsOfThePartner() throws Exception {
		registerContainers(partner(4, "Studio", PartnerType.SOURCE));
		final WOJob job = new WOJob();
		job.setId(8L);
		job.setName("Nightly");
		job.setTemplateName("encode");
		job.setRule(new ScheduleRule(ScheduleRule.Type.DAILY));
		// The parameter's value, 23:00, is what the form lists as the job's rule parameters.
		job.getRule().getParams().add(new ScheduleRuleParameter(0, "23:00"));
		register(IWOScheduler.class, (proxy, method, args) ->
				method.getName().equals("getSchedulesByAssociatedEntity") && "SOURCE".equals(args[0]) && args[1].equals(4L)
						? Arrays.asList(job) : null);

		MockHttpServletRequest request = request("admin", "/schedulerJobs.do", "method=getJobsForPartner&contextId=40");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/job/schedulerJobList.jsp", response.getForwardedUrl());
		SchedulerJobListForm form = (SchedulerJobListForm) request.getAttribute("schedulerJobListForm");
		assertEquals(1, form.getJobs().size());
		UIWOJob shown = form.getJobs().get(0);
		assertEquals("Nightly", shown.getName());
		// The rule type reaches the form as the enum constant's name.
		assertEquals("DAILY", shown.getRuleType());
		assertArrayEquals(new String[] { "23:00" }, shown.getRuleParams());
	}
}
