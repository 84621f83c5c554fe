/*
 * Starts services lazily once a service they depend on reports that it has started. Dependencies
 * are kept as sets of class names, keyed by the started service's class name or service name.
 * start registers this object with the mediator, and receive turns each STARTED service event into
 * new instances of the dependent classes, which are registered in the default registry and
 * started. stop unregisters and drops every dependency definition, so definitions added before it
 * no longer apply afterwards.
 */
package com.sysavio.workflow.core.service.internal;

import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

public class ServiceLifecycleListener implements Service, IColleague {

    /**
     * Values are fully qualified class names of dependents, each of which must have a public
     * no-argument constructor; the copy-on-write set drops duplicate names and lets
     * getDependentServices iterate over a snapshot while new names are added.
     */
    private final ConcurrentMap<String, Set<String>> services = new ConcurrentHashMap<String, Set<String>>();

    private static final String NAME = "lifecycle-listener";

    private final static Logger logger = Logger
            .getLogger(ServiceLifecycleListener.class);

    public ServiceLifecycleListener() {
    }

    /**
     * Define the specified <code>dependent</code> service as a dependency of
     * the <code>name</code> service, created and started once the
     * <code>name</code> service has started.
     * 
     * @param name
     *            The name of the service.
     * @param dependent
     *            The name of the dependent service.
     */
    public void addDependencyFor(final String name, final String dependent) {
        // putIfAbsent followed by get makes two concurrent callers for the same name share one
        // set, so neither dependent is lost.
        services.putIfAbsent(name, new CopyOnWriteArraySet<String>());
        services.get(name).add(dependent);
    }

    /**
     * @see com.sysavio.workflow.core.service.Service#getServiceName()
     */
    @Override
    public String getServiceName() {
        return NAME;
    }

    /**
     * @see com.sysavio.workflow.core.service.Service#start()
     */
    @Override
    public void start() {
        DefaultMediator.getInstance().register(this);
    }

    /**
     * @see com.sysavio.workflow.core.service.Service#stop()
     */
    @Override
    public void stop() {
        DefaultMediator.getInstance().unregister(this);

        services.clear();
    }

    /**
     * @see com.sysavio.workflow.core.event.IColleague#getColleagueName()
     */
    @Override
    public String getColleagueName() {
        return NAME;
    }

    /**
     * @see com.sysavio.workflow.core.event.IColleague#getColleaguePriority()
     */
    @Override
    public ColleaguePriority getColleaguePriority() {
        return ColleaguePriority.LOW;
    }

    /**
     * @see com.sysavio.workflow.core.event.IColleague#receive(com.sysavio.workflow.core.event.WorkflowEvent)
     */
    @Override
    public void receive(final WorkflowEvent workflowEvent) {
        if (!(workflowEvent instanceof ServiceEvent)) {
            return;
        }
        final ServiceEvent event = ServiceEvent.class.cast(workflowEvent);
        logger.debug(event.getService().getServiceName() + " "
                + event.getEvent());

        // Events other than STARTED are only logged.
        if (event.getEvent() == ServiceEvents.STARTED) {
            final Set<Service> set = getDependentServices(event.getService());

            final ServiceRegistry registry = ServiceRegistry.getDefault();
            for (final Service service : set) {
                final String name = service.getServiceName();
                // The new instance has already been created at this point; if its name is taken,
                // it is discarded without being started.
                if (registry.lookup(name) != null) {
                    logger.warn("Service " + name + ", " + service.getClass()
                            + " is already registered");
                    continue;
                }
                // Registration comes before start, so a dependent whose start throws stays
                // registered and the exception ends the loop for the remaining dependents.
                registry.register(name, service);
                service.start();
            }
        }
    }

    /**
     * Entries under the class name win: the service name is consulted only when the class name has
     * no entry at all, so names added under both keys for one service are never merged.
     */
    private Set<Service> getDependentServices(final Service service) {
        Set<String> names;
        names = services.get(service.getClass().getName());
        if (names == null) {
            names = services.get(service.getServiceName());
        }
        if (names == null) {
            return Collections.emptySet();
        }
        final Set<Service> set = new HashSet<Service>();
        for (final String name : names) {
            // Classes that cannot be created are left out, so the returned set may be smaller than
            // the configured names.
            final Service s = createService(name);
            if (s != null) {
                set.add(s);
            }
            logger.debug(service.getServiceName() + " <- " + name);
        }
        return set;
    }

    /**
     * Catching Throwable also covers a class that does not implement Service (ClassCastException)
     * and errors thrown by the constructor; the class must be visible to this class's own loader.
     */
    private Service createService(final String clazz) {
        try {
            return (Service) getClass().getClassLoader().loadClass(clazz)
                    .newInstance();
        } catch (final Throwable e) {
            logger.warn("Failed to create service lazily: " + clazz, e);
        }
        return null;
    }
}
