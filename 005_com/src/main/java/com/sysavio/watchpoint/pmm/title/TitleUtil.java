/*
 * Static helpers for the title service: folding per-site distribution statuses into one title
 * status, reading metadata field values and an asset's file name, case-sensitivity comparisons
 * driven by the content management UI configuration group, ingest folder validation, and metrics
 * log lines for title operations and end-to-end times. The configuration service, partner
 * management and metrics logger live in static fields that setters can replace; configuration
 * settings are read afresh on every call rather than cached.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utilities class for Title Service
 * 
 */
public class TitleUtil {
  private static final String CONTENT_MGMT_UI_GROUP = "com.ericsson.cms.contentmgmt.ui";
  private static final String CASE_SENSITIVE_FILE_MAPPING = "ContentComponent.TitleView.CaseSensitiveFileMapping";
  private static final String CASE_SENSITIVE_PROVIDER_ID = "ContentComponent.TitleView.ProviderIdCaseSensitive";
  private static final String APPLICATION_METRICS = "application-metrics";


  /**
   * Stays null unless setConfigurationService is called; getConfigurationService does not store
   * the injected instance.
   */
  private static IConfigurationService configurationService;
  /**
   * Resolved from the service registry when the class is loaded; setPartnerManagement can swap it.
   */
  private static IPartnerManagement partnerManagement = ServiceRegistry
      .getDefault().lookup(IPartnerManagement.class);
  private static Logger logger = Logger.getLogger(TitleUtil.class);
  private static Logger metricsLogger = Logger.getLogger("cms-application-metrics");

  private TitleUtil() {}
  
  public static void setPartnerManagement(IPartnerManagement partnerManagement) {
    TitleUtil.partnerManagement = partnerManagement;
  }
  
  /**
   * Replaces only the metrics logger; error messages still go to the class logger.
   */
  public static void setLogger(Logger logger) {
    metricsLogger = logger;
  }

  /**
   * Applies the algorithm to get the aggregated distribution status:
   * <ul>
   * <li>IN_PROGRESS: if at least one status is in progress.</li>
   * <li>DISTRIBUTED: if all status are in distributed.</li>
   * <li>FAILED: if at least one status is in failed.</li>
   * <li>WAITING: if no in progress status, but at least one status has not been distributed yet.</li>
   * </ul>
   * 
   * @param sitesDistributionStatusMap
   * @return
   */
  public static TitleDistributionStatus getAggregatedDistributionStatus(Map<String, String> sitesDistributionStatusMap) {
    // Null or empty input yields NONE rather than any of the documented statuses.
    if (sitesDistributionStatusMap == null || sitesDistributionStatusMap.size() == 0) {
      return TitleDistributionStatus.NONE;
    }
    boolean foundFailed = false;
    int distributedStatusCount = 0;
    // Precedence: any IN_PROGRESS returns at once, then FAILED, then DISTRIBUTED only if every
    // value is DISTRIBUTED; e.g. {a: DISTRIBUTED, b: FAILED} gives FAILED, {a: DISTRIBUTED, b:
    // WAITING} gives WAITING, and unrecognised values count as not distributed.
    for (String value : sitesDistributionStatusMap.values()) {
      if (TitleDistributionStatus.IN_PROGRESS.toString().equals(value)) {
        return TitleDistributionStatus.IN_PROGRESS;
      }
      if (TitleDistributionStatus.FAILED.toString().equals(value)) {
        foundFailed = true;
      }
      if (TitleDistributionStatus.DISTRIBUTED.toString().equals(value)) {
        distributedStatusCount++;
      }
    }
    if (foundFailed) {
      return TitleDistributionStatus.FAILED;
    }
    if (sitesDistributionStatusMap.size() == distributedStatusCount) {
      return TitleDistributionStatus.DISTRIBUTED;
    }
    return TitleDistributionStatus.WAITING;
  }

  /**
   * Returns the value of metadata field. If more than one exists it returns the first one amongst the
   * collection of results.
   * 
   * @param fields
   * @param fieldName
   * @param sectionName
   * @return
   */
  public static String getMetadataValue(Collection<Field> fields, String fieldName, String sectionName) {
    // Returns an empty string, not null, when no field matches.
    String ret = "";
    for (Field f : fields) {
      if (f.getTtvXPath().equalsIgnoreCase(fieldName)) {
        // With a non-blank section name the field's parent asset path must also match, ignoring
        // case; otherwise the first field whose XPath matches wins.
        if (sectionName != null && sectionName.trim().length() > 0) {
          if (f.getParentAsset().getPath().equalsIgnoreCase(sectionName)) {
            ret = f.getValue();
            break;
          }
        } else {
          ret = f.getValue();
          break;
        }
      }
    }
    return ret;
  }
  
  
  /**
   * Returns the URL field value trimmed, or null when the field is missing, its value is null, or
   * it is blank after trimming.
   */
  public static String getFileName(Asset asset) {
	  Field fileNameField = asset.getFirstField(FieldName.URL.toString());
        String fileName = fileNameField != null ? fileNameField.getValue() : null;

        if (fileName != null) {
                fileName = fileName.trim();
                if (fileName.length() == 0) {
                        fileName = null;
                }
        }
        return fileName;
}
    
  public static Map<String, String> getContentMgmtUTSettings() {
    IConfigurationService configurationService = getConfigurationService();
    return configurationService.getProperties(CONTENT_MGMT_UI_GROUP);
  }
  
  public static boolean isProviderIdCaseSensitive() {
    Map<String, String> progSettings = getContentMgmtUTSettings();
    // A missing or non-"true" setting parses to false, so provider ids compare case-insensitively
    // by default.
    return (Boolean.parseBoolean(progSettings.get(CASE_SENSITIVE_PROVIDER_ID)));
  }
  
