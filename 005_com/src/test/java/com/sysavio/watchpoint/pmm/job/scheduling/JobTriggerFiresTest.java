/*
 * Checks that an on-date job fires on the started platform and posts the work order of its
 * template. The class setup writes a jPDL template "encode" into a temporary folder and starts a
 * local HTTP endpoint that stands in for the adaptor service and queues each request body. Both
 * locations go into system properties before the platform is started. Each test creates an OnDate
 * job on a new service and waits for the queued SOAP body. It pulls out the WFSMessage element,
 * unmarshals it and checks the command and the payload values, then deletes the job.
 */
package com.sysavio.watchpoint.pmm.job.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.conf.RuleTypeInfoLoader;
import com.sysavio.watchpoint.pmm.job.ui.JobUIConstants;
import com.sysavio.watchpoint.pmm.job.util.RuleCallbackClassFinder;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A job of a service that runs a template at a date and time: when its trigger fires on the started
 * platform, the work order of the template ("create", with the job's values for the start task's
 * variables) is posted to the workflow engine's adaptor service, here a local endpoint that keeps
 * what it receives.
 */
public class JobTriggerFiresTest extends StartedPlatform {

    /**
     * The handler thread adds each request body in the order it arrives, and the test thread takes
     * them out with a timed poll.
     */
    private static final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private static HttpServer adaptorService;

    /**
     * Hides the base class's start, so JUnit runs this one instead: the template folder and the adaptor
     * service are set up before the platform starts.
     */
    @BeforeClass
    public static void startPlatform() throws Exception {
        // template.dir will name the parent temp folder, so the template lives in a subfolder
        // named after it, which gives encode/encode.jpdl.
        File folder = new File(Files.createTempDirectory("templates").toFile(), "encode");
        folder.mkdir();
        // The start task maps the job parameter title to the variable titleName and airDate to
        // airDate, and the tests check exactly these two variables in the work order.
        Files.write(new File(folder, "encode.jpdl").toPath(), Collections.singleton(
                "<process-definition xmlns='urn:jbpm.org:jpdl-3.2' name='encode'><start-state name='start'>"
                        + "<task name='start'><controller>"
                        + "<variable name='titleName' access='read,write,required' mapped-name='title'/>"
                        + "<variable name='airDate' access='read' mapped-name='airDate'/>"
                        + "</controller></task><transition to='end'/></start-state><end-state name='end'/></process-definition>"));
        System.setProperty("template.dir", folder.getParent());
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        adaptorService = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler reads the whole request body before replying, so the full SOAP message is
        // queued.
        adaptorService.createContext("/workflow/services/AdaptorService", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(IOUtils.toByteArray(in));
            }
            // The reply is an empty SOAP envelope with status 200, which is all the endpoint
            // returns.
            byte[] reply = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body/></soapenv:Envelope>"
                    .getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        adaptorService.start();
        System.setProperty("cms.workflow.adaptorService.url",
                "http://localhost:" + adaptorService.getAddress().getPort() + "/workflow/services/AdaptorService");
        // The base class start runs last, so the template folder and the adaptor URL are already
        // set when the platform comes up.
        StartedPlatform.startPlatform();
    }

    @AfterClass
    public static void stopAdaptorService() {
        adaptorService.stop(0);
    }

    @Test
    public void anOnDateJobFiresAndPostsTheWorkOrderOfItsTemplate() throws Exception {
        // Rounding up to the next whole minute, for example 10:41:17 to 10:42:00, puts the fire
        // time at most 60 seconds away, inside the 75-second wait of receiveWorkOrder.
        Date fireTime = DateUtils.ceiling(new Date(), Calendar.MINUTE);
        Job job = createOnDateJob(fireTime);
        try {
            WorkflowMessage workOrder = receiveWorkOrder();
            assertEquals("create", workOrder.getCommand().getName());
            assertEquals("encode", workOrder.getCommand().getParameterValue("_template"));
            assertEquals("NORMAL", workOrder.getCommand().getParameterValue("priority"));
            assertEquals("Pilot", workOrder.getPayload().getValue("titleName"));
            // The value "$General.Job Execution Date" has to arrive as the fire date in
            // yyyy-MM-dd.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(fireTime), workOrder.getPayload().getValue("airDate"));
        } finally {
            // The job is deleted in finally so its trigger does not stay scheduled after a failed
            // assertion.
            JobManager.getInstance().deleteJob(job.getId());
        }
    }

