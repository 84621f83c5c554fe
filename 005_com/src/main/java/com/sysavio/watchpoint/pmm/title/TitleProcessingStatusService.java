/*
 * Listens for workflow process lifecycle events and, after a configured delay, records a
 * processing status on the title named by the process's titleId variable. receive drops events
 * that are not start, resume, stop, cancel or fail events. It also drops sub-processes and
 * Distribution-annotated definitions, then schedules processEvent on a single daemon thread.
 * processEvent maps the event type to a status and saves it through the title manager, but only
 * for an original, active title. start must run before events arrive: it creates the executor,
 * looks up the title manager and registers with the mediator. stop reverses the registration and
 * shuts the executor down.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.schedule.notify.AbstractNotificationGenerator;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jbpm.context.exe.ContextInstance;

public class TitleProcessingStatusService implements IColleague, Service {

    private final static String NAME = "Title Processing Status";
    private static final String SERVICE_NAME = NAME + " Service";
	private static final String TITLE_ID_VARIABLE_KEY = "titleId";
	private static final String DISTRIBUTION_ANNOTATION = "@Category(\"Distribution\")";

	private static final Logger logger = Logger.getLogger(TitleProcessingStatusService.class);
	private ScheduledExecutorService executor;
    /**
     * Field initializers run before the constructor body, so this service is already set when
     * setEventProcessingDelay reads the configuration.
     */
    private IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
	private long titleProcessingDelay;
	private ITitleManager titleManager;
	
	public TitleProcessingStatusService() {
		// Long.parseLong throws NumberFormatException on a missing (null) or non-numeric setting,
		// so construction fails in that case.
		setEventProcessingDelay();
	}

	@Override
	public void receive(final WorkflowEvent event) {
		if (!(event instanceof WorkflowProcessEvent)) {
			return;
		}	
		
		logger.debug("Received : " + event);
		final WorkflowProcessEvent wpEvent = (WorkflowProcessEvent)event;
		
		final WorkflowProcessEventType eventType = wpEvent.getType();
		// Only these five lifecycle types change a title's status; every other process event is
		// ignored.
		if (eventType != WorkflowProcessEventType.STOPPED && eventType != WorkflowProcessEventType.CANCELLED
			&& eventType != WorkflowProcessEventType.FAILED && eventType != WorkflowProcessEventType.STARTED
			&& eventType != WorkflowProcessEventType.RESUMED) {
			return; 
		}
		
		WorkflowProcess workflowProcess = wpEvent.getProcess();
		if (workflowProcess == null) {
			return;
		}
		
		// A process with a super-process token was started by another process, so only top-level
		// processes update title status.
		boolean isSubProcess = workflowProcess.getSuperProcessToken() != null;
		if (isSubProcess) {
			return;
		}
		
		if (isDistributionTemplate(workflowProcess)) {
			return;
		}
		
		// The event and its type are captured as finals and handled after titleProcessingDelay
		// milliseconds. With one thread and equal delays, tasks run in the order they were
		// received.
		executor.schedule(new Runnable() {
			@Override
			public void run() {
				processEvent(wpEvent, eventType);
			}}, titleProcessingDelay, TimeUnit.MILLISECONDS);
	}
	
	private boolean isDistributionTemplate(WorkflowProcess workflowProcess) {
		Collection<String> annotations = workflowProcess.getProcessDefinition().getAnnotations();
		for (String annotation : annotations) {
			logger.debug("annotation: " + annotation);
			// Exact string match, so an annotation written with different spacing or quoting is
			// not treated as Distribution.
			if (annotation.equals(DISTRIBUTION_ANNOTATION)) {
				return true;
			}
		}
		return false;
	}

	private void processEvent(WorkflowProcessEvent event,	WorkflowProcessEventType eventType) {
		logger.debug("Processing : " + event);
		
		Long titleId = getTitleId(event);
		if (titleId == null) {
			return;
		}
		
		if(!titleManager.isOriginalTitle(titleId)) {
			return;
		}
		
		if(!titleManager.isActive(titleId)) {
			return;
		}
		
		// The root token id of the process is recorded as the reference of the change.
		TitleActionSource titleActionSource = new TitleActionSource("WatchPoint", "Title Processing Service", String.valueOf(event.getProcess().getRootToken().getId()));
		TitleProcessingStatus titleProcessingStatus = getProcessStatus(eventType);
		try {
			titleManager.saveProcessingStatus(titleId, titleProcessingStatus, titleActionSource);
		} catch (Exception e) {
			logger.error("An error occurred during saving the title.", e);
		}
	}

	private TitleProcessingStatus getProcessStatus(WorkflowProcessEventType eventType) {
		TitleProcessingStatus titleProcessingStatus;
		// STARTED or RESUMED gives PROCESSING, and STOPPED or CANCELLED gives COMPLETED. Given
		// receive's filter, the default branch is reached only by FAILED.
		switch (eventType) {
		case STARTED:
		case RESUMED:
			titleProcessingStatus = TitleProcessingStatus.PROCESSING;
			break;
		case STOPPED:
		case CANCELLED:
			titleProcessingStatus = TitleProcessingStatus.COMPLETED;
			break;
		default:
			titleProcessingStatus = TitleProcessingStatus.FAILED;
			break;
		}
		return titleProcessingStatus;
	}

	private Long getTitleId(WorkflowProcessEvent event) {
		ContextInstance ci = event.getProcess().getContextInstance();
		if (ci == null) {
			return null;
		}
		
		Object titleIdOjbect = ci.getVariable(TITLE_ID_VARIABLE_KEY);
		if (titleIdOjbect == null) {
			return null;
		}
		
		// The variable may hold any object, and its text form is parsed. Both a Long 42 and the
		// string "42" yield 42, while non-numeric text throws inside the task.
		String titleIdStr = titleIdOjbect.toString();
		if (titleIdStr == null || titleIdStr.isEmpty()) {
			return null;
		}
		
		return Long.parseLong(titleIdStr);
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public String getColleagueName() {
		return SERVICE_NAME;
	}

	@Override
	public ColleaguePriority getColleaguePriority() {
		return ColleaguePriority.LOW;
	}

	@Override
	public void start() {
        // The thread is a daemon so it does not keep the JVM alive, and it is named for log
        // output.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {			
            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName("Title-Processing-Status-Thread");
                t.setDaemon(true);
                return t;
            }
        });
        
		ServiceRegistry defaultServiceRegistry = ServiceRegistry.getDefault();
		titleManager = defaultServiceRegistry.lookup(ITitleManager.class);
		
		// Register to receive workflow events.
		DefaultMediator.getInstance().register(this);
	}

	@Override
	public void stop() {
		DefaultMediator.getInstance().unregister(this);
		// shutdown stops new tasks, but by default delayed tasks already scheduled still run
		// afterwards.
		executor.shutdown();
	}
	
    private void setEventProcessingDelay() {
        Map<String, String> progSettings = getConfiguration();
        titleProcessingDelay = Long.parseLong(progSettings.get(AbstractNotificationGenerator.PROP_TITLE_PROCESSING_STATUS_DELAY));
        logger.debug("Set the title processing status delay to: " + titleProcessingDelay + " msec");
    }
    
    private Map<String, String> getConfiguration() {
        return configurationService.getProperties(AbstractNotificationGenerator.PROGRESS_UI_SETTINGS_GROUP);
    }

}
