/*
 * String names of elements and attributes in the ECMF XML document. The asset-to-document
 * converter uses them to build the root element, mark each asset with its ids, and wrap its
 * fields.
 */
package com.sysavio.metadatamanager.util.binder;

public class ECMFBinderConstants {

	/**
	 * Declared on the root element so that its xsi-prefixed noNamespaceSchemaLocation attribute
	 * has a bound prefix.
	 */
	public static final String XMLNS_XSI_NAME = "xmlns:xsi";
	public static final String XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";
	
	public static final String XSI_NO_NS_SCHEMA_LOCATION_NAME = "xsi:noNamespaceSchemaLocation";	
	public static final String XSI_SCHEMA_LOCATION_VALUE = "ECMFSpec.xsd";

	public static final String ECMF_ROOT = "ECMFSpec";

	/**
	 * Every asset gets a Fields element. UnparsableFields is left out when the field binder
	 * returns no document.
	 */
	public static final String FIELDS  = "Fields";
	public static final String UNPARSABLE_FIELDS = "UnparsableFields";
	public static final String UNPARSABLE_FIELD = "UnparsableField";
	public static final String UNPARSABLE_FIELD_XPATH = "xpath";
	public static final String UNPARSABLE_FIELD_INDICES = "indices";
	public static final String UNPARSABLE_FIELD_VALUE = "value";
	
	/**
	 * The root element gets the root asset's latest revision number here.
	 */
	public static final String REVISION = "revision";
	public static final String ORIGINAL_DOC_REVISION = "originalDocumentRevision";
	public static final String ORIGINAL_ASSET_ID = "originalAssetId";
	public static final String ASSETID = "assetId";
	
	public static final String FILE_TYPE_FIELD = "Text"; 
	
	/**
	 * Set on the root element. seriesDocumentId and seasonAssetId are added only when the root
	 * group has them.
	 */
	public static final String DOCUMENT_ID = "documentId";
	public static final String ORIGINAL_DOC_ID = "originalDocumentId";
	public static final String SERIES_DOC_ID = "seriesDocumentId";
	public static final String SEASON_ASSET_ID = "seasonAssetId";

	public static final String VALUE = "Value";
	public static final String BOOLEANVALUE = "BooleanValue";
	public static final String INTEGERVALUE = "IntegerValue";
	public static final String FLOATVALUE = "FloatValue";
	public static final String DATETIMEVALUE = "DatetimeValue";
	public static final String TIMEVALUE = "TimeValue";
	
	public static final String UNPARSABLE_FIELD_INDICES_DELIMITER = ",";
	public static final String ASSET_LINEAGE_XPATH = "/";
}
