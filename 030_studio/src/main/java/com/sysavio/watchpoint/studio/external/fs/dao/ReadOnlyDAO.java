package com.sysavio.watchpoint.studio.external.fs.dao;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the DAOs over an import location (a folder of templates or a JPF plug-in folder):
 * the location is read, never written, so every query is a filter over {@link #findAll()} and the
 * write operations are unsupported.
 */
public abstract class ReadOnlyDAO<DO extends IPersistable> implements DataAccessInterface<DO, Long> {

	/** Selects the objects a query returns. */
	protected interface Filter<T> {
		boolean accept(T object);
	}

	private final IPersistenceContext context;

	protected ReadOnlyDAO(IPersistenceContext context) {
		this.context = context;
	}

	public IPersistenceContext getPersistenceContext() {
		return context;
	}

	public DO create(DO entity) {
		throw new UnsupportedOperationException("An import location is read-only");
	}

	public DO update(DO entity) {
		throw new UnsupportedOperationException("An import location is read-only");
	}

	public void delete(Long key) {
		throw new UnsupportedOperationException("An import location is read-only");
	}

	public DO find(Long key) {
		for (DO object : findAll()) {
			if (key != null && key.equals(object.getKey())) {
				return object;
			}
		}
		return null;
	}

	protected List<DO> filter(Filter<DO> filter) {
		List<DO> result = new ArrayList<DO>();
		for (DO object : findAll()) {
			if (filter.accept(object)) {
				result.add(object);
			}
		}
		return result;
	}

	protected DO first(Filter<DO> filter) {
		List<DO> result = filter(filter);
		return result.isEmpty() ? null : result.get(0);
	}

	protected static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
