/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.cache;

import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/** A cache that keeps several values under one key. */
public interface IMultiValueCacheService<T> extends Service {
	Collection<T> get(Serializable key);

	Set<Serializable> getKeys();

	Collection<T> getValues();

	boolean add(Serializable key, T value);

	boolean remove(Serializable key, T value);

	Collection<T> remove(Serializable key);

	void clear();

	int count();

	int valueCount(Serializable key);

	boolean containsKey(Serializable key);

	boolean containsValue(T value);

	boolean containsEntry(Serializable key, T value);
}
