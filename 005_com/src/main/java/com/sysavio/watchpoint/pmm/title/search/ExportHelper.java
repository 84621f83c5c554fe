/*
 * Streams title search results to an output stream as CSV: one header line, then one line per
 * search row. The column list passed in drives both the header and every record, since position i
 * selects the row value through getCSVs(i), and columns flagged as quick-info fields are left out
 * of both. The first non-empty batch writes the header, possibly after appending a match-insights
 * column, so setCriteriaMode and setSiteType must be called before records arrive to affect status
 * text. Several columns are replaced by localized messages, site names or JSON before CSV
 * escaping.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.AVIMatchItem;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.title.search.BulkSearchRecordHandler;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bulk export handler writing title search records as CSV.
 */
public class ExportHelper implements BulkSearchRecordHandler {

  private static final Logger log = LoggerFactory.getLogger(ExportHelper.class);

  private static final char DELIMITER = ',';

  private final Charset charSet;
  private final OutputStream outStream;
  /**
   * Must be mutable, because addMatchInsightsColumn appends to it, and its order must match the
   * value order of each SearchRow.
   */
  private final List<ColumnInfo> searchColumns;
  /**
   * MASTER by default; only SITE changes the status message prefix.
   */
  private CriteriaMode criteriaMode = CriteriaMode.MASTER;
  /**
   * Becomes true once the header has been written, so later batches append rows only.
   */
  private boolean addHeader = false;
  private SiteType siteType;
  
  private final ObjectMapper objectMapper = new ObjectMapper();
  
  private static final String STATUS = "status";
  private static final String MISSING_CONTENT = "missingContent";
  private static final String DISTRIBUTION_STATUS = "distributionStatus";
  private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";
  private static final String PROCESSING_STATUS = "processingStatus";
  private static final String TRACKING_STATUS = "trackingStatus";
  private static final String AVI_MATCH_ITEMS = "aviMatchItems";

  private static final LocalizedMessageUtil TITLE_MESSAGE_UTIL = new LocalizedMessageUtil("content",
          "com.sysavio.cms.portal.ui.title.client.TitleConstants", null);
  
  private static final LocalizedMessageUtil TITLE_IMAGE_MESSAGE_UTIL = new LocalizedMessageUtil("content",
          "com.sysavio.cms.portal.ui.title.client.view.bundle.TitleImageConstants", null);
  
