package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.BulkSearchRecordHandler;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Used to create metadata CSV file for title search export
 */
public class ExportHelper implements BulkSearchRecordHandler {
	/**
	 * the comma separated value string
	 */
	private static final char DELIMITER = ',';

	/**
	 * the character encoder to be used
	 */
	private Charset charSet;

	/**
	 * the output stream to send binary data
	 */
	private OutputStream outStream;

	/**
	 * the search columns to be included
	 */
	private List<ColumnInfo> searchColumns;

	/**
	 * Search column name
	 */
	private static final String STATUS = "status";

	/**
	 * Search column name
	 */
	private static final String MISSING_CONTENT = "missingContent";

	/**
	 * Search column name
	 */
	private static final String DISTRIBUTION_STATUS = "distributionStatus";

	/**
	 * Search column name
	 */
	private static final String PROCESSING_STATUS = "processingStatus";
	
	/**
	 * The localization util.
	 */
	private static final LocalizedMessageUtil titleMessageUtil = new LocalizedMessageUtil("content", "com.sysavio.cms.portal.ui.title.client.TitleConstants", null);
	
	/**
	 * The localization util.
	 */
	private static final LocalizedMessageUtil titleImageMessageUtil = new LocalizedMessageUtil("content", "com.sysavio.cms.portal.ui.title.client.view.bundle.TitleImageConstants", null);

	/**
	 * @param outStream
	 *            to write data to
	 * @param charSet
	 *            to encode the string
	 * @param searchColumns
	 *            fields to exported
	 */
	public ExportHelper(OutputStream outStream, Charset charSet,
			List<ColumnInfo> searchColumns) {
		this.outStream = outStream;
		this.charSet = charSet;
		this.searchColumns = searchColumns;
	}

	/**
	 * @param searchRow
	 *            to be exported
	 * @throws IOException
	 * @see com.sysavio.cms.title.search.BulkSearchRecordHandler#handleRecord
	 */
	public void handleRecord(TitleSearchResult.SearchRow searchRow)
			throws IOException {
		handleRecords(Arrays.asList(searchRow));
	}

	/**
	 * @param rows
	 *            list of searchRow to be exported
	 * @throws IOException
	 * @see com.sysavio.cms.title.search.BulkSearchRecordHandler#handleRecords
	 */
	public void handleRecords(List<TitleSearchResult.SearchRow> rows)
			throws IOException {
		List<String> lines = new ArrayList<String>(rows.size());
		for (TitleSearchResult.SearchRow row : rows) {

			lines.add(generateRecordStr(row));
		}
		IOUtils.writeLines(lines, "\r\n", outStream, charSet.name());
	}

