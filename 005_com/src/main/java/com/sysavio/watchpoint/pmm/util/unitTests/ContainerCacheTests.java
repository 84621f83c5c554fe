/*
 * Drives the cache service registered as "Container Cache". setUp opens the Hibernate context and
 * then starts ContainerCacheActivator. The test waits for loading, reads entry 1, then adds,
 * reads, overwrites and removes a Partner under key 4, and finally lists the remaining keys.
 * Results are only printed, and the test body catches every Exception, so no assertion decides the
 * outcome.
 */
package com.sysavio.watchpoint.pmm.util.unitTests;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.util.ContainerCacheActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;

import junit.framework.TestCase;

/**
 * This class will test the container cache service
 *
 */
public class ContainerCacheTests extends TestCase {
    
    private ContainerCacheActivator activator;

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        // A RuntimeException from opening the context or starting the activator is printed and
        // dropped. In that case activator may still be null when tearDown calls stop, and whatever
        // that throws is caught there too.
        try {
            HibernateContext.getContext().initializeContext(); 
            activator = new ContainerCacheActivator();
            activator.start();
        }
        catch (RuntimeException e) {
            System.out.println(e.getMessage());
        }
        super.setUp();
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        try {
            HibernateContext.getContext().closeContext();
            activator.stop();
        }
        catch (RuntimeException e) {
            System.out.println(e.getMessage());
        }
        super.tearDown();
    }

    public void testGettingContainer () {
        try {
            // The cache is found by its registered name. The cast to ICacheService<IContainer> is
            // unchecked.
            ICacheService<IContainer> cc = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup("Container Cache");
            
            long contextId = 1;
            
            // add a wait here to give the cache time to load
            Thread.sleep(10000);
            
            // The get for key 1 runs only after the fixed ten-second sleep above.
            IContainer container = cc.get(contextId);
            printContainer(container);
            
            // A Partner is stored in a cache of IContainer values, so it acts as a container here,
            // with id 4 matching the key it is added under.
            Partner p = new Partner();
            p.setId((long)4);
            p.setName("some partner");
            p.setType(PartnerType.DISTRIBUTION);
            
            // add another entry
            cc.add(4L, p);
            
            // test that it got there
            container = cc.get(4L);
            printContainer(container);
            
            p.setName("Modified name");
            cc.add(4L, p);
            
            // This prints the reference fetched before the second add, without calling get again.
            printContainer(container);
            
            // remove the entry
            cc.remove(4L);

            // now print out all the currently cached keys
            System.out.println("Current cache contextIds:");
            for (Serializable id : cc.getKeys()) {
                System.out.println(id);
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Needs a non-null container with a non-null type. A null from the cache would raise an
     * exception, which the test's catch prints.
     */
    private void printContainer (IContainer container) {
        System.out.println("Container Id: " + container.getContainerId());
        System.out.println("Container Name: " + container.getContainerName());
        System.out.println("Container Type: " + container.getContainerType().toString());
    }
}
