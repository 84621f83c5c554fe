/* Stand-in for the platform's settings service interface (see PlatformServices). */
package com.sysavio.neptune.configuration.settings.service;

import java.util.Map;

public interface ISettingsService {

    Map<String, String> getProperties(String group);
}
