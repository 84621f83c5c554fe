package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.decorators.Decorator;
import edu.uci.ics.jung.utils.UserDataContainer;

/**
 * Decorates annotations supplied by JUNG.
 */
public class WatchPointDecorator<K,V> extends Decorator {

	/**
	 * @param key the key under which values are stored.
	 * @param copyAction the copy action applied to stored values.
	 */
	public WatchPointDecorator(K key, UserDataContainer.CopyAction copyAction) {
		super(key,copyAction);
	}
	
	/**
	 * Unchecked cast: a value stored under this key with another type only fails where the caller
	 * uses it.
	 */
	public V getValue(UserDataContainer udc) {
	    return (V) udc.getUserDatum(getKey());
	}

	public void setValue(V value, UserDataContainer udc) {
	    // Replaces any value already stored under this key, using the copy action given to the
	    // constructor.
	    udc.setUserDatum(getKey(),value,getCopyAction());
	}

	public K getKey() {
		return (K) super.getKey();
	}
}
