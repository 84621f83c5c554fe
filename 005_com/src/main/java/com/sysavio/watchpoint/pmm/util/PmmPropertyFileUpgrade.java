/*
 * Runs the inherited property-file upgrade, then strips the "specification" key from the resulting
 * map before handing it back.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.neptune.configuration.service.PropertyFileUpgrade;

import java.util.Map;

public class PmmPropertyFileUpgrade extends PropertyFileUpgrade {
	@Override
	public Map<String, String> upgrade() {
		Map<String, String> properties = super.upgrade();
		properties.remove("specification");

		return properties;
	}
}
