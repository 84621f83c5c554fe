/*
 * Builds the choices for a source dropdown by going through every key of the shared "Container
 * Cache" service and keeping only partner containers whose partner type is SOURCE. Each kept
 * partner maps its id, as a string, to its name. The map is then passed to CommonUtils.sort before
 * it is returned.
 */
package com.sysavio.watchpoint.pmm.web.title.search;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;
import com.sysavio.workflow.web.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides values for the source dropdown in Pitch Planner Import Filter
 */

@SuppressWarnings("unchecked")
public class PlannerSourceDataProvider implements ISearchFieldDataProvider{

	@Override
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		/*
		 * Get the container cache
		 */
		ICacheService<IContainer> cache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup("Container Cache");
		for (Serializable key : cache.getKeys()) {
			/* 
			 * Use Partner-type containers
			 */
			IContainer container = cache.get(key);
			// Containers that are not partners are skipped, and the cast below depends on this
			// type check.
			if (container.getContainerType() == ContainerType.PARTNER) {
				Partner partner = (Partner)Partner.class.cast(container);
				/*
				 * Use only partners with type SOURCE
				 */
				if (partner.getType() == PartnerType.SOURCE){
					// The entry key is the partner's own id, not the cache key it was found under,
					// and a repeated id overwrites the earlier entry in the HashMap.
					data.put(String.valueOf(partner.getId()), partner.getName());
				}
			} 
		}
		return CommonUtils.sort(data); // Sort list of containers
	}
}
