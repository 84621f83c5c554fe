/*
 * Starts the job machinery once for the whole class, from a temporary template folder holding a
 * single template, and stops it after the last test. Each test creates its own uniquely named
 * service, so its jobs are the only ones under its context id. It posts forms to /job.do as the
 * page would, reads back the stored job or the validation errors, and deletes what it created.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.SimpleTrigger;
import org.springframework.mock.web.MockHttpServletRequest;

import com.sysavio.watchpoint.pmm.dao.hibernate.LocalDatabase;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.JobActivator;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.scheduling.QuartzScheduleManager;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.CacheService;

/**
 * The job page of a service, with the scheduled jobs started as the platform starts them (the templates read
 * from the folder "template.dir"): it lists the template and its parameters, and a job created for it with a
 * timer rule (every two days at a time, from a start date) is stored and gets its repeating Quartz trigger. The
 * service and job managers work on the local PostgreSQL database cms (skipped when it does not answer); the
 * container cache is a plain one.
 */
public class JobCreatePageTest extends StrutsTestSupport {

	/**
	 * Static because the class-level setup and teardown that start and stop it are static methods.
	 */
	private static final JobActivator jobs = new JobActivator();

	@BeforeClass
	public static void startJobs() throws Exception {
		// The database is started before the cache and jobs, and stopped last, so teardown runs in
		// the reverse order of setup.
		LocalDatabase.start();
		// Registered under the name the container-backed tests use. stopJobs removes it again so
		// it does not outlive this class.
		ServiceRegistry.getDefault().register("Container Cache", new CacheService<IContainer>("Container Cache", 10));
		// The template lives in a subfolder with the template's name, inside a fresh temporary
		// directory. Its file is that name plus .jpdl.
		File folder = new File(Files.createTempDirectory("templates").toFile(), "nightly-encode");
		folder.mkdir();
		// The start task has a single variable, title, marked required. That variable is what the
		// parameter check expects to see as the job's only parameter name.
		Files.write(new File(folder, "nightly-encode.jpdl").toPath(), Collections.singleton(
				"<process-definition xmlns='urn:jbpm.org:jpdl-3.2' name='nightly-encode'><start-state name='start'>"
						+ "<task name='start'><controller><variable name='title' access='read,write,required' mapped-name='title'/>"
						+ "</controller></task><transition to='end'/></start-state><end-state name='end'/></process-definition>"));
		// The property points at the parent directory, the one that holds the template subfolders,
		// and it is set before jobs.start() so the start can read it.
		System.setProperty("template.dir", folder.getParent());
		jobs.start();
	}

	@AfterClass
	public static void stopJobs() {
		jobs.stop();
		ServiceRegistry.getDefault().unregister("Container Cache");
		LocalDatabase.stop();
	}

