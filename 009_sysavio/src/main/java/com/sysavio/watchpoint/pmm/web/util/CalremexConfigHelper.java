package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Lazily created singleton whose settings are re-read from the configuration service on each
 * getCalreMexSettings call.
 */
public class CalremexConfigHelper  {
	
	private static final Logger logger = Logger.getLogger(CalremexConfigHelper.class);

	private static String IMAGEEDITOR_SETTINGS_PATH = "com.ericsson.cms.contentmgmt.imageeditor";

	private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";
	
	ILicenseManager licenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);	
	
	IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance(
			"cms/ConfigurationService/local", IConfigurationService.class);

	private Map<String,String> calreMexSettings;

	private static CalremexConfigHelper instance;


	private CalremexConfigHelper()
	{
		load();
	}

	/**
	 * Access the appropriate subelement of the configuration to load the settings.
	 */
	private void load()
	{
		calreMexSettings = configurationService.getProperties(IMAGEEDITOR_SETTINGS_PATH);
		// A null from the service is logged and replaced by an empty map, so callers never receive
		// null.
		if (calreMexSettings == null)
		{
			String errMsg = "Error loading CalreMex settings: ";
			errMsg += "ConfigurationService returned 'null' for CalreMex settings path: " + IMAGEEDITOR_SETTINGS_PATH;

			logger.error(errMsg);

			calreMexSettings = new HashMap<String, String>();	
		}	

		// The license flag is written into the same map under EditImageLicense, overriding any
		// configured value with that key.
		calreMexSettings.put(EDIT_IMAGE_LIC_KEY, PMMLicenseManager.isImageEditingLicensed());
	}

	/**
	 * Reloads the CalreMex configuration settings and returns them.
	 * @return the freshly loaded settings
	 */
	public synchronized Map<String, String> getCalreMexSettings()	
	{
		// The previous map is discarded so the result reflects the service and license state at
		// call time.
		calreMexSettings = null;
		load();
		
		return calreMexSettings;
	}

	public static CalremexConfigHelper getInstance()
	{
		// The null check and assignment are not synchronized, so concurrent first calls can each
		// build an instance.
		if (instance == null)
			instance = new CalremexConfigHelper();

		return instance;
	}
}
