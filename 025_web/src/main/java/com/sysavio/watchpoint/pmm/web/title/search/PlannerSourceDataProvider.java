/*
 * Supplies search field options for planner sources: the current user's active partners are
 * filtered to the SOURCE type, mapped from id string to name, and passed through CommonUtils.sort.
 */
package com.sysavio.watchpoint.pmm.web.title.search;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlannerSourceDataProvider implements ISearchFieldDataProvider {
	
	@Override
	public Map<String, String> getData() {
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().
				lookup(IPartnerManagement.class);
		Map<String, String> data = new HashMap<String, String>();
		List<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
		for (Partner partner: partners) {
			// Partners of other types are left out, and a repeated id would keep the later name.
			if (partner.getType() == PartnerType.SOURCE) {
				data.put(String.valueOf(partner.getId()), partner.getName());
			}
		}
		return CommonUtils.sort(data);
	}
	
}
