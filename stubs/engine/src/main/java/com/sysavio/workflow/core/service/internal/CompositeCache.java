package com.sysavio.workflow.core.service.internal;

import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the workflow engine's named cache service: at most <code>size</code> values, the
 * least recently used one dropped first.
 */
public class CompositeCache<T> implements ICacheService<T> {

	private final String name;
	private final Map<Serializable, T> map;

	public CompositeCache(String name, final int size) {
		this.name = name;
		this.map = new LinkedHashMap<Serializable, T>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry<Serializable, T> eldest) {
				return size() > size;
			}
		};
	}

	public String getServiceName() {
		return name;
	}

	public void start() {
	}

	public void stop() {
		synchronized (map) {
			map.clear();
		}
	}

	public void add(Serializable key, T value) {
		synchronized (map) {
			map.put(key, value);
		}
	}

	public T get(Serializable key) {
		synchronized (map) {
			return map.get(key);
		}
	}

	public void remove(Serializable key) {
		synchronized (map) {
			map.remove(key);
		}
	}

	public int count() {
		synchronized (map) {
			return map.size();
		}
	}

	public Collection<Serializable> getKeys() {
		synchronized (map) {
			return new ArrayList<Serializable>(map.keySet());
		}
	}
}
