package com.sysavio.watchpoint.pmm.core;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.watchpoint.pmm.util.PMMProperties;

import java.util.List;

public class PMMUtil {

	private static String UNMAPPED_FILE_FILTER_FIELD = "unmappedFileFilterField";
	private static String FILTER_FIELD_DELIMITER = ",";

	/**
	 * The property is expected as "itemType,xpath". Any other number of comma-separated parts
	 * returns null. The value is taken from the first asset of that type only.
	 */
	public static String getPathFilterFieldValue(Asset rootAsset) {
		// Get path filter info from properties
		String filterField = PMMProperties.getInstance().getProperty(UNMAPPED_FILE_FILTER_FIELD);
		String[] filterFieldBits = filterField.split(FILTER_FIELD_DELIMITER);
		if (filterFieldBits.length == 2) {
			String itemType = filterFieldBits[0];
			String ttvXpath = filterFieldBits[1];
			// For a series root, the package item type is looked up as series
			String seriesType = Group.GroupType.SERIES.name();
			String packageType = Group.GroupType.PACKAGE.name();
			// For a series root, a configured PACKAGE item type is looked up as SERIES. Other
			// types are used unchanged.
			if (rootAsset.getAssetType().equalsIgnoreCase(seriesType)) {
				if (itemType.equalsIgnoreCase(packageType))
					itemType = seriesType;
			}
			// Retrieve the first occurrence of item, and filter field along given XPath
			List<Asset> assets = rootAsset.getAllAssetsOfType(itemType);
			if ((assets != null) && (assets.size() != 0)) {
				Field f = assets.get(0).getFirstField(ttvXpath);
				// Blank values count as absent and yield null. A non-blank value is returned
				// untrimmed.
				if (f != null && f.getValue() != null && f.getValue().trim().length() != 0) {
					return f.getValue();
				}
			}
		}
		return null;
	}

}
