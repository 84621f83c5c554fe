/*
 * Settings upgrade for the content server group that pairs an old value of the internal content
 * server URL with its new value.
 */
package com.ericsson.cms.content.util;

import com.sysavio.neptune.configuration.settings.upgrade.NeptuneSettingUpgrade;

public class ContentServerSettingUpgrade extends NeptuneSettingUpgrade {

    public ContentServerSettingUpgrade(){
        settingGroup = "com.ericsson.cms.filemanager.contentserver";
        // The same key is used in both maps, so plain HTTP on port 8081 is paired with HTTPS on
        // port 8444.
        beforeUpgradeMap.put("internalContentServerURL","http://app:8081/");
        afterUpgradeMap.put("internalContentServerURL","https://app:8444/");
    }
}
