/*
 * Runs the service and job list actions against services and jobs stored through ServiceManager
 * and JobManager on the local database. A container cache is built once per class from a HashMap
 * behind a proxy. Each test creates its own service under a name made unique by System.nanoTime,
 * so rows left by earlier runs do not collide. After each request the test reads back the form the
 * action left as a request attribute, or the stored entity, to check what the page saved.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.dao.hibernate.LocalDatabase;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.JobRuleTypeConstants;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

/**
 * The service pages: a service is created with its properties, opened and saved with new ones, and
 * the job list page of a service shows its scheduled jobs with their timer rule and deletes the
 * selected ones. The service and job managers work on the local PostgreSQL database cms (skipped when
 * it does not answer); the container cache is a plain map.
 */
public class ServicePagesTest extends StrutsTestSupport {

	/**
	 * The name the pages look the container cache up by; StrutsTestSupport.registerContainers uses
	 * the same literal.
	 */
	private static final String CONTAINER_CACHE = "Container Cache";

	@BeforeClass
	public static void startPersistence() throws Exception {
		// The database is started before the cache is registered, and stopPersistence undoes both
		// in reverse order.
		LocalDatabase.start();
		final Map<Serializable, Object> containers = new HashMap<Serializable, Object>();
		// The map lives for the whole class, so entries added by one test stay visible to the
		// next.
		InvocationHandler cache = (proxy, method, args) -> {
			switch (method.getName()) {
			case "add":
				// Answers like Map.put: the value previously held under the key, or null.
				return containers.put((Serializable) args[0], args[1]);
			case "get":
				return containers.get(args[0]);
			case "remove":
				return containers.remove(args[0]);
			case "getKeys":
				// A copy of the key set, so callers that iterate it are not affected by later adds
				// or removes.
				return new ArrayList<Serializable>(containers.keySet());
			case "getServiceName":
				return CONTAINER_CACHE;
			default:
				// Any other method of the cache interface gets null.
				return null;
			}
		};
		register(CONTAINER_CACHE, ICacheService.class, cache);
	}

	@AfterClass
	public static void stopPersistence() {
		ServiceRegistry.getDefault().unregister(CONTAINER_CACHE);
		LocalDatabase.stop();
	}

	@Test
	public void createsTheServiceWithItsProperties() throws Exception {
		String name = "channel-" + System.nanoTime();
		// The field values are added as parameters only; the query string carries just the method.
		MockHttpServletRequest create = request("admin", "/service.do", "method=createService");
		create.addParameter("name", name);
		create.addParameter("description", "News");
		create.addParameter("propertyName", "Region");
		create.addParameter("value", "North");
		assertEquals("/WEB-INF/jsp/service/serviceDetails.jsp", run(create).getForwardedUrl());

		ServiceForm form = (ServiceForm) create.getAttribute("serviceForm");
		// The form holds the new id as a string, and the service is reloaded by that id to see
		// what was stored.
		Service stored = ServiceManager.getInstance().getService(Long.parseLong(form.getId()));
		assertEquals(name, stored.getName());
		assertEquals(form.getContextId(), stored.getContainerContextId());
		assertEquals(1, stored.getProperties().size());
		assertEquals("North", stored.getProperties().get(0).getValue());
	}

	@Test
	public void aServiceWithoutPropertiesOpensAndKeepsThePropertiesItIsGivenOnSaving() throws Exception {
		Service service = new Service();
		service.setName("channel-" + System.nanoTime());
		service = ServiceManager.getInstance().createService(service);
		// Both the service id and its container context id go on every request of this test.
		String ids = "&id=" + service.getId() + "&contextId=" + service.getContainerContextId();
		assertEquals("/WEB-INF/jsp/service/serviceDetails.jsp",
				run(request("admin", "/service.do", "method=getServiceDetails" + ids)).getForwardedUrl());

		// Saving twice with the same property name but a new value is expected to leave one
		// property holding the last value, blue, not two properties.
		for (String colour : new String[] { "red", "blue" }) {
			run(request("admin", "/service.do", "method=updateService" + ids + "&name=" + service.getName()
					+ "&propertyName=colour&value=" + colour));
		}

		Service stored = ServiceManager.getInstance().getService(service.getId());
		assertEquals(1, stored.getProperties().size());
		assertEquals("blue", stored.getProperties().get(0).getValue());
	}

	@Test
	public void listsTheJobsOfTheServiceAndDeletesTheSelectedOne() throws Exception {
		Service service = new Service();
		service.setName("channel-" + System.nanoTime());
		service = ServiceManager.getInstance().createService(service);
		long contextId = service.getContainerContextId();

		Job job = new Job();
		job.setName("nightly");
		job.setContext(service.getContext());
		Rule rule = new Rule();
		// An on-date rule whose parameters are ordered date then time; the list page renders them
		// as On 2030-12-24 at 10:00 PM.
		rule.setType(JobManager.getInstance().getRuleType(JobRuleTypeConstants.ONDATE_RULE));
		rule.setStartDate(new Date());
		rule.getParams().add(ruleParameter("2030-12-24", 1));
		rule.getParams().add(ruleParameter("10:00 PM", 2));
		job.setRule(rule);
		JobParameter ruleSet = new JobParameter();
		// The rule set id is stored as a job parameter and comes back on the list row as the
		// selected rule set.
		ruleSet.setName(JobParameterConstants.RULESET_ID);
		ruleSet.setValue("7");
		job.addJobParameter(ruleSet);
		JobManager.getInstance().createJob(job);

		MockHttpServletRequest list = request("admin", "/jobList.do", "method=getJobs&contextId=" + contextId);
		MockHttpServletResponse listed = run(list);
		assertEquals("/WEB-INF/jsp/job/jobList.jsp", listed.getForwardedUrl());
		JobListForm form = (JobListForm) list.getAttribute("jobListForm");
		assertEquals("SERVICE", form.getEntityType());
		assertEquals(service.getName(), form.getName());
		assertEquals(1, form.getJobList().size());
		JobForm row = form.getJobList().iterator().next();
		assertEquals("nightly", row.getName());
		assertEquals("7", row.getSelectedRuleSetId());
		assertEquals("On 2030-12-24 at 10:00 PM", row.getScheduleRule());

		MockHttpServletRequest delete = request("admin", "/jobList.do",
				"method=deleteJobs&entityType=SERVICE&contextId=" + contextId + "&jobIds=" + job.getId());
		// After deleting, the action forwards to the service jobs list, and the context has no
		// jobs left.
		assertEquals("/serviceJobs.do?method=getJobsForService", run(delete).getForwardedUrl());
		assertTrue(JobManager.getInstance().getAllJobs(contextId).isEmpty());
	}

	private static RuleParameter ruleParameter(String value, int order) {
		RuleParameter parameter = new RuleParameter();
		parameter.setValue(value);
		parameter.setOrder(order);
		return parameter;
	}
}
