/*
 * Reacts to cluster membership by reinitializing the watch folder manager on this node whenever a
 * member leaves; joins and attribute changes are ignored.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

public class HazelCastMembershipListener implements MembershipListener {

    private static Logger logger = Logger.getLogger(HazelCastMembershipListener.class);

    public void memberAdded(MembershipEvent arg0) {

    }

    public void memberRemoved(MembershipEvent arg0) {
        
        try
        {
            // Runs on every removal, whether or not the master changed; a failure is only logged.
            WatchFolderManager.getInstance().initialize();
        }
        catch (Exception ex)
        {
            logger.error("Error initializing watchfolder on new master",ex);
        }
    }

    public void memberAttributeChanged(MemberAttributeEvent arg0) {

    }
}
