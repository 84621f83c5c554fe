/*
 * Holds launch configuration attributes in a sorted TreeMap. Its hash is a fixed string's hash
 * plus the number of attributes.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.parser;

import com.sysavio.watchpoint.studio.eclipse.custom.LaunchConfigurationInfoCustom;

import java.util.TreeMap;

public class LaunchConfigurationInfo extends LaunchConfigurationInfoCustom {

	private TreeMap fAttributes;	

	protected LaunchConfigurationInfo() {
		setAttributeTable(new TreeMap());
	}

	protected TreeMap getAttributeTable() {
		return fAttributes;
	}

	protected void setAttributeTable(TreeMap map) {
		fAttributes = map;
	}
	
	public int hashCode() {
		// Two instances with the same attribute count get equal hashes, whatever the keys or
		// values are.
		return ("com.sysavio.watchpoint.studio.debugger.launchConfigurationType.jpdl").hashCode() + fAttributes.size(); 
	}
	
	protected LaunchConfigurationInfoCustom getCopy() {
		LaunchConfigurationInfo info = new LaunchConfigurationInfo();
		// The copy receives whatever map the inherited getAttributes() returns as its attribute
		// table.
		info.setAttributeTable(getAttributes());
		return info;
	}

}