  public static boolean compareProviderId(String providerId1, String providerId2, boolean isCaseSensitive) {
    // providerId1 must be non-null; providerId2 may be null and then compares unequal.
    return isCaseSensitive ? providerId1.equals(providerId2) : providerId1.equalsIgnoreCase(providerId2);
  }
  
  public static boolean compareFileNames(String name1, String name2) {
    Map<String, String> progSettings = getContentMgmtUTSettings();
    // Uses the file-mapping setting, read from configuration on each call; both names must be
    // non-null.
    boolean isCaseSensitive = Boolean.parseBoolean(progSettings.get(CASE_SENSITIVE_FILE_MAPPING));
    return isCaseSensitive ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
  }
  
  public static boolean checkContainsWithNeptuneSetting(String filePath, String pathFilter) {
    // Controlled by the provider-id case setting, not the file-mapping setting; when insensitive
    // both strings are lower-cased before the substring test.
    return isProviderIdCaseSensitive() ? filePath.contains(pathFilter) : filePath.toLowerCase().contains(pathFilter.toLowerCase()) ;
  }

  
  public static IConfigurationService getConfigurationService() {
    if (configurationService == null) {
      // Without an injected instance set, each call performs a fresh injection lookup.
      return (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    }
    return configurationService;
  }
  
  public static void setConfigurationService(IConfigurationService configurationService) {
    TitleUtil.configurationService = configurationService;
  }

  /**
   * Null throws IllegalArgumentException; an existing non-directory throws TitleIngestException; a
   * ContentServerException from the check is wrapped as a missing-folder TitleIngestException.
   */
  public static void validIngestFolder(String folderPath) throws TitleIngestException {
    if (folderPath == null) {
      throw new IllegalArgumentException("folderPath can't be null");
    }
    try {
      if (!ContentServerUtil.isDirectory(folderPath)) {
        throw new TitleIngestException("The path " + folderPath + " is not a directory.");
      }
    } catch (ContentServerException e) {
      throw new TitleIngestException("The folder " + folderPath + " doesn't exist.", e);
    }
  }
  
  public static void buildTitleMetricsLog(Title title, TitleOperationTypeEnum operationType) {
    try {
      // Line format: application-metrics.<partner>.titles_metrics.<titleId>.<operation> <1 if not
      // a copy, 0 if a copy> <millis>; dots in the partner name become underscores so it stays one
      // dot-separated segment, e.g. partner "a.b" gives application-metrics.a_b.titles_metrics....
      StringBuilder sb = new StringBuilder(APPLICATION_METRICS)
            .append(".")
            .append(partnerManagement.getPartner(title.getPartnerId()).getName().replaceAll("\\.", "_"))
            .append(".titles_metrics.")
            .append(title.getId())
            .append(".")
            .append(operationType)
            .append(" ")
            .append(title.isCopy() ? "0" : "1")
            .append(" ")
            .append(System.currentTimeMillis());
      metricsLogger.info(sb.toString());
    } catch (Exception ex) {
      // Any failure, such as a partner lookup returning null, is logged and swallowed so metrics
      // never break the caller.
      logger.error("Error generating title metrics log for title " + title.getId(), ex);
    }
  }
  
  public static void buildNormalTitleE2ELog(Title title, Long titleDistributionTime) {
	  buildTitleE2ELog(title, "titles_e2etime_seconds", titleDistributionTime);
  }

  public static void buildAbnormalTitleE2ELog(Title title, Long titleDistributionTime) {
	  buildTitleE2ELog(title, "titles_abnormal_e2etime_seconds", titleDistributionTime);
  }

  /**
   * Line format: application-metrics.<partner>.<metricName>.<titleId> <titleDistributionTime>
   * <millis>; a null distribution time is appended as the text "null".
   */
  private static void buildTitleE2ELog(Title title, String metricName, Long titleDistributionTime) {
    try {
      StringBuilder sb = new StringBuilder(APPLICATION_METRICS)
          .append(".")
          .append(partnerManagement.getPartner(title.getPartnerId()).getName().replaceAll("\\.", "_"))
          .append(".")
          .append(metricName)
          .append(".")
          .append(title.getId())
          .append(" ")
          .append(titleDistributionTime)
          .append(" ")
          .append(System.currentTimeMillis());
      metricsLogger.info(sb.toString());
    } catch (Exception ex) {
      logger.error("Error generating title end to end log for title " + title.getId(), ex);
    }
  }

  /**
   * Maps each element's string form to 0, keeping array order; APPROVED is skipped only when the
   * array is a TitleStatus[].
   */
  private static LinkedHashMap<String, Integer> initMetricMap(Object[] statusArray) {
    int initChange = 0;
    // init status
    LinkedHashMap<String, Integer> statusIntegerMap = new LinkedHashMap<>();
    for (Object object : statusArray) {
      if (statusArray instanceof TitleStatus[]) {
        if (object == TitleStatus.APPROVED) {
          continue;
        }
      }

      statusIntegerMap.put(object.toString(), initChange);
    }
    return statusIntegerMap;
  }
   

  /**
   * Gives the title the metadata read from a metadata file: the asset tree and the metadata
   * content of the parsed title. The title keeps its own id, status and partner.
   */
  public static void replaceMetadata(Title parsedMetadata, Title rootTitle) {
    // Assigns the parsed title's asset and metadata content references to the root title; no other
    // root title fields change.
    rootTitle.setAsset(parsedMetadata.getAsset());
    rootTitle.setMetadataContent(parsedMetadata.getMetadataContent());
  }
}
