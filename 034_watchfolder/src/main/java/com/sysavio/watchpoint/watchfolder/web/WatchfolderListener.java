package com.sysavio.watchpoint.watchfolder.web;

import com.sysavio.watchpoint.watchfolder.core.ClusterManager;
import com.sysavio.watchpoint.watchfolder.core.WatchFolderManager;
import com.sysavio.watchpoint.watchfolder.util.VersionProvider;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * This is the application bridge between servlet container and watchpoint.
 * The intention is to initialize and shutdown module specific resources at
 * pre-defined points of the lifecycle of the embedding servlet container.
 * See #{@link #contextInitialized(ServletContextEvent sce)} and
 * #{@link #contextDestroyed(ServletContextEvent sce)}.
 */
public class WatchfolderListener implements ServletContextListener {
    private static final Logger logger = Logger.getLogger(WatchfolderListener.class);

    /**
     * Both collaborators are shared singletons taken when the listener is created, so every
     * listener instance drives the same manager and dispatcher.
     */
    private WatchFolderManager wfManager = WatchFolderManager.getInstance();
    private WorkflowCreationMessageDispatcher messageDispatcher = WorkflowCreationMessageDispatcher.getInstance();


    private static final String PRODUCT_NAME = "WatchFolder";

    /**
     * Initialize watchpoint when the container finished start up and
     * is ready to connect to this applications context.
     *
     * @param event the event that triggers this method.
     */
    @Override
    public void contextInitialized(ServletContextEvent event) {

        logger.info("Initializing watchfolder listener...");

        logProductInfo();

        ClusterManager.init();

        /*
         * initialize watchfolder
         */
        try {
            // Watch folders come up before the dispatcher starts, so any failure here stops the
            // deploy before the dispatcher's start() is ever called.
            wfManager.initialize();
        } catch(Exception ex) {
            String msg = "Error while initializing the Workflow Application: " + ex.getMessage();
            logger.error(msg, ex);
            // throw exception to make the container stop loading this webapp
            throw new RuntimeException(msg, ex);
        }

        /*
         * initialize RabbitMQ connection
         */
        try {
            logger.info("Initializing RabbitMQ message dispatcher service .");
            // Start failures are logged and swallowed, so the webapp still deploys without a
            // working dispatcher; the 10000L argument is passed to start() as it stands.
            messageDispatcher.start(10000L);
        } catch (Exception ex) {
            String msg = "Error while initializing RabbitMQ Connection: " + ex.getMessage();
            logger.error(msg, ex);
            // log, but don't abort the entire workflow.
        }
    }

    /**
     * When the container shuts down, stop the watchfolder and RabbitMQ connections.
     *
     * @param event   the event that triggers this method.
     */
    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // Shutdown runs in start order, watch folders first and then the dispatcher. If shutdown()
        // throws, stop() is skipped.
        wfManager.shutdown();
        logger.info("WatchfolderManager destroyed.");

        // This runs even when start() failed during initialization, so stop() has to cope with a
        // dispatcher that never started.
        messageDispatcher.stop();
        logger.info("RabbitMQ message dispatcher service has been shutdown.");

        ClusterManager.destroy();
    }

    /**
     * Log the product name and version at INFO level.
     */
    private void logProductInfo() {
        logger.info("[software version] " + PRODUCT_NAME + " " + VersionProvider.getInstance().getVersion());
    }
}
