/* Stand-in for the platform's listener of changed setting groups. */
package com.sysavio.neptune.configuration.service;

import java.util.Map;

public interface INeptuneSettingChangeListener {

    void settingsChanged(Map<String, String> settings);
}
