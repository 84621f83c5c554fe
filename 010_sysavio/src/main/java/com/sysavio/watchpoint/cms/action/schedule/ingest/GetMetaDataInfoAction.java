/*
 * Sets the extractMetadata process variable to true only when providerId appears in the
 * comma-separated list of partners read through ConversionPropertyReader. It is set to false when
 * that list is unset, blank or does not contain the provider.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest;

import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionPropertyReader;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Decides whether metadata should be extracted for the incoming provider.
 *
 */
public class GetMetaDataInfoAction implements ActionHandler {

	private static final long serialVersionUID = 1L;
	private static String PARTNER_DELIMITER = ",";
    private static String SOURCE_PROVIDER_ID = "providerId";
	private static String EXTRACT_METADATA = "extractMetadata";
	private static final Logger logger = Logger.getLogger(GetMetaDataInfoAction.class);
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		String providerId = (String)context.getVariable(SOURCE_PROVIDER_ID);
        String providerList = ConversionPropertyReader.getProperty(ConversionPropertyReader.PARTNERS_WITH_METADATA);
        // An unset or whitespace-only list means no provider gets metadata extraction.
        if(providerList == null || providerList.trim().length() == 0) {
        	logger.debug("Provider list not provided in conversion.properties, so assuming that there metadata need not be extracted for provider: " + providerId);
        	context.setVariable(EXTRACT_METADATA, false);
        	return;
        }
        // Entries are not trimmed. So in a list written as a, b, the second entry is " b" and does
        // not match b.
        String[] providers = providerList.split(PARTNER_DELIMITER);
        if(contains(providers, providerId)) {
        	logger.debug("Setting 'extractMetadata' to true");
        	context.setVariable(EXTRACT_METADATA, true);
        } else {
        	logger.debug("Setting 'extractMetadata' to false");
        	context.setVariable(EXTRACT_METADATA, false);
        }
	}

	/**
	 * <p>Method to check if array contains specific string.</p>
	 * 
	 * @param providers String[]
	 * @param providerId String
	 * @return boolean
	 */
	private boolean contains(final String[] providers, final String providerId) {
		boolean result = false;
		for(int i = 0; i < providers.length; i++) {
			// Matching ignores case, so ABC matches abc. A null providerId matches nothing,
			// because equalsIgnoreCase(null) returns false.
			if(providers[i].equalsIgnoreCase(providerId)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
