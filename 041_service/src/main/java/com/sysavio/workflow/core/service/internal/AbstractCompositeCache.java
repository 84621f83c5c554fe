/*
 * Keeps a local cache of the given size in front of the inherited distributed cache of the same
 * name: add, remove, start and stop reach both, local first, and get reads the local cache first.
 */
package com.sysavio.workflow.core.service.internal;

import com.sysavio.workflow.core.service.cache.CacheService;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;

public abstract class AbstractCompositeCache<T> extends DistributedCache<T>
{
	protected final ICacheService<T> cache;

	protected AbstractCompositeCache(String name, int size) {
		super(name);
		this.cache = new CacheService<T>(name, size);
	}

	@Override
	public void add(Serializable key, T entity) {
		this.cache.add(key, entity);
		super.add(key, entity);
	}

	@Override
	public T get(Serializable key) {
		
		// A local miss (null) falls back to the distributed cache, and a value found there is not
		// copied into the local cache.
		T entity = this.cache.get(key);
		if (entity == null) {
			entity = super.get(key);
		}
		return entity;
	}

	@Override
	public int count() {
		return this.cache.count();
	}

	@Override
	public void remove(Serializable key) {
		this.cache.remove(key);
		super.remove(key);
	}

	@Override
	public void start() {
		this.cache.start();
		super.start();
	}

	@Override
	public void stop() {
		this.cache.stop();
		super.stop();
	}
}
