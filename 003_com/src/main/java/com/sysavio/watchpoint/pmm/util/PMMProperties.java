/*
 * Lazily builds one Properties object filled from a settings group in the configuration service;
 * later changes in that service are not reflected once the instance exists.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class gets the PMM settings from the Configuration service.
 */
public class PMMProperties extends Properties {
	private static final long serialVersionUID = -8189933609849022702L;

	private static PMMProperties _instance = null;
	
	private static final String PMM_SETTINGS_GROUP = "com.ericsson.cms.pmm.pmm";
	
	/**
	 * Resolved when the class is first loaded, so a failure here surfaces as a class
	 * initialization error.
	 */
	private static IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local",IConfigurationService.class);

	private static final Logger logger = Logger.getLogger(PMMProperties.class);
	
	private PMMProperties() {
		super();
	}

	/**
	 * Get the instance.
	 * @return PMM settings properties.
	 */
	public static synchronized PMMProperties getInstance() {
		if (_instance == null) {
			PMMProperties instance = new PMMProperties();
			// Get PMM settings from the Configuration service.
			Map<String, String> pmmSettings = configurationService.getProperties(PMM_SETTINGS_GROUP);
			instance.putAll(pmmSettings);
			logger.debug("PMM settings="+pmmSettings.toString());
			// Assigned only after putAll succeeds, so if getProperties throws, _instance stays
			// null and the next call tries again.
			_instance = instance;
		}
		
		return _instance;
	}
	

}
