package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.util.TemplateProperties;
import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionPropertyReader;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Seeds the generic ingest process variables: ids, flags, provider-specific switches and lookup
 * settings.
 */
public class InitializeProcessVariables implements ActionHandler {

	private static final long serialVersionUID = -5476552838428097291L;
	private static final Logger logger = Logger.getLogger(InitializeProcessVariables.class);
	private static String PARTNER_DELIMITER = ",";
	private static String PROVIDERS_TO_RUN_SPEC_VALIDATION = "providersToRunSpecValidationOnIngest";
	
	public void execute(ExecutionContext exeCtx) throws Exception {
		//Set Request ID
		long tokenId = exeCtx.getToken().getId();
		long processId = exeCtx.getProcessInstance().getId();
		
		exeCtx.setVariable("tokenId", Long.toString(tokenId));
		// The ids are stored as strings, not longs.
		exeCtx.setVariable("processId", Long.toString(processId));
		
		exeCtx.setVariable("createTitleIfNotExist", false);
		exeCtx.setVariable("_external_page", false);
		exeCtx.setVariable("_externally_performed", true);
		
		String providerId = (String) exeCtx.getVariable("providerId");
		String specValidationProviders = TemplateProperties.getString(PROVIDERS_TO_RUN_SPEC_VALIDATION);
		// When no provider list is configured, "runSpecValidation" is set to true.
		if (specValidationProviders == null || specValidationProviders.isEmpty())
		{
			specValidationProviders = "true";
			exeCtx.setVariable("runSpecValidation", true);
		}
		else
		{
			// Entries are trimmed and compared ignoring case, so " demo , X" matches "DEMO".
			String[] providers = specValidationProviders.split(PARTNER_DELIMITER);
			
			if (contains(providers, providerId))
			{
				exeCtx.setVariable("runSpecValidation", true);
			}
			else
			{
				exeCtx.setVariable("runSpecValidation", false);
				
				logger.debug("Provider list [" + specValidationProviders + "] does not contain provider: " + providerId);
			}
		}
		
		//Set source details
		exeCtx.setVariable("sourceComponentName", "WatchPoint");
		exeCtx.setVariable("sourceEntityName", "Workflow");
		// Uses the same "processId|tokenId" source id format as the demo handler.
		exeCtx.setVariable("sourceId", Long.toString(processId)+"|"+Long.toString(tokenId));
		
		//set metadata processing mode for the partner
		String providerList = ConversionPropertyReader.getProperty(ConversionPropertyReader.PARTNERS_WITH_METADATA);
		// A blank list means no provider has complete metadata.
		if (providerList == null || providerList.trim().length() == 0)
		{
			logger.debug("Provider list not provided in conversion.properties, so assuming that metadata is not complete for provider: " + providerId);
			//when list is not present at all, set false
			exeCtx.setVariable("isProviderWithCompleteMetadata", false);
		}
		else
		{
			String[] providers = providerList.split(PARTNER_DELIMITER);
			
			if (contains(providers, providerId))
			{
				exeCtx.setVariable("isProviderWithCompleteMetadata", true);
			}
			else
			{
				//when list is present and partner is not in the list, set false
				exeCtx.setVariable("isProviderWithCompleteMetadata", false);
				
				logger.debug("Provider list [" + providerList + "] does not contain provider: " + providerId);
			}
		}

		exeCtx.setVariable("titleBriefXPath", TemplateProperties.getString("TITLE_BRIEF_XPATH"));
		exeCtx.setVariable("licensingWindowStartXPath", TemplateProperties.getString("LICENSING_WINDOW_START_XPATH"));
		exeCtx.setVariable("licensingWindowEndXPath", TemplateProperties.getString("LICENSING_WINDOW_END_XPATH"));
		
		//specify items to request from the Title Inventory during Title Lookup
		exeCtx.setVariable("itemType", "TITLE");	//request titles
		
		// The base URL must already end where "SELECT" can be appended directly.
		String titleSearchURL = TemplateProperties.getString("AssetArrival.TitleSearchURL") + "SELECT";
		exeCtx.setVariable("titleSearchURL", titleSearchURL);
		exeCtx.setVariable("vodLookupKey", "VOD");	//set vodLookupKey to search for StoreType = VOD
	}

	
	/*
	 * Check for the provider in the list of providers
	 */
	private boolean contains(String[] providers, String providerId)
	{
		for (int i=0; i<providers.length; i++)
		{
			// A null providerId never matches, because equalsIgnoreCase(null) returns false.
			if (providers[i].trim().equalsIgnoreCase(providerId))
			{
				return true;
			}
		}
		return false;
	}
}
