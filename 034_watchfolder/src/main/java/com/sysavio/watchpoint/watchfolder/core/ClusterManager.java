/*
 * Keeps one process-wide cluster service in a static field and answers membership questions from
 * it. init gets the service from the properties file once and registers
 * HazelCastMembershipListener on its cluster; destroy stops it. While the field is null,
 * masterMember and isMaster report no master.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class to manage cluster related functionality
 */
public final class ClusterManager
{
    private static final String PROPERTIES_FILE = "/opt/sysavio/cms/conf/watchfolder/cluster.properties";
    /**
     * Set by fetchClusterService, and stays null if the lookup fails.
     */
    private static IClusterService clusterService = null;
    private static final Logger log = Logger.getLogger(ClusterManager.class);

    private ClusterManager()
    {
    }

    public static Member localMember()
    {
        return clusterService.getLocalMember();
    }

    public static Member masterMember()
    {
        // No cluster service when joining failed: no master, so the health check answers 503
        return clusterService == null ? null : clusterService.getMaster();
    }

    /**
     * Checks masterMember first, so that without a service this returns false instead of calling a
     * null service.
     */
    public static boolean isMaster()
    {
    	if (masterMember() == null)
        {
	        return false;
        }

        return clusterService.isMaster();
    }

    public static Set<Member> members()
    {
        return clusterService.getInstance().getCluster().getMembers();
    }
    
    /**
     * Returns all members address in the cluster, one per line
     * @return String of members address
     */
    public static String getMembersAdresses()
    {
        Set<Member> members = members();
        
        StringBuilder addreses = new StringBuilder();
        for (Member m : members)
        {
            boolean master = masterMember().equals(m);
            boolean local = localMember().equals(m);
            addreses.append(m.getSocketAddress().toString().replace("/", "")).append(master ? " [master]" : "").append(local ? " [this]" : "").append("\n");
        }
        return addreses.toString();
        
    }

    public static void init()
    {
        // Repeat calls do nothing once a service has been obtained.
        if (clusterService != null)
        {
            return;
        }

        try
        {
        	log.info("Initializing Hazelcast...");
            // If the lookup failed, fetchClusterService returns null and getInstance throws, so
            // control goes to the catch below and the service stays null.
            HazelcastInstance hazelcastInstance = fetchClusterService().getInstance();
            hazelcastInstance.getCluster().addMembershipListener(new HazelCastMembershipListener());
            log.info("Hazelcast has been initialized.");
        }
        catch (Exception e)
        {
            log.error("Can not join cluster", e);
        }

    	
    }

    
    private static IClusterService fetchClusterService()
    {
    	if (clusterService != null)
    	{
    		return clusterService;
    	}
        try
        {
            clusterService = Cluster.getService(PROPERTIES_FILE);
        }
        catch (Exception e)
        {
        	log.error("Error occurs in fetching cluster service.", e);
        }
        return clusterService;
    }

    public static void destroy()
    {
        // Nothing to leave if init never obtained a service.
        if (clusterService == null)
        {
            return;
        }
        log.info("Leaving Hazelcast cluster");
        // The field is not cleared afterwards, so a later init returns at once without rejoining.
        clusterService.stop();
        log.info("Left Hazelcast cluster");
    }
}
