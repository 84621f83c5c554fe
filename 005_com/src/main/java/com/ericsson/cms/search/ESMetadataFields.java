package com.ericsson.cms.search;

import com.ericsson.cms.search.util.ElasticSearchUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * In order to handle multiple versions of a metadata field and reduce the code
 * in generating metadata fields in JSON format for ElasticSearch, this class
 * stores the metadata fields as {@link ESField} and builds them in one pass.
 *
 */
public class ESMetadataFields {
	/**
	 * Holds one ESField per key. Repeated adds to a key accumulate values rather than replacing
	 * them.
	 */
	private Map<String, ESField> fields;

	public ESMetadataFields() {
		fields = new HashMap<>();
	}

	public Map<String, ESField> getFields() {
		return fields;
	}

	public void setFields(Map<String, ESField> fields) {
		this.fields = fields;
	}

	/**
	 * Add the metadata field to the list of {@link ESField}. Perform processing on various datatypes.
	 *
	 * @param key
	 * @param value
	 */
	public void addField(String key, Object value) {
		// Null keys and values are ignored, so absent metadata never produces a field.
		if (key == null || value == null) {
			return;
		}

		ESField field = fields.get(key);
		if (field == null) {
			// No values have been stored for the key.
			field = new ESField();
			fields.put(key, field);
		}

		// Add the value to the list of values.
		field.addValue(ElasticSearchUtil.processDate(value));
	}

	/**
	 * Build all the metadata fields in the pass object using the passed in {@link XContentBuilder}.
	 *
	 * @param bld an {@link XContentBuilder} to append the 'properties' to
	 * @throws IOException if there was a problem with writing to the builder
	 */
	public void build(XContentBuilder bld) throws IOException {
		// A null builder writes nothing.
		if (bld == null) {
			return;
		}

		// HashMap iteration, so fields are written in no particular order.
		for (Map.Entry<String, ESField> entry : fields.entrySet()) {
			String key = entry.getKey();
			ESField field = entry.getValue();

			// A key added more than once is written as an array, without time code processing. A
			// key with one value is written as a scalar.
			if (field.isMultiValue()) {
				// We have multiple values for the field. Write it out as an array.
				ElasticSearchUtil.addArray(bld, key, field.getMultiValue());
			} else {
				bld.field(key, ElasticSearchUtil.processTimeCodeType(field.getSingleValue()));
			}
		}
	}
}
