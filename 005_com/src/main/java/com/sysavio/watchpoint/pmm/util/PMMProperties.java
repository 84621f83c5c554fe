/*
 * Turns the PMM settings group from the configuration service into a Properties object. The
 * service is looked up once and cached in a static field. Every getInstance call then builds a new
 * object from the group's current map, so callers get fresh snapshots rather than a shared
 * singleton.
 */
package com.sysavio.watchpoint.pmm.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class acquires PMM specific settings from the ConfigurationService. 
 * 
 */
public class PMMProperties extends Properties {

	private static final long serialVersionUID = -8189933609849022702L;

	private static final String PMM_SETTINGS_GROUP = "com.ericsson.cms.pmm.pmm";
	private static IConfigurationService configurationService;	
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PMMProperties.class));
	
	private PMMProperties() {
		
	}
	
	public static synchronized PMMProperties getInstance() {
		if(configurationService == null) {
			configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		
		PMMProperties instance = new PMMProperties();
		Map<String, String> pmmSettings = configurationService.getProperties(PMM_SETTINGS_GROUP);
		// Properties is a Hashtable, so a null key or value in the returned map throws
		// NullPointerException.
		instance.putAll(pmmSettings);
		logger.debug("PMM settings=" + pmmSettings.toString());
		return instance;
	}
}
