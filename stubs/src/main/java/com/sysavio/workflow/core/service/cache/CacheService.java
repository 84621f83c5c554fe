/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A local cache of at most <code>size</code> entries; the least recently used entry goes first. */
public class CacheService<T> implements ICacheService<T> {
	private final String name;
	private final Map<Serializable, T> entries;

	public CacheService(String name, final int size) {
		this.name = name;
		this.entries = new LinkedHashMap<Serializable, T>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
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

	/** Empties the cache. */
	public synchronized void stop() {
		entries.clear();
	}

	public synchronized void add(Serializable key, T value) {
		entries.put(key, value);
	}

	public synchronized T get(Serializable key) {
		return entries.get(key);
	}

	public synchronized void remove(Serializable key) {
		entries.remove(key);
	}

	public synchronized int count() {
		return entries.size();
	}

	/** @return a copy of the keys */
	public synchronized Collection<Serializable> getKeys() {
		return new ArrayList<Serializable>(entries.keySet());
	}
}
