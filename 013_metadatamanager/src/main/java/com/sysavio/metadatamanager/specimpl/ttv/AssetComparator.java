package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.ParentChildRelation;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.compare.AssetCompareReport;
import com.sysavio.metadatamanager.model.compare.AssetDifference;
import com.sysavio.metadatamanager.model.compare.FieldDifference;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares two asset trees. Fields are matched by xpath and indices and differ when their values
 * differ; children are matched by type and position among the children of that type (so a copy,
 * whose ids differ, compares equal to its original). A report holds a difference only when the
 * trees differ.
 */
public class AssetComparator {

	public IAssetCompareReport compare(Asset asset1, Asset asset2) {
		AssetCompareReport report = new AssetCompareReport(asset1, asset2);
		report.setDifference(difference(asset1, asset2));
		return report;
	}

	public boolean isDifferent(Asset asset1, Asset asset2) {
		return difference(asset1, asset2) != null;
	}

	/**
	 * The difference of the two assets, or null when they and their descendants are the same.
	 * A missing asset on one side differs from any asset on the other; two missing assets are the
	 * same.
	 */
	private AssetDifference difference(Asset asset1, Asset asset2) {
		if (asset1 == null && asset2 == null) {
			return null;
		}
		AssetDifference difference = new AssetDifference(asset1, asset2);
		if (asset1 == null || asset2 == null) {
			return difference;
		}
		Asset a1 = new AssetUtil().unWrap(asset1);
		Asset a2 = new AssetUtil().unWrap(asset2);
		boolean different = !a1.getType().equals(a2.getType());

		Map<String, Field> fields1 = fieldsByKey(a1);
		Map<String, Field> fields2 = fieldsByKey(a2);
		for (Map.Entry<String, Field> entry : fields1.entrySet()) {
			Field field2 = fields2.get(entry.getKey());
			if (field2 == null || !valueOf(entry.getValue()).equals(valueOf(field2))) {
				difference.addFieldDifference(new FieldDifference(entry.getValue(), field2));
				different = true;
			}
		}
		for (Map.Entry<String, Field> entry : fields2.entrySet()) {
			if (!fields1.containsKey(entry.getKey())) {
				difference.addFieldDifference(new FieldDifference(null, entry.getValue()));
				different = true;
			}
		}

		Map<String, Asset> children1 = childrenByKey(a1);
		Map<String, Asset> children2 = childrenByKey(a2);
		for (Map.Entry<String, Asset> entry : children1.entrySet()) {
			AssetDifference childDifference = difference(entry.getValue(), children2.get(entry.getKey()));
			if (childDifference != null) {
				difference.addChildAssetDifference(childDifference);
				different = true;
			}
		}
		for (Map.Entry<String, Asset> entry : children2.entrySet()) {
			if (!children1.containsKey(entry.getKey())) {
				difference.addChildAssetDifference(new AssetDifference(null, entry.getValue()));
				different = true;
			}
		}
		return different ? difference : null;
	}

	private static String valueOf(Field field) {
		return field.getValue() == null ? "" : field.getValue();
	}

	private static Map<String, Field> fieldsByKey(Asset asset) {
		Map<String, Field> map = new LinkedHashMap<String, Field>();
		for (Field field : asset.getFields()) {
			map.put(field.getTtvXPath() + field.getIndices(), field);
		}
		return map;
	}

	private static Map<String, Asset> childrenByKey(Asset asset) {
		Map<String, Asset> map = new LinkedHashMap<String, Asset>();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		List<Relation> relations = asset.getRelations() != null ? asset.getRelations() : new ArrayList<Relation>();
		for (Relation relation : relations) {
			if (!(relation instanceof ParentChildRelation)) {
				continue;
			}
			Asset child = new AssetUtil().unWrap(relation.getTargetAsset());
			Integer count = counts.get(child.getType());
			count = count == null ? 1 : count + 1;
			counts.put(child.getType(), count);
			map.put(child.getType() + "[" + count + "]", child);
		}
		return map;
	}
}
