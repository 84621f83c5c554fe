/*
 * Supplies search field options that map each site partner context id, as a string, to its name,
 * taken from the injected site partner manager and passed through CommonUtils.sort.
 */
package com.sysavio.watchpoint.pmm.web.title.search;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class PitchDestinationDataProvider implements ISearchFieldDataProvider {
	
	@Override
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		// The manager is looked up again on every call.
		ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
		for (Map.Entry<Long, String> e:sitePartnerManager.getContextIdNameMap().entrySet()) {
			data.put(String.valueOf(e.getKey()), e.getValue());
		}
		return CommonUtils.sort(data);
	}
	
}
