/*
 * Provides a lazily created singleton PageConfig whose synchronized getInstance yields one shared
 * instance; getOptionsMap throws UnsupportedOperationException for every field.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.workflow.web.page.PageConfig;

import java.util.Map;

public class PMMPageConfig extends PageConfig {
	private static final long serialVersionUID = 1L;
	private static PMMPageConfig pageConfig = null;

	private PMMPageConfig() {
	}

	public static synchronized PMMPageConfig getInstance() throws Exception {
		if (pageConfig == null) {
			pageConfig = new PMMPageConfig();
		}
		return pageConfig;
	}

	@Override
	protected Map<String, String> getOptionsMap(String fieldName) {
		throw new UnsupportedOperationException();
	}

}
