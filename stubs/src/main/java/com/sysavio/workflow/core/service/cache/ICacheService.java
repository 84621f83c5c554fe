package com.sysavio.workflow.core.service.cache;

import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.Collection;

/**
 * Stand-in for the workflow engine's cache service: values kept under serializable keys.
 */
public interface ICacheService<T> extends Service {

	void add(Serializable key, T value);

	T get(Serializable key);

	void remove(Serializable key);

	int count();

	Collection<Serializable> getKeys();
}