  /**
   * Resolved once when the class loads and shared by every instance.
   */
  private static final ISitesCacheService sitesCacheService = (ISitesCacheService) InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);
  
  public ExportHelper(OutputStream outStream, Charset charSet, List<ColumnInfo> searchColumns) {
    this.outStream = outStream;
    this.charSet = charSet;
    this.searchColumns = searchColumns;
  }
  
  @Override
  public void handleRecord(TitleSearchResult.SearchRow searchRow) throws IOException {
    // Going through handleRecords means a first single row also triggers the header.
    handleRecords(Collections.<TitleSearchResult.SearchRow>singletonList(searchRow));
  }
  
  /**
   * Add search column's field if aviMatchItems is not null
   */
  public void addMatchInsightsColumn() {
    // The new column takes the last position; generateRecordStr fills it from getAviMatchItems
    // rather than by index.
    ColumnInfo info = new ColumnInfo(
        TITLE_MESSAGE_UTIL.getMessageValue("matchInsights"), false,
        AVI_MATCH_ITEMS, "", FieldType.INSIGHTS, "string", false);
    searchColumns.add(info);
  }
  
  @Override
  public void handleRecords(List<TitleSearchResult.SearchRow> rows) throws IOException {
    // Add the CSV header
    if (!addHeader && !rows.isEmpty()) {
        // Only the first row of the first non-empty batch decides whether match insights become a
        // column; an empty batch writes nothing, not even a header.
        List<AVIMatchItem> items = rows.get(0).getAviMatchItems();
        if(items != null) addMatchInsightsColumn();
        
        addHeader();
        addHeader = true;
    }
    
    // write records to stream
    List<String> lines = new ArrayList<>(rows.size());
    for (TitleSearchResult.SearchRow row : rows) {
      lines.add(generateRecordStr(row));
    }

    // writeLines puts CRLF after every line, so each batch ends with a line break, as the header
    // already does.
    IOUtils.writeLines(lines, "\r\n", outStream, charSet.name());
  }

  /**
   * Generate a comma-separated values string from the search record.
   * @param searchRow title search record
   * @return string representation
   */
  private String generateRecordStr(TitleSearchResult.SearchRow searchRow) {
    StringBuilder sb = new StringBuilder();
    // The index i addresses both the column and the row value, so skipping a quick-info column
    // still advances i.
    for (int i = 0; i < searchColumns.size(); i++) {
      // skip SearchRow's fields which were added to the column list for quick search box only
      if (searchColumns.get(i).isQuickInfoField()) continue;

      String fieldName = searchColumns.get(i).getFieldName();
      
      if(STATUS.equals(fieldName)) {
          // The message key is prefix plus raw value; in MASTER mode a value of 2 looks up
          // status2.
          String keyPrefix = getKeyPrefixForStatus();
          encodeValue(sb, TITLE_IMAGE_MESSAGE_UTIL.getMessageValue(keyPrefix + searchRow.getCSVs(i)));
      } else if(MISSING_CONTENT.equals(fieldName)) {
          encodeValue(sb, localizeMissContentDescription(searchRow.getCSVs(i)));
      } else if(DISTRIBUTION_SITE_ID.equals(fieldName)) {
          // The raw value must parse as an integer or a NumberFormatException propagates; an
          // unknown site id falls back to the raw value.
          SiteCachable site = sitesCacheService.getSite(Integer.valueOf(searchRow.getCSVs(i)));
          encodeValue(sb, site == null ? searchRow.getCSVs(i) : site.getName());
      } else if(DISTRIBUTION_STATUS.equals(fieldName)) {
          encodeValue(sb, TITLE_IMAGE_MESSAGE_UTIL.getMessageValue("distributionStatus" + searchRow.getCSVs(i)));
      } else if(PROCESSING_STATUS.equals(fieldName)) {
          encodeValue(sb, TITLE_IMAGE_MESSAGE_UTIL.getMessageValue("processingStatus" + searchRow.getCSVs(i)));
      } else if(AVI_MATCH_ITEMS.equals(fieldName)) {
          encodeValue(sb, toJsonString(searchRow.getAviMatchItems()));
      } else {
          encodeValue(sb, searchRow.getCSVs(i));
      }
      
      sb.append(DELIMITER);
    }
    // Each value was followed by a comma, so the last one is trimmed; a row with no exported
    // columns yields an empty string.
    if (sb.length() > 0) sb.setLength(sb.length() - 1);
   
    return sb.toString();
  }
  
  private String toJsonString(List<AVIMatchItem> items) {
      // Null or empty lists export as an empty cell; a serialization failure is logged and the
      // cell reads Error.
      if(items == null || items.isEmpty()) return "";
    
      try {
          return objectMapper.writeValueAsString(items);
      } catch (JsonProcessingException e) {
          log.error("Convert object to json error:", e);
          return "Error";
      }
  }
  
  /**
   * MASTER mode uses status; SITE mode uses trackingStatus for tracking sites and
   * distributionStatus for any other or null site type.
   */
  private String getKeyPrefixForStatus() {
      String keyPrefix = STATUS;
      
      if(criteriaMode == CriteriaMode.SITE) {   
          if(SiteType.TRACKING_SITE == siteType) {
              keyPrefix = TRACKING_STATUS;
          } else {
              keyPrefix = "distributionStatus";
          }
      }
      
      return keyPrefix;
  }
  
  private String localizeMissContentDescription(String missingContent) {
      // For PACKAGE/Movie(1),Poster(2) the parts Movie(1) and Poster(2) become the movieType and
      // posterType messages, each followed by its bracketed remainder and joined by a comma and a
      // space; parts without an opening bracket are dropped.
      String [] array = missingContent.replace("PACKAGE/", "").split(String.valueOf(DELIMITER));
      StringBuilder missContentDes = new StringBuilder();
      
      for(String s : array) {
          int idx = s.indexOf('(');
          if(idx != -1) {
              missContentDes.append(TITLE_MESSAGE_UTIL.getMessageValue(s.substring(0, idx).trim().toLowerCase() + "Type"));
              missContentDes.append(s.substring(idx));  
              missContentDes.append(DELIMITER);
              missContentDes.append(" ");
          }
      }
      
      if(missContentDes.length() > 0) {
          // Drops the comma and space added after the last entry.
          return missContentDes.substring(0, missContentDes.length() - 2);
      }
      
      return missContentDes.toString();
  }

  /**
   * Escapes special symbols and appends the value to the builder
   *
   * @param sb builder the escaped value is appended to
   * @param value to escape
   */
  public void encodeValue(StringBuilder sb, String value) {
    // value must be non-null. The opening quote is inserted at the value's start only when the
    // first comma or quote is seen, so plain values stay unquoted; a"b,c becomes "a""b,c".
    boolean wrapWithQuotes = false;
    int startIndex = sb.length();
    
    for (int i = 0; i < value.length(); i++) {
      char chr = value.charAt(i);
      // if string contains delimiter or quotes symbols
      // the whole value should be wrapped with quotes symbols
      if (!wrapWithQuotes && (chr == DELIMITER || chr == '"')) {
        wrapWithQuotes = true;
        sb.insert(startIndex, '"');
      }

      // replace special characters
      if (chr == '"') {
        sb.append('"');
      }

      // Line breaks become spaces so each record stays on one CSV line; on their own they do not
      // trigger quoting.
      if (chr == '\r' || chr == '\n') {
        sb.append(' ');
      } else {
        sb.append(chr);
      }
    }
    
    if (wrapWithQuotes) sb.append('"');
  }


  /**
   * Adds CSV header line into outputStream
   *
   * @throws IOException if error occured
   */
  private void addHeader() throws IOException {
    // Header cells skip the same quick-info columns and use the same escaping as records; the
    // bytes are flushed at once so the header precedes the first batch.
    StringBuilder sb = new StringBuilder();

    for (ColumnInfo ci : searchColumns) {
      if (ci.isQuickInfoField()) continue;

      if (sb.length() > 0) sb.append(DELIMITER);
      encodeValue(sb, ci.getDisplayName());
    }
    sb.append("\r\n");
    outStream.write(sb.toString().getBytes(charSet));
    outStream.flush();
  }

  /**
   * Keeps its own copy of fieldName, returned by getFieldName, plus the displayName used as header
   * text.
   */
  public static class ColumnInfo extends SearchColumn {

    private static final long serialVersionUID = -1143399035834295567L;

    private final String displayName;
    private final String fieldName;

    public ColumnInfo(String displayName, boolean quickInfoColumn,String fieldName, String sectionType,
        FieldType fieldType, String dataType, boolean multiValue) {
      super(sectionType, fieldName, fieldType, dataType, multiValue);
      setQuickInfoField(quickInfoColumn);
      this.displayName = displayName;
      this.fieldName = fieldName;
    }

    public String getDisplayName() {
      return displayName;
    }

    public String getFieldName() {
        return fieldName;
    }
  }

  /* (non-Javadoc)
   * @see com.sysavio.cms.title.search.BulkSearchRecordHandler#setCriteriaMode(com.sysavio.cms.titlefilter.CriteriaMode)
   */
  @Override
  public void setCriteriaMode(CriteriaMode criteriaMode)
  {
    this.criteriaMode = criteriaMode;
  }
  /**
   * Sets site type
   * @param siteType
   */
  public void setSiteType(SiteType siteType) {
      this.siteType = siteType;
  }
}