    /** A trigger whose time has passed misfires: the job runs once, with the date it was due. */
    @Test
    public void aJobWhoseTimeHasPassedRunsWithTheDateItWasDue() throws Exception {
        // One day back, cut to the minute: at 10:41:17 on the 5th this gives 10:41:00 on the 4th,
        // so airDate must be the 4th, not today.
        Date dueTime = DateUtils.truncate(DateUtils.addDays(new Date(), -1), Calendar.MINUTE);
        Job job = createOnDateJob(dueTime);
        try {
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(dueTime), receiveWorkOrder().getPayload().getValue("airDate"));
        } finally {
            JobManager.getInstance().deleteJob(job.getId());
        }
    }

    /** A job of a new service, as the job page stores it: template "encode" at the date and time given. */
    private static Job createOnDateJob(Date time) {
        Service service = new Service();
        service.setName("channel-" + System.nanoTime());
        // Each job gets a new service with a unique name, and the job's context comes from that
        // service's container context id.
        service = ServiceManager.getInstance().createService(service);
        Job job = new Job();
        job.setName("encode-pilot");
        job.setContext(ContextManager.getInstance().getContext(service.getContainerContextId()));
        job.setPriority(ProcessPriority.NORMAL);
        job.setTemplateName("encode");
        job.addJobParameter(jobParameter("title", "Pilot"));
        // The value starting with $ is not sent as written; the tests expect it to be replaced by
        // the job's execution date when the job fires.
        job.addJobParameter(jobParameter("airDate", "$General.Job Execution Date"));
        Rule rule = new Rule();
        rule.setType(JobManager.getInstance().getRuleType("OnDate"));
        rule.setTimeClass(RuleTypeInfoLoader.getInstance().getTimerClass("OnDate"));
        rule.setCallbackClass(new RuleCallbackClassFinder().getCallbackClass(false, EntityType.SERVICE, null, null, null));
        // The date and the time go in as rule parameters 1 and 2, each formatted with the job
        // page's own pattern from the same instant.
        rule.getParams().add(QuartzScheduleManagerTest.ruleParameter(new SimpleDateFormat(JobUIConstants.JOB_RULE_DATE_FORMAT).format(time), 1));
        rule.getParams().add(QuartzScheduleManagerTest.ruleParameter(new SimpleDateFormat(JobUIConstants.JOB_RULE_TIME_FORMAT).format(time), 2));
        job.setRule(rule);
        // The same Job object is returned, and the tests read the id it carries after creation to
        // delete it.
        JobManager.getInstance().createJob(job);
        return job;
    }

    /** The workflow message in the body of the next SOAP request the adaptor service receives. */
    private static WorkflowMessage receiveWorkOrder() throws Exception {
        // A null result means nothing arrived within 75 seconds, and the assertion below reports
        // that as a missing work order.
        byte[] soap = received.poll(75, TimeUnit.SECONDS);
        assertNotNull("no work order reached the adaptor service", soap);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(soap));
        Document body = factory.newDocumentBuilder().newDocument();
        // The first WFSMessage element is copied out of the envelope as the root of a new
        // document, because Unmarshaller takes a whole document.
        body.appendChild(body.importNode(envelope.getElementsByTagName("WFSMessage").item(0), true));
        return Unmarshaller.unmarshal(body);
    }

    private static JobParameter jobParameter(String name, String value) {
        JobParameter parameter = new JobParameter();
        parameter.setName(name);
        parameter.setValue(value);
        return parameter;
    }
}
