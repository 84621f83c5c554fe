/* Stand-in for the platform's thread count MBean: publishes the JVM thread count over JMX. */
package com.mirovio.neptune.mbean;

import java.lang.management.ManagementFactory;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ThreadCountMonitor implements ThreadCountMonitorMBean {

    @Override
    public int getThreadCount() {
        return ManagementFactory.getThreadMXBean().getThreadCount();
    }

    public void start() throws JMException {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.mirovio.neptune:type=ThreadCountMonitor");
        if (!server.isRegistered(name)) {
            server.registerMBean(this, name);
        }
    }
}
