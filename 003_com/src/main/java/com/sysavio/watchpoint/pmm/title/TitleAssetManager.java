/*
 * Reads and writes a lookup-key custom field on File assets, and uses that key to find, list or
 * prune the files under a non-file asset. The key lives at one XPath; setLookupKey writes it and
 * getFileLookupKey reads it, and every search or filter compares keys through that reader.
 * getFileLookupKeys, getFileWithLookupKey and getFilesWithoutLookupKey throw
 * IllegalArgumentException when given a File, while filterFiles and updateWithFileMetadata just
 * return. filterFiles prunes the relation tree recursively, removing each file branch whose key is
 * not in the wanted set and which has nothing left under it.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class TitleAssetManager implements
		ITitleAssetManager {

	/**
	 * Read and write both use this one path, so they always address the same field.
	 */
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	@Override
	public Set<String> getFileLookupKeys(Asset asset) {
		if (isFile(asset)) {
			throw new IllegalArgumentException("The asset cannot be a File.");
		} /* end if */

		// The set drops duplicates, so two files sharing a key give one entry; files with a null
		// or empty key add nothing.
		Set<String> lookupKeys = new HashSet<String>();
		for (File file : asset.getDirectDescendantFiles()) {
			String lookupKey = getFileLookupKey(file);
			if (isNullOrBlank(lookupKey)) {
				continue;
			} /* end if */

			lookupKeys.add(getFileLookupKey(file));
		} /* end for */

		return lookupKeys;
	}

	@Override
	public String getFileLookupKey(File file) {
		Field field = file.getFirstField(LOOKUP_KEY_XPATH);
		// Null when the file has no LookupKey field; an empty value is returned as it is.
		return field != null ? field.getValue() : null;
	}

	@Override
	public File getFileWithLookupKey(Asset asset, String fileLookupKey) {
		if (isFile(asset)) {
			throw new IllegalArgumentException("The asset cannot be a File.");
		} /* end if */

		if (isNullOrBlank(fileLookupKey)) {
			throw new IllegalArgumentException(
					"The fileLookupKey cannot be null or blank.");
		}
		// Only direct descendant files are searched, and the first match in iteration order wins.
		for (File file : asset.getDirectDescendantFiles()) {
			if (fileLookupKey.equals(getFileLookupKey(file))) {
				return file;
			} /* end if */
		} /* end for */

		return null;
	}

	@Override
	public Collection<File> getFilesWithoutLookupKey(Asset asset) {
		if (isFile(asset)) {
			throw new IllegalArgumentException("The asset cannot be a File.");
		} /* end if */

		Collection<File> files = new ArrayList<File>();
		for (File file : asset.getDirectDescendantFiles()) {
			String fileLookupKey = getFileLookupKey(file);
			// Missing and empty keys both count as having no key.
			if (isNullOrBlank(fileLookupKey)) {
				files.add(file);
			} /* end if */
		} /* end for */

		return files;
	}

	@Override
	public void filterFiles(Asset asset, Set<String> fileLookupKeys) {
		if (isFile(asset)) {
			return;
		} /* end if */

		// Iterator.remove drops relations from the asset's own collection while it is being
		// walked.
		Iterator<Relation> relationIterator = asset.getRelations().iterator();
		while (relationIterator.hasNext()) {
			Relation relation = relationIterator.next();
			if (isFilteredRelation(relation, fileLookupKeys)) {
				relationIterator.remove();
			} /* end if */

		} /* end while */

	}

	@Override
	public void filterFiles(Asset asset, String fileLookupKey) {
		Set<String> fileLookupKeys = new HashSet<String>();
		fileLookupKeys.add(fileLookupKey);

		filterFiles(asset, fileLookupKeys);
	}

	/**
	 * Post-order check: a non-file target is always kept, and a file's own relations are pruned
	 * first. With keys {"A"}, file B holding child file A keeps A, so B still has a relation and
	 * is kept; file B holding only child file C loses C, is then empty and is removed.
	 */
	private boolean isFilteredRelation(Relation relation,
			Set<String> fileLookupKeys) {
		Asset asset = relation.getTargetAsset();
		if (!isFile(asset)) {
			return false;
		} /* end if */

		Iterator<Relation> relationIterator = asset.getRelations().iterator();
		while (relationIterator.hasNext()) {
			Relation childRelation = relationIterator.next();
			if (isFilteredRelation(childRelation, fileLookupKeys)) {
				relationIterator.remove();
			} /* end if */
		} /* end while */

		String value = getFileLookupKey((File) asset);
		if (isNullOrBlank(value)) {
			// Missing keys become "", so a wanted set containing "" keeps files that have no key.
			value = "";
		} /* end if */

		if (fileLookupKeys.contains(value)) {
			return false;
		} /* end if */

		// A file that still holds relations after pruning is kept, because a wanted descendant
		// hangs under it.
		if (asset.getRelations().size() == 0) {
			return true;
		} /* end if */

		return false;
	}

	@Override
	public void updateWithFileMetadata(Asset asset, String fileLookupKey)
			throws MetadataException {
		// Unlike the lookup methods, a File or a null or empty key is ignored here rather than
		// rejected.
		if (isFile(asset) || isNullOrBlank(fileLookupKey)) {
			return;
		}
		File file = getFileWithLookupKey(asset, fileLookupKey);
		if (file != null) {
			asset.updateWithFileMetadata(file);
		} /* end if */

	}

	private boolean isFile(Asset asset) {
		return asset instanceof File;
	}

	private boolean isNullOrBlank(String value) {
		// Only null and zero length count as blank; a string of spaces does not.
		if ((value == null) || (value.length() == 0)) {
			return true;
		} else {
			return false;
		} /* end if */

	}

	@Override
	public void setLookupKey(File file, String value) {
		// An existing field is updated in place, so this method never adds a second LookupKey
		// field to a file.
		Field field = file.getFirstField(LOOKUP_KEY_XPATH);
		if (field == null) {
			file.addField(new Field(LOOKUP_KEY_XPATH,
					value));
		} else {
			field.setValue(value);
		} /* end if */

	}

	@Override
	public File createDerivedFile() {
		File result = new File();
		result.setFileType(FileType.DERIVED);
		return result;
	}

	@Override
	public File createOriginalFile() {
		File result = new File();
		result.setFileType(FileType.ORIGINAL);
		// Original files get the fixed key "ORIGINAL", so getFileWithLookupKey(asset, "ORIGINAL")
		// can find them; derived files start with no key.
		setLookupKey(result, "ORIGINAL");
		return result;
	}

	@Override
	public Asset getAsset(Long id) {
		// The persistence service is looked up in the registry on every call rather than held in a
		// field.
		ITitlePersistenceService tps = (ITitlePersistenceService) ServiceRegistry
				.getDefault().lookup(ITitlePersistenceService.class);
		return tps.getAsset(id);
	}

}
