/*
 * Runs registered callbacks once, on a background thread, after the local CMS health endpoint
 * answers HTTP 200. Callbacks are held in a map from each task to a master-only flag. start polls
 * the endpoint, waits a further settling delay and asks the cluster once whether this node is
 * master. It then runs each task, skipping master-only tasks on other nodes. A single shared
 * instance is created lazily through a holder class.
 */
package com.sysavio.watchpoint.pmm.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostStart {

    private static final Logger log = LoggerFactory.getLogger(PostStart.class);

    private final CommonHttpClient httpClient;

    /** key is run task, value is whether only run this task in master node */
    private Map<Runnable, Boolean> runs = new HashMap<>();

    private PostStart() {
        this.httpClient =
                new CommonHttpClient.CommonHttpClientBuilder().idleTimeout(5000L)
                        .socketTimeOut(3000).build();
    }

    public static PostStart getInstance() {
        return PostStartInstanceHolder.INSTANCE;
    }

    private static final class PostStartInstanceHolder {
        static final PostStart INSTANCE = new PostStart();
    }

    public void register(Runnable runnable, boolean runOnMaster) {
        // Registering the same Runnable twice keeps one entry, and the later flag wins.
        runs.put(runnable, runOnMaster);
    }

    public void start() {
        // Polling has no retry limit: it checks every 2 seconds until the health check passes,
        // then waits 15 more seconds before the callbacks start.
        new Thread(() -> {
            try {
                while (true) {
                    if (checkStarted()) {
                        // delay 15s for real started
                        TimeUnit.SECONDS.sleep(15);
                        break;
                    }
                    // 2s
                    TimeUnit.SECONDS.sleep(2);
                }
                log.info("Begin executing post-start callbacks...");
                // When master node starts runOnMaster task, subsequent operations need to check
                // whether this node is the master node
                boolean master =
                        Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).isMaster();
                // run post start callback at other nodes or run postStart at this master node
                for (Map.Entry<Runnable, Boolean> entry : runs.entrySet()) {
                    // Each callback is isolated, so one that throws is logged and the rest still
                    // run. The run order follows HashMap iteration, not registration order.
                    try {
                        if (entry.getValue()) {
                            if (master) {
                                entry.getKey().run();
                            }
                        } else {
                            entry.getKey().run();
                        }
                    } catch (Exception e) {
                        log.error("fail to run start callback:", e);
                    }
                }
                log.info("Complete the execution of post-start callbacks.");
            } catch (InterruptedException e) {
                // An interrupt can only arrive during the polling sleeps, so it ends the thread
                // before any callback has run.
                log.error("PostStart interrupted: ", e);
            }
        }).start();
    }

    /**
     * Only status 200 counts as started. Any exception, such as a refused connection while the
     * server is still booting, is treated as not started and retried by the polling loop.
     */
    private boolean checkStarted() {
        try {
            ResponseEntity response =
                    httpClient.sendHttpRequest("http://127.0.0.1:8080/services/cms/health", null,
                            HttpMethod.GET, null);
            log.info("Check cms started resp: " + response.getStatusCode());
            return response.getStatusCode() == HttpURLConnection.HTTP_OK;

        } catch (Exception e) {
            log.error("Error when check metadata started: ", e);
            return false;
        }
    }
}
