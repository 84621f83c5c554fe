package com.ericsson.cms.search;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

/**
 * Represents a single Elasticsearch document for a season
 * 
 *
 */
public class ElasticSearchSeasonBuilder {

	private XContentBuilder bld;
	private ESMetadataFields metadataFields = new ESMetadataFields();

	/**
	 * Creates an Elasticsearch document for a season with the given series title and season asset
	 *
	 * @param title series PMM title
	 * @param seasonAsset asset for the season
	 * @return the builder holding the document
	 * @throws Exception for errors occurred while building the document
	 */
	public XContentBuilder createSeason(Title title,
			Asset seasonAsset) throws Exception {

		if (title == null) {
			throw new IllegalArgumentException("Title is null.");
		}
		if (seasonAsset == null) {
			throw new IllegalArgumentException("Season asset is null.");
		}

		// A new builder and new metadataFields are made on every call, so reusing an instance
		// carries no fields from earlier seasons into the new document.
		metadataFields = new ESMetadataFields();
		bld = XContentFactory.jsonBuilder();
		bld.prettyPrint();
		bld.startObject();

		addNonMetadataFields(title, seasonAsset);
		addMetadataFields(seasonAsset);

		// The metadata fields are written inside the same object as the fixed fields. A dynamic
		// key that equals one of the fixed names gives a duplicate key in the JSON.
		bld.endObject();

		return bld;
	}


	/**
	 * Adds the non-dynamic fields to the document
	 * 
	 * @param series series PMM title
	 * @param seasonAsset season asset
	 * @throws Exception for errors occurred while building the document
	 */
	private void addNonMetadataFields(Title series, Asset seasonAsset) throws Exception {
		ElasticSearchUtil.addField(bld, "seriesTitleId", series.getId());
		// The series document ID is required. The partner ID is written only when the document ID
		// is present, and it is skipped if it is null.
		if (series.getDocumentId() != null) {
			ElasticSearchUtil.addField(bld, "seriesDocumentId", series.getDocumentId());
			if (series.getPartnerId() != null) {
					ElasticSearchUtil.addField(bld, "partnerId", series.getPartnerId());
				}
		} else {
			throw new IllegalArgumentException("Series document ID is null.");
		}
		
		// season identification
		
		ElasticSearchUtil.addField(bld, "seasonId", seasonAsset.getId());
		
	}

	
	/**
	 * Adds the metadata fields for the provided season asset
	 * 
	 * @param seasonAsset season asset
	 * @throws Exception for errors occurred while building the document
	 */
	private void addMetadataFields(Asset seasonAsset) throws Exception {
		processAsset(seasonAsset);
		metadataFields.build(bld);
	}

	/**
	 * Processes the provided asset for dynamic fields
	 * 
	 * @param asset asset to be processed
	 */
	private void processAsset(Asset asset) {
		if (asset == null) {
			return;
		}
		
		// Keys are built from the owning asset's path, so fields of related assets keep their own
		// prefixes rather than merging into the season's keys.
		String assetPath = asset.getPath();
		
		for (Field field: asset.getFields()) {
			String key = ElasticSearchUtil.createElasticSearchKey(assetPath, field.getTtvXPath());
			// only add the fields that are annotated as parseable
			if (field.getParsable()) {
				processFieldForAdvancedSearch(key, field);
			}
			
		}
		
		// This recursion follows relations with no visited set, so a relation cycle never ends and
		// an asset reached twice adds its values twice.
		for (Relation r: asset.getRelations()) {
			processAsset(r.getTargetAsset());
		}
	}

	
	private void processFieldForAdvancedSearch(String key, Field field) {
		metadataFields.addField(key,  field.getTypedValue());
	}

	
	
}
