package com.sysavio.watchpoint.pmm.web.title.search;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides values for the pitch destination dropdown in Pitch Planner Import Filter
 */
@SuppressWarnings("unchecked")
public class PitchDestinationDataProvider implements ISearchFieldDataProvider {

	/**
	 * Map keys are the cache keys as strings and values are container names. Partners count only
	 * when their type is DISTRIBUTION, services always count, and any other container type is left
	 * out.
	 */
	@Override
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		/*
		 * Get the container cache
		 */
		ICacheService<IContainer> cache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup("Container Cache");
		for (Serializable key : cache.getKeys()) {
			/* 
			 * Get the container 
			 */
			IContainer container = cache.get(key);
			/*
			 * Get container's name
			 */
			String name = container.getContainerName();
			if (container.getContainerType() == ContainerType.PARTNER) {
				/*
				 * Use only partner type DISTRIBUTION
				 */
				Partner partner = Partner.class.cast(container);
				if (partner.getType() == PartnerType.DISTRIBUTION){
					// A key that turns into the same string as an earlier one replaces the earlier
					// entry.
					data.put(String.valueOf(key), name);
				}
				/*
				 * Use all service-type containers
				 */
			} else if (container.getContainerType() == ContainerType.SERVICE) {
				data.put(String.valueOf(key), name);
			}
		}
		// An empty cache gives an empty map, which still goes through the sort.
		return CommonUtils.sort(data); // Sort list of containers
	}

}
