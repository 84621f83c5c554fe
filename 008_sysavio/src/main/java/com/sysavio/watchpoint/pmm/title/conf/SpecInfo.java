/*
 * SpecInfo is the shared state that the converter and its handlers read and fill in. It holds the
 * parsed specs, the old spec's name, per-path TitleInfo entries and the names of collected
 * autofill providers.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * holds the old spec and new spec, along with title info and autofill providers collected during conversion
 *
 */
public class SpecInfo {
	public Specification oldSpec;
	public Specification newSpec;
	
	
	public String oldSpecName;
	
	private Set<String> autoFillProviders = new HashSet<String>();
	
	private Map<String, TitleInfo> titles = new HashMap<String, TitleInfo>();
	
	
	
	/**
	 * Get-or-create: repeated calls with the same path return the same instance.
	 */
	public TitleInfo addTitle(String path) {
		TitleInfo titleInfo = titles.get(path);
		if (titleInfo == null) {
			titleInfo = new TitleInfo(path);
			titles.put(path, titleInfo);
		}
		
		return titleInfo;
	}
	
	/**
	 * A null name gives false.
	 */
	public boolean convertingFrom2x() {
		return "ECMF".equalsIgnoreCase(oldSpecName);
	}
	

	public TitleInfo findTitleByPath(String path) {
		return titles.get(path);
	}
	
	
	public void addAutoFillProvider(String provider) {
		autoFillProviders.add(provider);
	}
	
	/**
	 * Returns the live set, so callers can modify it.
	 */
	public Set<String> getAutoFillProviders() {
		return autoFillProviders;
	}
}