	@Test
	public void aJobCreatedForATemplateWithATimerRuleIsStoredAndGetsItsRepeatingTrigger() throws Exception {
		Service service = new Service();
		// The nanoTime suffix keeps service names distinct across tests and runs that share the
		// database.
		service.setName("channel-" + System.nanoTime());
		service = ServiceManager.getInstance().createService(service);
		// Starts with '&' so it can be appended to a query string. substring(1) strips that '&'
		// before the string is split into fields.
		String page = "&entityType=SERVICE&isAssociatedWithTitles=false&contextId=" + service.getContainerContextId();

		MockHttpServletRequest parameters = request("admin", "/job.do",
				"method=getTemplateParameters&selectedTemplate=nightly-encode" + page);
		assertEquals("/WEB-INF/jsp/job/jobEdit.jsp", run(parameters).getForwardedUrl());
		JobForm form = (JobForm) parameters.getAttribute("jobForm");
		assertEquals(Collections.singletonList("nightly-encode"), form.getTemplateNames());
		assertEquals("title", form.getJobParamNames());

		MockHttpServletRequest create = request("admin", "/job.do", "method=createJob");
		// Splitting on '&' and then '=' only works because no value here contains either
		// character.
		for (String parameter : page.substring(1).split("&")) {
			create.addParameter(parameter.split("=")[0], parameter.split("=")[1]);
		}
		create.addParameter("name", "nightly");
		create.addParameter("runTemplate", "true");
		create.addParameter("selectedTemplate", "nightly-encode");
		// With one template variable, the parameter names come back as the single string title.
		create.addParameter("jobParamNames", form.getJobParamNames());
		create.addParameter("value", "Pilot");
		// the page sends the values of every rule in its order: OnDate, EveryNDays, OnDayEveryNWeeks
		create.addParameter("selectedRuleType", "EveryNDays");
		// Seven values in rule order: indexes 0–1 for OnDate, 2–3 for EveryNDays (every 2 days at
		// 10:00 PM), and 4–6 for OnDayEveryNWeeks. Only the selected rule's values are filled in.
		create.addParameter("ruleParamValue", new String[] {"", "", "2", "10:00 PM", "", "", ""});
		// A start date in the future makes the first fire time that date at the rule's time, which
		// is 22:00.
		create.addParameter("jobStartDate", "2030-12-24");
		create.addParameter("jobEndDate", "");
		// A successful save forwards to the job list action rather than to a page.
		assertEquals("/jobList.do?method=getJobs", run(create).getForwardedUrl());

		// The service is new, so its only job is the one just created.
		Job job = JobManager.getInstance().getAllJobs(service.getContainerContextId()).get(0);
		assertEquals("nightly-encode", job.getTemplateName());
		assertEquals("Pilot", job.getJobParameter("title").getValue());
		// The trigger is looked up by the name TRIGGER_ followed by the job id, in the scheduler's
		// job group.
		SimpleTrigger trigger = (SimpleTrigger) QuartzScheduleManager.getInstance().getScheduler().getTrigger(
				"TRIGGER_" + job.getId(), QuartzScheduleManager.JOB_GROUP_NAME);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-12-24 22:00"), trigger.getNextFireTime());
		// Two days in milliseconds: 2 × 24 × 3600 × 1000 = 172,800,000.
		assertEquals(2 * 24 * 3600 * 1000L, trigger.getRepeatInterval());
		// Deleting the job keeps the shared database from collecting test jobs.
		JobManager.getInstance().deleteJob(job.getId());
	}

	@Test
	public void aTemplateJobSavedToRunARuleSetIsStoredWithTheRuleSet() throws Exception {
		Service service = new Service();
		service.setName("channel-" + System.nanoTime());
		service = ServiceManager.getInstance().createService(service);
		long contextId = service.getContainerContextId();
		// Fields shared by the create and the update. Each request adds its own runTemplate value.
		String fields = "name=nightly&isAssociatedWithTitles=false&selectedTemplate=nightly-encode&jobParamNames=title&value=Pilot"
				+ "&selectedRuleType=EveryNDays&jobStartDate=2030-12-24&entityType=SERVICE&contextId=" + contextId;

		MockHttpServletRequest create = request("admin", "/job.do", "method=createJob");
		for (String parameter : (fields + "&runTemplate=true").split("&")) {
			create.addParameter(parameter.split("=")[0], parameter.split("=")[1]);
		}
		create.addParameter("ruleParamValue", new String[] {"", "", "2", "10:00 PM", "", "", ""});
		create.addParameter("jobEndDate", "");
		run(create);
		Job job = JobManager.getInstance().getAllJobs(contextId).get(0);

		// the page's other choice: the stored template job runs a rule set from now on
		MockHttpServletRequest update = request("admin", "/job.do", "method=updateJob");
		// The update sends the stored job's id, turns runTemplate off and picks rule set 7.
		for (String parameter : (fields + "&runTemplate=false&selectedRuleSetId=7&id=" + job.getId()).split("&")) {
			update.addParameter(parameter.split("=")[0], parameter.split("=")[1]);
		}
		update.addParameter("ruleParamValue", new String[] {"", "", "2", "10:00 PM", "", "", ""});
		update.addParameter("jobEndDate", "");
		assertEquals("/jobList.do?method=getJobs", run(update).getForwardedUrl());

		job = JobManager.getInstance().getJob(job.getId());
		// The chosen rule set is stored as a job parameter holding its id as text.
		assertEquals("7", job.getJobParameter(JobParameterConstants.RULESET_ID).getValue());
		JobManager.getInstance().deleteJob(job.getId());
	}

