/*
 * Collects option lists into a map from field XPath to a value-to-name map. The specification
 * overload walks each title's metadata, recursing into complex variables' children, and records
 * every simple variable that has static options or an option provider. The map overload then
 * merges extra entries only into XPaths already recorded. The first name stored for a value is
 * kept in both paths, so call order decides which name a duplicate value keeps.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class OptionsBuilder {

	@SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(OptionsBuilder.class);
	/**
	 * Outer key is the field XPath; inner maps go from option value to option name, and getFields
	 * returns this live map.
	 */
	private Map<String, Map<String, String>> fieldsMap = new HashMap<String, Map<String, String>>();
	
	public void addOptions(UISpecification spec) {
		if (spec == null) return;
		List<TitleConf> list = spec.getAllTitleConf();
		if (list != null) {
			for (TitleConf titleConf : list) {
				List<Variable> metadata = titleConf.getMetadata();
				if (metadata != null) {
					for (Variable var : metadata) addVariable(var);
				}
			}
		}
	}
	
	public void addOptions(Map<String, Map<String, String>> fields) {
		if (fields == null || fields.isEmpty()) return;
		
		// Only adds options to fields that are already known; existing options are not overridden.
		
		Set<String> xpaths = fields.keySet();
		for (String xpath : xpaths) {
			Map<String, String> existingOptions = fieldsMap.get(xpath);
			Map<String, String> options = fields.get(xpath);
			// Because only recorded XPaths are merged, the specification overload must run first
			// for this call to have any effect.
			if (existingOptions != null && options != null) {
				Set<Map.Entry<String, String>> entries = options.entrySet();
				for (Map.Entry<String, String> entry : entries) {
					if (!existingOptions.containsKey(entry.getKey())) {
						existingOptions.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
	}

	private void addOptions(SimpleVariable var) {
		
		String xpath = var.getXPath();
		// Variables sharing an XPath share one inner map; a variable with only an option provider
		// still gets an entry, which may stay empty.
		Map<String, String> options = fieldsMap.get(xpath);
		if (options == null) {
			options = new HashMap<String, String>();
			fieldsMap.put(xpath, options);
		}
		
		var.getOptionProvider();
		List<VariableOption> list = var.getOptions();
		if (list != null) {
			for (VariableOption option : list) {
				// If "A" is first stored with name "Alpha", a later option "A" named "Ay" leaves
				// "Alpha" in place.
				if (!options.containsKey(option.getValue())) options.put(option.getValue(), option.getName());
			}
		}
		
	}
	
	private void addVariable(Variable inputVar) {
		if (inputVar == null) return;
		// Variables that are neither simple nor complex are ignored.
		if (inputVar instanceof SimpleVariable) {
			SimpleVariable var = (SimpleVariable) inputVar;
			if (var.hasOptions()) addOptions(var);
		} else if (inputVar instanceof ComplexVariable) {
			ComplexVariable var = (ComplexVariable) inputVar;
			List<Variable> list = var.getChildren();
			if (list != null) {
				for (Variable v : list) addVariable(v);
			}
		}
	}
	
	/************************************************************************
	 * Getter methods
	 ************************************************************************/

	public Map<String, Map<String, String>> getFields() {
		return this.fieldsMap;
	}
}
