/*
 * TitleInfo records per-title limits and flags, an optional CustomFields variable, and a map of
 * field paths. Each path is translated through XPathTranslator before it is stored or looked up,
 * so callers pass untranslated paths throughout.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.HashMap;
import java.util.Map;

public class TitleInfo {

	private String path;
	private VariableType customFieldsRef;
	public Integer min;
	public Integer max;
	public Integer batchMin;
	public Integer batchMax;
	
	public boolean hasAsset;
	public boolean hideFileView;
	
	private Map<String, FieldInfo> fields = new HashMap<String, FieldInfo>();
	
	public TitleInfo(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
	
	public VariableType getCustomFieldsRef() {
		return customFieldsRef;
	}
	
	public void setCustomFieldsRef(VariableType cfRef) {
		// A reference with null or empty nested variables is stored as null, so
		// containsCustomField then returns false.
		if (cfRef == null || cfRef.getVariable() == null || cfRef.getVariable().isEmpty()) {
			this.customFieldsRef = null;
		}
		else {
			this.customFieldsRef = cfRef;
		}
	}
	
	public boolean containsCustomField(String cdpName) {
		if (this.customFieldsRef == null) {
			return false;
		}
		
		for (VariableType var : customFieldsRef.getVariable()) {
			if (var.getName().equals(cdpName) ) {
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 * Example: a translated "/Fields/a/b/c" splits into five parts; the loop adds "/Fields/a" and
	 * "/Fields/a/b", then the full path is added. Paths that are already present get a fresh
	 * FieldInfo.
	 */
	public void addVariablePath(String varPath) {
		String path = XPathTranslator.instance().translateContentClassPath(varPath);
		
		// also register every intermediate parent path, rooted at /Fields
		String[] parts = path.split("/");
		if (parts != null && parts.length > 3) {
			StringBuilder sb = new StringBuilder("/Fields");
			for (int i = 2; i < parts.length - 1; i++) {
				sb.append("/" + parts[i]);
				fields.put(sb.toString(), new FieldInfo());
			}
		}
		
		fields.put(path, new FieldInfo());
	}
	
	public boolean containsVariablePath(String varPath) {
		// Translated the same way as in addVariablePath so that keys match.
		String path = XPathTranslator.instance().translateContentClassPath(varPath);
		return fields.containsKey(path);
	}
	

	public FieldInfo getFieldInfo(String varPath) {
		String path = XPathTranslator.instance().translateContentClassPath(varPath);
		return fields.get(path);
	}
	
}
