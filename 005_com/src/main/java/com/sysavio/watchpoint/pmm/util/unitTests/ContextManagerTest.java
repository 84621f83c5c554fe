/*
 * Opens the Hibernate context and loads context 1 through the ContextManager singleton. It prints
 * the context's fields and its container, then walks each job and that job's parameters. Output is
 * only printed and nothing is asserted.
 */
package com.sysavio.watchpoint.pmm.util.unitTests;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.watchpoint.pmm.util.IContextManager;

import java.util.List;

import junit.framework.TestCase;

public class ContextManagerTest extends TestCase {
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        // A failure here is printed and dropped, so the test still runs against whatever state the
        // context is in.
        try {
            HibernateContext.getContext().initializeContext(); 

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
        }
        catch (RuntimeException e) {
            System.out.println(e.getMessage());
        }
        super.tearDown();
    }

    public void testGettingContext () {
        IContextManager mgr = ContextManager.getInstance();
        
        long contextId = 1;
        // The context for id 1 must exist, along with its container, job list and each job's
        // parameter list, because all of them are dereferenced without null checks.
        Context c = mgr.getContext(contextId);
        System.out.println("Context Id: " + c.getId());
        System.out.println("Context containerType: " + c.getContainerType());
        // Printing getClass shows the concrete runtime types of the loaded context and its
        // container.
        System.out.println("Context Class: " + c.getClass());
        System.out.println("Context Container Class: " + c.getContainer().getClass());
        System.out.println("Context Container Name: " + c.getContainer().getContainerName());
        System.out.println("Context Container Id: " + c.getContainer().getContainerId());
        List<Job> jobs = c.getJobs();
        for (Job j : jobs) {
            System.out.println("Job name: " + j.getName());
            System.out.println("Job Template name: " + j.getTemplateName());
            List<JobParameter> params = j.getJobParams();
            for (JobParameter p : params) {
                System.out.println("Job param name: " + p.getName());
            }
        }
        
        System.out.println ("Done");
    }
    
}
