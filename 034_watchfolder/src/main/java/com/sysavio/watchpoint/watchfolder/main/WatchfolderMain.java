/*
 * Starts the watch-folder service in a fixed order: it logs the product version, joins the
 * cluster, initializes the watch-folder manager, starts the workflow message dispatcher and then
 * starts a thread-count monitor. main returns once these calls finish.
 */
package com.sysavio.watchpoint.watchfolder.main;

import com.mirovio.neptune.mbean.ThreadCountMonitor;
import com.sysavio.watchpoint.watchfolder.core.ClusterManager;
import com.sysavio.watchpoint.watchfolder.core.WatchFolderManager;
import com.sysavio.watchpoint.watchfolder.util.VersionProvider;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import javax.management.JMException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchfolderMain {
    private static final Logger logger = LoggerFactory.getLogger(WatchfolderMain.class);
    private static final String PRODUCT_NAME = "WatchFolder";

    /**
     * Private, so the class is used only through its static members.
     */
    private WatchfolderMain() {
        // to hide the implicit public constructor
    }
    /**
     * @param args command line arguments
     */
    public static void main(String[] args) {

        // Logged first, so the version appears in the log even if a later startup step fails.
        logProductInfo();        
        // Joins the cluster first, so the health check and the membership listener have a member.
        ClusterManager.init();
        WatchFolderManager.getInstance().initialize();

        logger.info("Initializing RabbitMQ message dispatcher service .");
        WorkflowCreationMessageDispatcher.getInstance().start(10000L);
        startThreadCountMonitor();
    }

    private static void logProductInfo() {
        logger.info("[software version] {} {}", PRODUCT_NAME, VersionProvider.getInstance().getVersion());
    }

    /**
     * A JMException while starting the monitor is logged and does not undo startup, since all the
     * earlier steps have already run.
     */
    private static void startThreadCountMonitor() {
        ThreadCountMonitor monitor = new ThreadCountMonitor();
        try {
            monitor.start();
        } catch (JMException e) {
            logger.error("fail to start the thread count monitor:", e);
        }
    }
}
