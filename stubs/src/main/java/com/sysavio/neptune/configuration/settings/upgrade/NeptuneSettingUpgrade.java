/* Stand-in for the platform's upgrade step of a setting group: a setting that still holds its old
 * value (beforeUpgradeMap) gets the new one (afterUpgradeMap); changed settings stay as they are. */
package com.sysavio.neptune.configuration.settings.upgrade;

import java.util.HashMap;
import java.util.Map;

public class NeptuneSettingUpgrade {

    protected String settingGroup;
    protected Map<String, String> beforeUpgradeMap = new HashMap<>();
    protected Map<String, String> afterUpgradeMap = new HashMap<>();

    public String getSettingGroup() {
        return settingGroup;
    }

    public Map<String, String> upgrade(Map<String, String> settings) {
        Map<String, String> upgraded = new HashMap<>(settings);
        for (Map.Entry<String, String> before : beforeUpgradeMap.entrySet()) {
            if (before.getValue().equals(settings.get(before.getKey()))) {
                upgraded.put(before.getKey(), afterUpgradeMap.get(before.getKey()));
            }
        }
        return upgraded;
    }
}
