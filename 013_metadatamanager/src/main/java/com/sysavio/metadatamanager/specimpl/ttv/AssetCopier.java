/*
 * Copies asset trees. The root and each child are unwrapped, and each is rebuilt as a new File,
 * Item or Group with the same type. copyAsset and copyChildren recurse through parent-child
 * relations only. Each field is copied with its own index list. With referenceOriginal, every
 * copied node records the id of the node it came from, and the root also records the original's
 * latest revision. overwriteAssetTreeCopy uses the same helpers to refill an existing copy in
 * place.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.ParentChildRelation;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies asset trees: the copy has the same types, fields and children, no ids yet (so a save
 * stores it as new assets) and, when asked, refers to the asset and revision it was copied from.
 */
public class AssetCopier {

	public Asset copyAssetTree(Asset asset, boolean referenceOriginal) throws AssetCopyException {
		if (asset == null) {
			throw new AssetCopyException("No asset to copy.");
		}
		// The root is unwrapped first, so the copy and its revision number come from the
		// underlying asset rather than from a wrapper.
		Asset original = new AssetUtil().unWrap(asset);
		Asset copy = copyAsset(original, referenceOriginal);
		if (referenceOriginal) {
			// Only the root records a revision. Descendants get the ids of their originals but no
			// revision number.
			copy.setOriginalRevisionNumber(original.getLatestRevisionNumber());
		}
		return copy;
	}

	/**
	 * Replaces the fields and children of the copy with copies of the original's; the copy keeps
	 * its own id and now refers to the original's latest revision.
	 */
	public void overwriteAssetTreeCopy(Asset original, Asset copy) throws AssetCopyException {
		if (original == null || copy == null) {
			throw new AssetCopyException("Both the original and the copy are needed to overwrite a copy.");
		}
		Asset source = new AssetUtil().unWrap(original);
		copy.setFields(copyFields(source));
		// The relations are emptied before children are copied in, so the copy's old children and
		// any other relations it had are dropped rather than merged with the new ones.
		copy.setRelations(new ArrayList<Relation>());
		// Children copied here always refer to their originals, whatever flag the copy was first
		// made with.
		copyChildren(source, copy, true);
		copy.setOriginalAssetID(source.getId());
		copy.setOriginalRevisionNumber(source.getLatestRevisionNumber());
	}

	private Asset copyAsset(Asset original, boolean referenceOriginal) throws AssetCopyException {
		Asset copy = newAssetOfSameType(original);
		copy.setDisplayId(original.getDisplayId());
		copy.setPath(original.getPath());
		copy.setExternalRevision(original.getExternalRevision());
		if (referenceOriginal) {
			copy.setOriginalAssetID(original.getId());
		}
		copy.setFields(copyFields(original));
		// Children are copied after the fields, depth first, visiting the original's relations in
		// order.
		copyChildren(original, copy, referenceOriginal);
		return copy;
	}

	private void copyChildren(Asset original, Asset copy, boolean referenceOriginal) throws AssetCopyException {
		for (Relation relation : original.getRelations()) {
			if (relation instanceof ParentChildRelation) {
				Asset child = new AssetUtil().unWrap(relation.getTargetAsset());
				copy.addChild(copyAsset(child, referenceOriginal));
			}
		}
	}

	private List<Field> copyFields(Asset original) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : original.getFields()) {
			Field copy = new Field(field);
			// The copy gets a separate index list, so changing a copied field's indices does not
			// touch the original field's list.
			copy.setIndices(new ArrayList<Integer>(field.getIndices()));
			fields.add(copy);
		}
		return fields;
	}

	private Asset newAssetOfSameType(Asset original) throws AssetCopyException {
		// A File gets no type set here; Item and Group take the original's type.
		if (original instanceof File) {
			return new File();
		} else if (original instanceof Item) {
			Item item = new Item();
			item.setType(original.getType());
			return item;
		} else if (original instanceof Group) {
			Group group = new Group();
			group.setType(original.getType());
			group.setSeriesDocumentId(((Group) original).getSeriesDocumentId());
			group.setSeasonAssetId(((Group) original).getSeasonAssetId());
			return group;
		}
		// Any other asset class stops the whole copy, so no partly built tree is returned.
		throw new AssetCopyException("Cannot copy an asset of class " + original.getClass().getName());
	}
}