	/**
	 * Generate CSV data for a row.
	 * 
	 * @param searchRow
	 *            The search row.
	 * @return The generated CSV data.
	 */
	private String generateRecordStr(TitleSearchResult.SearchRow searchRow) {
		StringBuilder sb = new StringBuilder();
		// quick info columns are not exported
		for (int i = 0; i < searchColumns.size(); i++) {
			if (searchColumns.get(i).isQuickInfoField()) {
				continue;
			}
			final String fieldName = searchColumns.get(i).getFieldName();
			if (STATUS.equals(fieldName)) {
				encodeValue(sb, titleImageMessageUtil.getMessageValue(STATUS + searchRow.getCSVs(i)));
			} else if (MISSING_CONTENT.equals(fieldName)) {
				encodeValue(sb, localizeMissContentDescription(searchRow.getCSVs(i)));
			} else if (DISTRIBUTION_STATUS.equals(fieldName)) {
				encodeValue(sb, titleImageMessageUtil.getMessageValue(DISTRIBUTION_STATUS + searchRow.getCSVs(i)));
			} else if (PROCESSING_STATUS.equals(fieldName)) {
				encodeValue(sb, titleImageMessageUtil.getMessageValue(PROCESSING_STATUS + searchRow.getCSVs(i)));
			} else {
				encodeValue(sb, searchRow.getCSVs(i));
			}
			
			sb.append(DELIMITER);
		}
		
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
/**
 * Localize the missing content description.
 * 
 * @param missingContent The missing content description
 * @return Localized missing content description
 */
	private String localizeMissContentDescription(String missingContent) {

		String [] split = missingContent.replaceAll("PACKAGE/", "").split(String.valueOf(DELIMITER));
		StringBuilder missContentDes = new StringBuilder();
		for(String part: split)
		{	
			int  idx = part.indexOf('(');
			if(idx!=-1){

				missContentDes.append( titleMessageUtil.getMessageValue(part.substring(0,idx).trim().toLowerCase() + "Type") );
				missContentDes.append(part.substring(idx, part.length()));
				missContentDes.append(DELIMITER);
				missContentDes.append(" ");
			}
		}
		if(missContentDes.length() > 0)
		{
			return missContentDes.substring(0, missContentDes.length() - 2);
		}
		return missContentDes.toString();
	}

	/**
	 * handle the escape sequence
	 * 
	 * @param sb
	 * @param value
	 */
	public void encodeValue(StringBuilder sb, String value) {
		boolean wrapWithQuotes = false;
		int startIndex = sb.length();
		for (int i = 0; i < value.length(); i++) {
			char chr = value.charAt(i);
			if(!wrapWithQuotes && (chr == DELIMITER || chr == '"')) {
				wrapWithQuotes = true;
				sb.insert(startIndex, '"');
			}
			if (chr == '"') {
				sb.append('"');
			}
			if (chr == '\r' || chr == '\n') {
				// Replace line separator by space, because CSV lines use
				// \r\n as line delimiter.
				sb.append(' ');
			} else {
				sb.append(chr);
			}
		}
		if(wrapWithQuotes) {
			sb.append('"');
		}
	}

	/**
	 * Add header of comma separated column names.
	 * 
	 * @throws IOException
	 */
	public void addHeader() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (ColumnInfo ci : searchColumns) {
			if (ci.isQuickInfoField()) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(DELIMITER);
			}
			encodeValue(sb, ci.getDisplayName());
		}
		sb.append("\r\n");
		outStream.write(sb.toString().getBytes(charSet));
		outStream.flush();
	}

/**
 * This class is used for extended SearchColumn class
 */
	public static class ColumnInfo extends SearchColumn {
		/**
		 * Unique number for serialization.
		 */
		private static final long serialVersionUID = -1143399035834295567L;
		/**
		 * Raw name to be presented in UI.
		 */
		private String displayName;

		/**
		 * Raw name to be used in data store query.
		 */
		private String fieldName;

		/**
		 * Public Constructor
		 * 
		 * @param displayName
		 *            Raw name to be presented in UI.
		 * @param quickInfoColumn
		 *            Quick info is true.
		 * @param fieldName
		 *            Raw name to be used in data store query.
		 * @param sectionType
		 *            Type of section.
		 * @param fieldType
		 *            Data type of MDM field.
		 * @param dataType
		 *            data type of MDM field.
		 * @param isMultipleValue
		 *            Whether the field holds multiple values.
		 */
		public ColumnInfo(String displayName, boolean quickInfoColumn,
				String fieldName,

				String sectionType, FieldType fieldType, String dataType,
				boolean isMultipleValue) {

			super(sectionType, fieldName, fieldType, dataType, isMultipleValue);
			setQuickInfoField(quickInfoColumn);
			this.displayName = displayName;
			this.fieldName = fieldName;
		}

		/**
		 * @return displayName.
		 */
		public String getDisplayName() {
			return displayName;
		}

		/**
		 * @return fieldName
		 * @see com.ericsson.cms.criteria.SearchColumn#getFieldName()
		 */
		@Override
		public String getFieldName() {

			return fieldName;
		}
	}
}
