/*
 * Drives the Quartz-backed schedule manager singleton from start to stop. A proxy Service named as
 * the template loader is announced as STARTED through the mediator, and the test polls until the
 * scheduler reports started. It then builds an OnDate job, adds it, and reads back the trigger
 * Quartz derived from it, followed by a failing update and a delete on the same scheduler. The
 * finally block stops the shared manager even when an assertion fails. The two helpers build the
 * ordered parameters that pair each rule value with a data type of its rule type.
 */
package com.sysavio.watchpoint.pmm.job.scheduling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.callback.DefaultCallback;
import com.sysavio.watchpoint.pmm.job.timers.OnDate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.quartz.Trigger;

/**
 * The job scheduler starts when the workflow engine's template loader has started, and turns the
 * rule of a job into a Quartz trigger that fires at the rule's date and time.
 */
public class QuartzScheduleManagerTest {

    @Test
    public void onDateJobFiresAtItsDateAndTime() throws Exception {
        // getInstance returns the one shared manager, so the test works on the same scheduler any
        // other caller in this JVM uses.
        IJobScheduleManager manager = QuartzScheduleManager.getInstance();
        // The proxy answers only getServiceName, with the exact name this test announces as
        // started; every other Service method it is asked for returns null.
        Service templateLoader = (Service) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Service.class},
                (proxy, method, args) -> method.getName().equals("getServiceName") ? "Template Loader Service" : null);
        DefaultMediator.getInstance().send(new ServiceEvent(templateLoader, ServiceEvents.STARTED));
        try {
            // Polls at most 100 times, 50 ms apart, about five seconds in all, and then carries on
            // either way: the loop itself never fails the test.
            for (int i = 0; i < 100 && !manager.getScheduler().isStarted(); i++) {
                Thread.sleep(50);
            }

            Job job = new Job();
            job.setId(42);
            job.setName("nightly");
            Context context = new Context();
            context.setId(7);
            job.setContext(context);
            RuleType onDate = new RuleType();
            onDate.setName("OnDate");
            // Order 1 is declared DATE and order 2 TIME; the rule values below use the same orders
            // 1 and 2, which pairs each value with its data type.
            onDate.getParams().add(typeParameter(RuleParameterDataType.DATE, 1));
            onDate.getParams().add(typeParameter(RuleParameterDataType.TIME, 2));
            Rule rule = new Rule();
            rule.setType(onDate);
            rule.setStartDate(new Date());
            rule.setTimeClass(OnDate.class.getName());
            rule.setCallbackClass(DefaultCallback.class.getName());
            // The date "2030-12-24" and the 12-hour time "10:00 PM" together are expected to give
            // a fire time of 2030-12-24 22:00, PM turning 10 into hour 22.
            rule.getParams().add(ruleParameter("2030-12-24", 1));
            rule.getParams().add(ruleParameter("10:00 PM", 2));
            job.setRule(rule);

            manager.addSchedule(job);
            // Scheduled job names are the job ids as text, so id 42 lists as "42"; the trigger
            // below is looked up as "TRIGGER_" plus that id in the manager's job group.
            assertArrayEquals(new String[] {"42"}, manager.getAllScheduledJobNames());
            Trigger trigger = manager.getScheduler().getTrigger("TRIGGER_42", QuartzScheduleManager.JOB_GROUP_NAME);
            // SimpleDateFormat parses in the JVM default time zone, so the test expects the
            // trigger to fire at 22:00 local time on the rule's date.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-12-24 22:00"), trigger.getNextFireTime());

            // An update whose new rule cannot be scheduled fails and keeps the job as it was.
            rule.setTimeClass("com.sysavio.watchpoint.pmm.job.timers.NoSuchTimer");
            // The rule is the same object already scheduled, so only its timer class differs; any
            // RuntimeException counts as the expected failure.
            try {
                manager.updateSchedule(job);
                fail("the timer class does not exist");
            } catch (RuntimeException expected) {
            }
            assertArrayEquals(new String[] {"42"}, manager.getAllScheduledJobNames());
            // The trigger still reports the fire time read before the failed update, showing the
            // old schedule was left in place rather than removed first.
            assertEquals(trigger.getNextFireTime(),
                    manager.getScheduler().getTrigger("TRIGGER_42", QuartzScheduleManager.JOB_GROUP_NAME).getNextFireTime());

            // Deleting the job's schedules leaves no scheduled job names, an empty array rather
            // than null.
            manager.deleteSchedules(job);
            assertEquals(0, manager.getAllScheduledJobNames().length);
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the singleton scheduler
            // running for later tests.
            manager.stop();
        }
    }

    /**
     * Builds a rule type parameter declaring the data type expected at the given order.
     */
    private static RuleTypeParameter typeParameter(RuleParameterDataType type, int order) {
        RuleTypeParameter parameter = new RuleTypeParameter();
        parameter.setType(type);
        parameter.setOrder(order);
        return parameter;
    }

    /**
     * Builds one rule value; its order ties it to the type parameter of the same order.
     */
    static RuleParameter ruleParameter(String value, int order) {
        RuleParameter parameter = new RuleParameter();
        parameter.setValue(value);
        parameter.setOrder(order);
        return parameter;
    }
}
