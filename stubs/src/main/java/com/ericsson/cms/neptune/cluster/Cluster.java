/* Stand-in for the platform's cluster wrapper: one embedded Hazelcast member per settings file.
 * Settings (java properties, all optional): cluster.name, cluster.port (5701), cluster.interface and
 * cluster.members (comma separated; both 127.0.0.1 when not set). */
package com.ericsson.cms.neptune.cluster;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Cluster {
    private static final Map<String, IClusterService> SERVICES = new ConcurrentHashMap<>();

    private Cluster() {
    }

    public static IClusterService getService(String propertiesPath) {
        IClusterService service = SERVICES.get(propertiesPath);
        if (service == null || !service.getInstance().getLifecycleService().isRunning()) {
            service = new HazelcastClusterService(Hazelcast.newHazelcastInstance(config(propertiesPath)));
            SERVICES.put(propertiesPath, service);
        }
        return service;
    }

    private static Config config(String propertiesPath) {
        Properties props = new Properties();
        File file = new File(propertiesPath);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read cluster settings " + propertiesPath, e);
            }
        }
        Config config = new Config();
        config.setProperty("hazelcast.logging.type", "log4j");
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.getGroupConfig().setName(props.getProperty("cluster.name", "watchpoint"));
        config.getNetworkConfig().setPort(Integer.parseInt(props.getProperty("cluster.port", "5701")));
        config.getNetworkConfig().getInterfaces().setEnabled(true)
                .addInterface(props.getProperty("cluster.interface", "127.0.0.1"));
        JoinConfig join = config.getNetworkConfig().getJoin();
        join.getMulticastConfig().setEnabled(false);
        join.getTcpIpConfig().setEnabled(true);
        for (String member : props.getProperty("cluster.members", "127.0.0.1").split(",")) {
            join.getTcpIpConfig().addMember(member.trim());
        }
        return config;
    }

    private static final class HazelcastClusterService implements IClusterService {
        private final HazelcastInstance instance;

        HazelcastClusterService(HazelcastInstance instance) {
            this.instance = instance;
        }

        @Override
        public HazelcastInstance getInstance() {
            return instance;
        }

        @Override
        public Member getLocalMember() {
            return instance.getCluster().getLocalMember();
        }

        @Override
        public Member getMaster() {
            if (!instance.getLifecycleService().isRunning()) {
                return null;
            }
            Iterator<Member> members = instance.getCluster().getMembers().iterator();
            return members.hasNext() ? members.next() : null;
        }

        @Override
        public boolean isMaster() {
            Member master = getMaster();
            return master != null && master.localMember();
        }

        @Override
        public boolean isLocalMember(java.net.InetSocketAddress address) {
            return address != null && address.equals(instance.getCluster().getLocalMember().getSocketAddress());
        }

        @Override
        public void stop() {
            instance.shutdown();
        }
    }
}
