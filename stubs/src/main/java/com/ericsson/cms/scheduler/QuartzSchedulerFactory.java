/* Stand-in for the platform's shared Quartz scheduler: the default scheduler of Quartz's standard
 * factory (in memory unless a quartz.properties on the class path says otherwise). */
package com.ericsson.cms.scheduler;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public final class QuartzSchedulerFactory {

    private static final QuartzSchedulerFactory INSTANCE = new QuartzSchedulerFactory();

    private QuartzSchedulerFactory() {
    }

    public static QuartzSchedulerFactory getInstance() {
        return INSTANCE;
    }

    public Scheduler getScheduler() throws SchedulerException {
        return StdSchedulerFactory.getDefaultScheduler();
    }
}
