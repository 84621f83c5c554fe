package com.sysavio.metadatamanager.customfield;

import com.sysavio.metadatamanager.customfield.model.CustomField;

import java.util.Collections;
import java.util.List;

/**
 * Sorts stored custom fields the way the screens list them: by display name, ignoring case.
 */
public class CustomFieldSortingHelper {

	private static final CustomFieldSortingHelper INSTANCE = new CustomFieldSortingHelper();

	public static CustomFieldSortingHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Sorts the list in place; null or empty lists are left alone.
	 */
	public void sortCustomFields(List<CustomField> customFields) {
		if (customFields == null || customFields.isEmpty()) {
			return;
		}
		Collections.sort(customFields, (cf1, cf2) -> String.CASE_INSENSITIVE_ORDER.compare(
				cf1.getDisplayName() == null ? "" : cf1.getDisplayName(),
				cf2.getDisplayName() == null ? "" : cf2.getDisplayName()));
	}
}
