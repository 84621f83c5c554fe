package com.sysavio.workflow.core.service.internal;

import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.MapConfig;
import com.sysavio.workflow.core.service.Cluster;
import com.hazelcast.core.MultiMap;
import com.sysavio.workflow.core.service.cache.IMultiValueCacheService;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class DistributedMultiValueCache<T> implements IMultiValueCacheService<T>
{
    private String name;
    private MultiMap<Serializable, T> map;

	private static final Logger logger = Logger.getLogger(DistributedMultiValueCache.class);

    public DistributedMultiValueCache(String name) {
        this(name, Integer.MAX_VALUE);
    }

    /**
     * Size becomes the map's max size with LRU eviction; the config must be registered before
     * start obtains the multimap.
     */
    public DistributedMultiValueCache(String name, int size) {
        this.name = name;
        MapConfig config = new MapConfig(name);
        config.getMaxSizeConfig().setSize(size);
        config.setEvictionPolicy(EvictionPolicy.LRU);
        Cluster.instance().getConfig().addMapConfig(config);
    }

    @Override
    public String getServiceName() {
        return this.name;
    }

    @Override
    public void start() {
        // Operations before start or after stop fail because map is null.
        this.map = Cluster.instance().getMultiMap(this.name);
    }

    @Override
    public void stop() {
        this.map = null;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Collection<T> get(Serializable key) {
	    // The remove-then-add makes a later equal value replace the one kept in the set; never
	    // returns null, an empty set when the key is absent.
	    Set<T> filteredValues = new HashSet<T>();
        Collection<T> cachedValues = this.map.get(key);
	    if (cachedValues != null) {
			for (T value : cachedValues) {
				if (filteredValues.contains(value)) {
					filteredValues.remove(value);
				}
				filteredValues.add(value);
			}
			return filteredValues;
	    }
	    return filteredValues;
    }

    @Override
    public Set<Serializable> getKeys() {
        // Returned key and value views come from Hazelcast; whether they are live or copies
        // depends on that library.
        return (Set<Serializable>) this.map.keySet();
    }

    @Override
    public Collection<T> getValues() {
        return this.map.values();
    }

    @Override
    public boolean add(Serializable key, T value) {
         // Need a reference to an existing equal value, if it exists, to remove it under the same key after adding the new value.
    	T oldValue = this.findEqualValue(key, value);

    	// Add new value for the key.
    	boolean added = this.map.put(key, value);

    	// Assess the added result and if we found an existing equal value, then remove the old one.
    	if (added && (oldValue != null)) {
    		// New value goes in before the old equal one is removed, so the key never lacks that
    		// value in between.
    		this.removeExistingValue(key, oldValue);
    	}
    	
		// Reports false only when nothing was added and no equal value existed; a put rejected
		// because an equal value already exists still returns true.
		if (!added && (oldValue == null)) {
			return false;
		}
		
		return true;
    }

    @Override
    public boolean remove(Serializable key, T value) {
    	// Find the equivalent existing value in the multi-map, not necessarily an instance check, but an "equals" check.
    	T oldValue = this.findEqualValue(key, value);
    	// If we have an equivalent value, remove that one from the multi-map under the same key.
    	if (oldValue != null) {
    		// Removes the stored instance that matched by equals, so callers need not hold the
    		// same object.
    		return this.removeExistingValue(key, oldValue);
    	}
    	return false;
    }

    // Find the existing value in the multi-map for the key that is "equal" to the value provided.
    @SuppressWarnings("unchecked")
	private T findEqualValue(Serializable key, T value) {
      Collection<T> values = this.map.get(key);
      if (values == null) return null;
      for (Iterator<T> iter = values.iterator(); iter.hasNext();) {
    	  T oldValue = iter.next();
    	  if (oldValue.equals(value)) { 
    		  return oldValue;
    	  }
      }
      return null;
    }
    
	private boolean removeExistingValue(Serializable key, T existingValue) {
		boolean removed = this.map.remove(key, existingValue);
		if (!removed) {
			// The Throwable is logged only to capture the calling stack, not thrown.
			logger.warn(new StringBuilder("Multi-Value Cache[").append(this.getServiceName()).append("]: Failed to remove existing value ").append(existingValue).toString(), new Throwable());
		}
		return removed;
	}

    @Override
    public Collection<T> remove(Serializable key) {
        return this.map.remove(key);
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public int count() {
        return this.map.size();
    }

    @Override
    public int valueCount(Serializable key) {
        return this.map.valueCount(key);
    }

    @Override
    public boolean containsKey(Serializable key) {
        return this.map.containsKey(key);
    }

    @Override
    public boolean containsValue(T value) {
        return this.map.containsValue(value);
    }

    @Override
    public boolean containsEntry(Serializable key, T value) {
        return this.map.containsEntry(key, value);
    }

}
