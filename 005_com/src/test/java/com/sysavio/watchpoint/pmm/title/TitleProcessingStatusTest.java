/*
 * Runs TitleProcessingStatusService against a proxy ITitleManager registered in the service
 * registry and a settings folder holding a properties file with the delay set to 0. The proxy
 * records each saveProcessingStatus call as "titleId status" in a bounded queue; the test posts a
 * STARTED workflow process event through the mediator and waits on that queue. Setup writes the
 * settings and registers the proxy before service.start(), and stop() stops the service,
 * unregisters the proxy and clears the property.
 */
package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A workflow process that starts for a title sets the title's processing status, after the delay
 * of the progress settings.
 */
public class TitleProcessingStatusTest {

    @Rule
    public TemporaryFolder settings = new TemporaryFolder();

    /**
     * Holds at most 10 recorded saves; add throws once it is full.
     */
    private final BlockingQueue<String> saved = new ArrayBlockingQueue<String>(10);

    private TitleProcessingStatusService service;

    @Before
    public void start() throws Exception {
        try (FileWriter writer = new FileWriter(new File(settings.getRoot(), "com.ericsson.cms.pmm.progress.properties"))) {
            // A delay of 0 lets the status be saved at once instead of after the configured wait.
            writer.write("title_processing_status_delay=0\n");
        }
        // Points the settings lookup at the temporary folder; stop() clears it so other tests do
        // not read this file.
        System.setProperty("cms.settings.dir", settings.getRoot().getPath());
        Object titles = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ITitleManager.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("saveProcessingStatus")) {
                        // Records the title id and the status, the first two arguments, joined by
                        // one space.
                        saved.add(args[0] + " " + args[1]);
                    }
                    // Methods returning a primitive boolean get TRUE, since returning null there
                    // would fail on unboxing; all others get null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // The proxy is registered under the interface's name, the key that unregister removes in
        // stop().
        ServiceRegistry.getDefault().register(ITitleManager.class.getName(), (Service) titles);
        service = new TitleProcessingStatusService();
        service.start();
    }

    @After
    public void stop() {
        service.stop();
        ServiceRegistry.getDefault().unregister(ITitleManager.class.getName());
        System.clearProperty("cms.settings.dir");
    }

    @Test
    public void aStartedProcessMarksItsTitleAsProcessing() throws Exception {
        // The process carries the title id "42" as a process variable, the value expected in the
        // saved status.
        WorkflowProcess process = new WorkflowProcess(new WorkflowTemplate(), ProcessPriority.NORMAL,
                Collections.<String, Object>singletonMap("titleId", "42"));

        DefaultMediator.getInstance().send(new WorkflowProcessEvent(WorkflowProcessEventType.STARTED, process.getRootToken()));

        // poll waits up to ten seconds and returns null on timeout, so a missing save fails the
        // assertion instead of hanging the test.
        assertEquals("42 " + TitleProcessingStatus.PROCESSING, saved.poll(10, TimeUnit.SECONDS));
    }
}
