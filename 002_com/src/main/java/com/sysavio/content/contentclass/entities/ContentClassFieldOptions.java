/*
 * Pairs a content class id with per-field option maps, each going from field key to option key to
 * value. merge combines several such sets into one map.
 */
package com.sysavio.content.contentclass.entities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ContentClassFieldOptions {
	private Long contentClassId;
	private Map<String, HashMap<String, String>> fieldOptions;

	public ContentClassFieldOptions(Long contentClassId, Map<String, HashMap<String, String>> fieldOptions) {
		this.contentClassId = contentClassId;
		this.fieldOptions = fieldOptions;
	}

	public Long getContentClassId() {
		return contentClassId;
	}

	public Map<String, HashMap<String, String>> getFieldOptions() {
		return fieldOptions;
	}

	/**
	 * For a repeated option key within the same field, the later item wins. For example, field "f"
	 * with {a=1} followed by {a=2, b=3} merges to {a=2, b=3}. The first map seen for each field is
	 * cloned, so later puts do not change the caller's maps.
	 */
	public static Map<String, HashMap<String, String>> merge(List<ContentClassFieldOptions> items) {
		HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();

		for (ContentClassFieldOptions item : items) {
			for (Entry<String, HashMap<String, String>> field : item.getFieldOptions().entrySet()) {
				if (result.containsKey(field.getKey())) {
					HashMap<String, String> map = result.get(field.getKey());
					for (Entry<String, String> option : field.getValue().entrySet()) {
						map.put(option.getKey(), option.getValue());
					}
				} else {
					result.put(field.getKey(), (HashMap<String, String>) field.getValue().clone());
				}
			}
		}

		return result;
	}
}
