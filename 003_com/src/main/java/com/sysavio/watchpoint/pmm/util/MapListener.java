/*
 * A Hazelcast entry listener for container maps that only reacts to evictions, logging the key,
 * map name, value and source class; the other callbacks do nothing.
 */
package com.sysavio.watchpoint.pmm.util;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.EntryListener;
import com.hazelcast.core.MapEvent;
import com.sysavio.watchpoint.pmm.entities.IContainer;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class MapListener implements EntryListener<Serializable,IContainer>{
	private static final Logger logger = Logger.getLogger(MapListener.class);

	@Override
	public void entryAdded(EntryEvent<Serializable, IContainer> event) {
	}

	@Override
	public void entryEvicted(EntryEvent<Serializable, IContainer> event) {
		// The message is built by string concatenation, so a null key or value prints as "null"
		// rather than failing.
		logger.info(" partner evicted: " + event.getKey() + " , " + event.getName() + " , " + event.getValue() + " , " + event.getSource().getClass());
	}

	@Override
	public void entryRemoved(EntryEvent<Serializable, IContainer> event) {
	}

	@Override
	public void entryUpdated(EntryEvent<Serializable, IContainer> event) {
	}

	@Override
	public void mapCleared(MapEvent event) {
	}

	@Override
	public void mapEvicted(MapEvent event) {
	}
}
