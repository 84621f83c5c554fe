package com.sysavio.watchpoint.pmm.job;

import com.sysavio.cms.rules.service.category.NoRulesManager;
import com.sysavio.watchpoint.pmm.job.scheduling.IJobScheduleManager;
import com.sysavio.watchpoint.pmm.job.scheduling.QuartzScheduleManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.driver.template.TemplateLoaderService;

/**
 * Starts the scheduled jobs: registers the "Job Scheduling service", then the workflow engine's template
 * store (its settings are the system properties, "template.dir" naming the templates folder) and tells the
 * mediator's colleagues that it has started, upon which the scheduling service starts its Quartz scheduler.
 * The job page looks up the rules engine's rule manager at cms/RuleManagerImpl/local: a stand-in without rule
 * sets is bound there.
 */
public class JobActivator {

    public void start() {
        ServiceUtil.bind("cms/RuleManagerImpl/local", new NoRulesManager());
        ServiceUtil.addService(QuartzScheduleManager.getInstance());
        TemplateLoaderService templateLoader = new TemplateLoaderService(System.getProperties(), null);
        ServiceUtil.addService(templateLoader);
        DefaultMediator.getInstance().send(new ServiceEvent(templateLoader, ServiceEvents.STARTED));
    }

    public void stop() {
        ServiceUtil.removeService(TemplateLoaderService.class);
        ServiceUtil.removeService(IJobScheduleManager.class);
    }
}