	@Test
	public void scheduleInformationMakesANewJobThatIsStoredScheduleOnly() throws Exception {
		Service service = new Service();
		service.setName("channel-" + System.nanoTime());
		service = ServiceManager.getInstance().createService(service);
		long contextId = service.getContainerContextId();

		// Asks for the schedule information page of the service's context. No template is chosen
		// here.
		MockHttpServletRequest info = request("admin", "/job.do", "method=showJobScheduleInfo&contextId=" + contextId);
		assertEquals("/WEB-INF/jsp/job/jobEdit.jsp", run(info).getForwardedUrl());
		JobForm form = (JobForm) info.getAttribute("jobForm");
		// The generated name is passed as the assertion message so a failure shows it. It must
		// begin with Timer_, then the context id, then an underscore.
		assertTrue(form.getName(), form.isScheduleOnly() && form.getName().startsWith("Timer_" + contextId + "_"));

		// the page sends the form back with its hidden scheduleOnly field (and the template the validation asks for)
		MockHttpServletRequest create = request("admin", "/job.do", "method=createJob");
		// Sends back the form's own entity type and generated name along with the hidden
		// scheduleOnly flag.
		for (String parameter : ("scheduleOnly=true&runTemplate=false&isAssociatedWithTitles=false&selectedTemplate=nightly-encode"
				+ "&jobParamNames=title&value=Pilot&selectedRuleType=EveryNDays&jobStartDate=2030-12-24&contextId=" + contextId + "&entityType="
				+ form.getEntityType() + "&name=" + form.getName()).split("&")) {
			create.addParameter(parameter.split("=")[0], parameter.split("=")[1]);
		}
		create.addParameter("ruleParamValue", new String[] {"", "", "2", "10:00 PM", "", "", ""});
		create.addParameter("jobEndDate", "");
		assertEquals("/jobList.do?method=getJobs", run(create).getForwardedUrl());

		Job job = JobManager.getInstance().getAllJobs(contextId).get(0);
		// The flag from the form is stored on the job.
		assertTrue(job.isScheduleOnly());
		JobManager.getInstance().deleteJob(job.getId());
	}

	@Test
	public void aRuleDayThatIsNoDayNameShowsTheValidatorsMessageAndSavesNothing() throws Exception {
		Service service = new Service();
		service.setName("channel-" + System.nanoTime());
		service = ServiceManager.getInstance().createService(service);
		long contextId = service.getContainerContextId();

		MockHttpServletRequest create = request("admin", "/job.do", "method=createJob");
		for (String parameter : ("name=weekly&runTemplate=true&isAssociatedWithTitles=false&selectedTemplate=nightly-encode"
				+ "&jobParamNames=title&value=Pilot&selectedRuleType=OnDayEveryNWeeks&jobStartDate=2030-12-24&entityType=SERVICE"
				+ "&contextId=" + contextId).split("&")) {
			create.addParameter(parameter.split("=")[0], parameter.split("=")[1]);
		}
		// Only the OnDayEveryNWeeks slots, indexes 4–6, are filled. Neither 3 nor 2 is a week day
		// name.
		create.addParameter("ruleParamValue", new String[] {"", "", "", "", "3", "2", "10:00 PM"});
		create.addParameter("jobEndDate", "");
		// Validation sends the request back to the edit page instead of the job list.
		assertEquals("/WEB-INF/jsp/job/jobEdit.jsp", run(create).getForwardedUrl());

		Iterator<?> errors = ((ActionMessages) create.getAttribute(Globals.ERROR_KEY)).get();
		// The message key is the message text itself, and it is the only error raised.
		assertEquals("Day should be a valid week day.", ((ActionMessage) errors.next()).getKey());
		assertFalse(errors.hasNext());
		// Nothing was stored for the service after the failed validation.
		assertTrue(JobManager.getInstance().getAllJobs(contextId).isEmpty());
	}
}
