/* Stand-in for the platform's thread count MBean: publishes the JVM thread count over JMX. */
package com.mirovio.neptune.mbean;

public interface ThreadCountMonitorMBean {
    int getThreadCount();
}
