package com.sysavio.workflow.core.service.internal;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.EntryListener;
import com.hazelcast.core.IMap;
import com.hazelcast.core.MapEvent;
import com.hazelcast.core.MigrationEvent;
import com.hazelcast.core.MigrationListener;
import com.sysavio.workflow.core.service.Cluster;

import java.io.Serializable;
import java.util.Collection;

/**
 * Composite cache backed by a hazelcast <code>IMap</code>. The local cache
 * stays in sync by means of an <code>EntryListener</code> that applies the
 * map changes made by other cluster members to the local cache.
 */
public class ReplicatedCompositeCache<T> extends AbstractCompositeCache<T> {

    public ReplicatedCompositeCache(final String name, final int size) {
        super(name, size);
    }

    /**
     * Does not check the IMap, instead returns the locally cached entry.
     * 
     * @see com.sysavio.workflow.core.service.internal.ICache#get(java.io.Serializable
     *      )
     */
    @Override
    public T get(final Serializable key) {
        // Reads never reach the IMap, so a value shows up here only after its entry event has
        // arrived.
        return cache.get(key);
    }

    /**
     * Does not check the IMap, instead returns the locally cached keys.
     * 
     * @see com.sysavio.workflow.core.service.internal.ICache#getKeys()
     */
    @Override
    public Collection<Serializable> getKeys() {
        return cache.getKeys();
    }

    @Override
    public void start() {
        super.start();

        // The listener is registered only after super.start(), which presumably makes getMap()
        // usable, so moving this call earlier would ask for the map too soon.
        addMapListener();
    }

    @Override
    protected MigrationListener getMigrationListener() {
        // The callbacks are empty, so partition migration never changes the local cache.
        return new MigrationListener() {

            @Override
            public void migrationStarted(final MigrationEvent migrationEvent) {
            }

            @Override
            public void migrationCompleted(final MigrationEvent migrationEvent) {
            }

            @Override
            public void migrationFailed(final MigrationEvent migrationEvent) {
            }
        };
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void addMapListener() {
        final IMap<Serializable, T> map = (IMap) getMap();
        // The second argument asks Hazelcast to include values in events, so added and updated
        // entries carry the value copied into the local cache.
        map.addEntryListener(new EntryListener<Serializable, T>() {

            @Override
            public void entryAdded(final EntryEvent<Serializable, T> event) {
                if (external(event)) {
                    cache.add(event.getKey(), event.getValue());
                }
            }

            @Override
            public void entryEvicted(final EntryEvent<Serializable, T> event) {
                if (external(event)) {
                    cache.remove(event.getKey());
                }
            }

            @Override
            public void entryRemoved(final EntryEvent<Serializable, T> event) {
                if (external(event)) {
                    cache.remove(event.getKey());
                }
            }

            @Override
            public void entryUpdated(final EntryEvent<Serializable, T> event) {
                if (external(event)) {
                    cache.add(event.getKey(), event.getValue());
                }
            }

            // Hazelcast 3 reports a clear or an eviction of the whole map as one map event.
            @Override
            public void mapCleared(final MapEvent event) {
                clearLocal(event);
            }

            @Override
            public void mapEvicted(final MapEvent event) {
                clearLocal(event);
            }

            private void clearLocal(final MapEvent event) {
                if (!Cluster.localMember().equals(event.getMember())) {
                    for (final Serializable key : cache.getKeys()) {
                        cache.remove(key);
                    }
                }
            }
        }, true);
    }

    /**
     * Events raised by this member are skipped, so a local write is not applied to the local cache
     * a second time; a null member counts as external.
     */
    protected boolean external(final EntryEvent<Serializable, T> event) {
        return !Cluster.localMember().equals(event.getMember());
    }
}
