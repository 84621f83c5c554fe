/* Stand-in for the workflow engine's routing-service factory (outside product): creates the routing
 * service named by the system property "workflow.routing.service" (by default the program's SOAP router). */
package com.sysavio.workflow.comm.routing;

public class RoutingServiceFactory {

    public static final String ROUTING_SERVICE_PROPERTY = "workflow.routing.service";

    private static final String DEFAULT_ROUTING_SERVICE = "com.sysavio.watchpoint.routing.SoapRouter";

    public static RoutingServiceFactory newInstance() {
        return new RoutingServiceFactory();
    }

    public IRoutingService createRoutingService() {
        String className = System.getProperty(ROUTING_SERVICE_PROPERTY, DEFAULT_ROUTING_SERVICE);
        try {
            return (IRoutingService) Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create routing service " + className, e);
        }
    }
}
