/*
 * Sorts custom fields and groups by display name, ignoring case, for two model families. The
 * metadata-manager types are sorted in place. The pmm title configuration types are copied into
 * new lists first, and the sorted copy is returned. Sorting groups also sorts each group's fields,
 * so one call orders both levels.
 */
package com.mirovio.cms.content.contentclass;

import com.sysavio.metadatamanager.customfield.CustomFieldSortingHelper;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomFieldAndGroupSortingHelper {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static CustomFieldAndGroupSortingHelper instance;

	public static CustomFieldAndGroupSortingHelper getInstance() {
		if (instance == null) {
			instance = new CustomFieldAndGroupSortingHelper();
		}
		return instance;
	}

	/**
	 * Delegates to the metadata-manager helper, which decides how these fields are ordered.
	 */
	public void sortCustomFields(List<CustomField> customFields) {
		CustomFieldSortingHelper.getInstance().sortCustomFields(customFields);
	}

	public List<com.sysavio.watchpoint.pmm.title.conf.CustomField> sortPmmCustomFields(

			List<com.sysavio.watchpoint.pmm.title.conf.CustomField> customFields) {
		// Null or empty input gives a new empty list, never null, so callers can iterate the
		// result directly.
		if (customFields == null || customFields.isEmpty()) {
			return new ArrayList<>();
		}

		List<com.sysavio.watchpoint.pmm.title.conf.CustomField> sortedCustomFields = new ArrayList<>(customFields);
		// Both names are lower-cased before comparing, so "beta" sorts after "Alpha" rather than
		// before it.
		Collections.sort(sortedCustomFields, (cf1, cf2) -> cf1.displayName.toLowerCase().compareTo(cf2.displayName.toLowerCase()));
		return sortedCustomFields;
	}

	public void sortCustomFieldGroups(List<CustomFieldGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		// Sorts the caller's list in place, then orders each group's own field list through
		// sortCustomFields.
		Collections.sort(groups, (g1, g2) -> g1.getDisplayName().toLowerCase().compareTo(g2.getDisplayName().toLowerCase()));
		for (CustomFieldGroup customFieldGroup : groups) {
			sortCustomFields(customFieldGroup.getCustomFieldList());
		}
	}

	public List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> sortPmmCustomFieldGroups(
			List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return new ArrayList<>();
		}

		List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> sortedGroups = new ArrayList<>(groups);
		Collections.sort(sortedGroups, (g1, g2) -> g1.displayName.toLowerCase().compareTo(g2.displayName.toLowerCase()));
		for (com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup customFieldGroup : sortedGroups) {
			// Replaces each group's fields with a sorted copy. The group objects are the same
			// instances held by the input list, so the caller sees this change through its own
			// list too.
			customFieldGroup.fields = sortPmmCustomFields(customFieldGroup.fields);
		}

		return sortedGroups;
	}

}
