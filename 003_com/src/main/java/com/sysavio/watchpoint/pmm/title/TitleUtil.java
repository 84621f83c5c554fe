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
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class TitleUtil {

	private static final String CONTENT_MGMT_UI_GROUP = "com.ericsson.cms.contentmgmt.ui";
	private static final String CASE_SENSITIVE_FILE_MAPPING = "ContentComponent.TitleView.CaseSensitiveFileMapping";
	private static final String CASE_SENSITIVE_PROVIDER_ID = "ContentComponent.TitleView.ProviderIdCaseSensitive";


	private static IConfigurationService configurationService;

	private static IPartnerManagement partnerManagement = (IPartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

	private static final Logger logger = Logger.getLogger(TitleUtil.class);

	/**
	 * Get the aggregated distribution status from all sites in the title.
	 * Rules: If any site has In_Progress status aggregate returns In_Progress status, else
	 *        If any site faild  ----------- FAILED.
	 *        If All sites distributed  -----  DISTRIBUTED.
	 *        All others Waiting.
	 * @param allSitesDistributionStatusMap is a map of site to status for all the sites in the title.
	 * @return TitleDistributionStatus.
	 */
	public static TitleDistributionStatus getAggregatedDistributionStatus(Map<String, String>allSitesDistributionStatusMap) 
	{

		// An empty or null map gives NONE rather than WAITING.
		if(allSitesDistributionStatusMap == null || allSitesDistributionStatusMap.size() == 0)
			return TitleDistributionStatus.NONE;

		boolean foundFailed = false;
		int distributedCnt = 0;
		// IN_PROGRESS returns at once and outranks FAILED even when a failure was seen earlier;
		// FAILED outranks everything else.
		for(String value : allSitesDistributionStatusMap.values())
		{
			if(TitleDistributionStatus.IN_PROGRESS.toString().equals(value))
			{
				return TitleDistributionStatus.IN_PROGRESS;
			}
			else if(TitleDistributionStatus.FAILED.toString().equals(value))
			{
				foundFailed = true; continue;
			}
			else if(TitleDistributionStatus.DISTRIBUTED.toString().equals(value))
			{
				++distributedCnt;
			}
		}
		if(foundFailed)
			return TitleDistributionStatus.FAILED;

		// DISTRIBUTED only if every entry is DISTRIBUTED; unknown or null values push the result
		// to WAITING. E.g. {a:DISTRIBUTED, b:WAITING} gives WAITING.
		if(allSitesDistributionStatusMap.size() == distributedCnt)
		{
			return TitleDistributionStatus.DISTRIBUTED;
		}

		return TitleDistributionStatus.WAITING;
	}

	/**
	 * This method gets xpath as an input and looks for the same in the title fields and returns the value of matching xpath.
	 * ttvXpath of a field is the redundant info which cab be derived from parent asset and the field
	 * @param ttvXpth redundant xpath of the attribute
	 * @param xpthSection optional path of the parent asset the field must belong to
	 */
	public static String getMetadataValue(Collection<Field> fields, String ttvXpth, String xpthSection)
	{
		// Returns the first match in iteration order, so with duplicate xpaths the collection
		// order decides. A match that fails the section check is skipped and the search continues.
		for (Field f : fields)
		{			
			//matches on ttvXpath only, not on the field name
			if(f.getTtvXPath().equalsIgnoreCase(ttvXpth))
			{
				if(xpthSection != null && xpthSection.trim().length() > 0)
				{
					// Both comparisons ignore case. Fields whose ttvXPath or parent asset is null
					// will throw here.
					if (f.getParentAsset().getPath().equalsIgnoreCase(xpthSection))
					{
						return f.getValue();
					}
				}
				else
				{
					return f.getValue();
				}
			}
		}
		// No match gives an empty string, never null.
		return "";
	}

	/**
	 * This method would extract the fileName out of asset with the url field
	 */
	
	public static String getFileName(Asset asset)
	{
		// A missing URL field, or one that is blank after trimming, gives null.
		Field fileNameField = asset.getFirstField(FieldName.URL.toString());
		String fileName = fileNameField != null ? fileNameField.getValue() : null;
		if(fileName != null) {
			fileName = fileName.trim();
			if(fileName.length() == 0) {
				fileName = null;
			}
		}
		return fileName;
	}
	
	public static Map<String, String> getContentMgmtUTSettings()
	{
		IConfigurationService configurationService = getConfigurationService();
		return configurationService.getProperties(CONTENT_MGMT_UI_GROUP);
	}

	
	/**
	 * A missing setting parses as false, meaning case-insensitive.
	 */
	public static boolean isProviderIdCaseSensitive()
	{
		Map<String, String> progSettings = getContentMgmtUTSettings();
		return Boolean.parseBoolean(progSettings.get(CASE_SENSITIVE_PROVIDER_ID));
	}	
	
	public static boolean compareProviderId(String providerId1, String providerId2, boolean isCaseSensitive)
	{
		// providerId1 must not be null; providerId2 may be, which yields false.
		return isCaseSensitive ?  providerId1.equals(providerId2) : providerId1.equalsIgnoreCase(providerId2);
	}
	
	public static boolean compareFileNames(String name1, String name2)
	{
		// Reads the configuration on every call; a missing setting means case-insensitive
		// matching.
		Map<String, String> progSettings = getContentMgmtUTSettings();
		boolean isCaseSensitive = Boolean.parseBoolean(progSettings.get(CASE_SENSITIVE_FILE_MAPPING));
		return isCaseSensitive ?  name1.equals(name2) : name1.equalsIgnoreCase(name2);
	}
	
	public static boolean checkContainsWithNeptuneSetting(String filePath, String pathFilter)
	{
		// Uses the provider id case setting, not the file mapping one, to decide case for path
		// matching.
		return isProviderIdCaseSensitive() ? filePath.contains(pathFilter) :
				filePath.toLowerCase().contains(pathFilter.toLowerCase());
	}

	/**
	 * When no service was set, a fresh lookup happens on every call and the result is not cached.
	 */
	public static IConfigurationService getConfigurationService() {
		if(configurationService == null)
		{
			return (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}

	public static void setConfigurationService(
			IConfigurationService configurationService) {
		TitleUtil.configurationService = configurationService;
	}

	/**
	 * Valid the ingest folder.
	 * @param folderPath
	 * @throws TitleIngestException
	 */
	public static void validIngestFolder(String folderPath) throws TitleIngestException {
		// Null is a programming error (unchecked), while a missing or non-directory path is an
		// ingest error.
		if (folderPath == null) {
			throw new IllegalArgumentException("folderPath can't be null");
		}
		try {
			if (!ContentServerUtil.isDirectory(folderPath)) {
				throw new TitleIngestException(new StringBuilder().append("The path ").append(folderPath).append(" is not a directory.").toString());
			}
		} catch (ContentServerException e) {
			throw new TitleIngestException(new StringBuilder().append("The folder ").append(folderPath).append(" doesn't exist.").toString(), e);
		} 
	}
	
	
	/**
	 * Build the Title Metrics Record.
	 * @param title
	 * @param operationType
	 */

	public static void buildTitleMetricsLog(Title title,TitleOperationTypeEnum operationType) {
		try {
			StringBuilder sb = new StringBuilder();
			// Dots in the partner name become underscores so it stays a single metric path
			// segment. The value is 0 for copies and 1 otherwise, followed by the time in
			// milliseconds.
			sb.append("application-metrics.").append(partnerManagement.getPartner(title.getPartnerId()).getName().replaceAll("\\.", "_")).append(".titles_metrics.")
			.append(title.getId()).append(".").append(operationType)
			.append(" ")
			.append(title.isCopy() ? "0" : "1").append(" ").append(System.currentTimeMillis());
			logger.info(sb.toString());
		} catch (Exception e) {
			logger.error("Error generating title metrics log for title " + title.getId());
		}
	}
	
	/**
	 * Build Title E2E Metrics record.
	 * @param title
	 * @param titleDistributionTime
	 */
	public static void buildTitleE2ELog(Title title, Long titleDistributionTime) {
		try {
			StringBuilder sb = new StringBuilder();
			// Format is "application-metrics.<partner>.titles_e2etime_seconds.<id> <time>
			// <millis>"; a null time is written as "null".
			sb.append("application-metrics.").append(partnerManagement.getPartner(title.getPartnerId()).getName().replaceAll("\\.", "_")).append(".titles_e2etime_seconds.")
			.append(title.getId()).append(" ").append(titleDistributionTime)
			.append(" ").append(System.currentTimeMillis()); 
			logger.info(sb.toString());
		} catch (Exception e) {
			logger.error("Error generating title end to end log for title " + title.getId());
		}
	}
}
