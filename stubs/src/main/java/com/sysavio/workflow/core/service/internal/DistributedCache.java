/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.internal;

import com.hazelcast.core.IMap;
import com.hazelcast.core.MigrationListener;
import com.sysavio.workflow.core.service.Cluster;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A cache kept in the cluster: a Hazelcast map of the service's name on the member
 * {@link Cluster#instance()}. A subclass may listen to partition migrations through
 * {@link #getMigrationListener()}.
 */
public class DistributedCache<T> implements ICacheService<T> {
	private final String name;
	private IMap<Serializable, T> map;
	private String migrationRegistration;

	public DistributedCache(String name) {
		this.name = name;
	}

	public String getServiceName() {
		return name;
	}

	public void start() {
		map = Cluster.instance().getMap(name);
		MigrationListener listener = getMigrationListener();
		if (listener != null) {
			migrationRegistration = Cluster.instance().getPartitionService().addMigrationListener(listener);
		}
	}

	public void stop() {
		if (migrationRegistration != null) {
			Cluster.instance().getPartitionService().removeMigrationListener(migrationRegistration);
			migrationRegistration = null;
		}
		map = null;
	}

	/** @return no listener; subclasses may give one */
	protected MigrationListener getMigrationListener() {
		return null;
	}

	/** @return the Hazelcast map behind the cache */
	public IMap<Serializable, T> getMap() {
		return map;
	}

	public void add(Serializable key, T value) {
		map.set(key, value);
	}

	public T get(Serializable key) {
		return map.get(key);
	}

	public void remove(Serializable key) {
		map.delete(key);
	}

	public int count() {
		return map.size();
	}

	public Collection<Serializable> getKeys() {
		return new ArrayList<Serializable>(map.keySet());
	}
}
