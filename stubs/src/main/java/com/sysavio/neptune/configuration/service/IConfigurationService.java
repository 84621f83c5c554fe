/* Stand-in for the platform's settings service: groups of key/value settings (see PlatformServices). */
package com.sysavio.neptune.configuration.service;

import java.util.Map;

public interface IConfigurationService {

    Map<String, String> getProperties(String group);
}
