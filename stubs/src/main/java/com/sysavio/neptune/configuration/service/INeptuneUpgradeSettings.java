/* Stand-in for the platform's upgrade step of a legacy settings file: the upgrade framework sets the
 * configuration folder and file, asks whether the step is needed, takes the upgraded settings and
 * then tells the step that they were applied. */
package com.sysavio.neptune.configuration.service;

import java.util.Map;

public interface INeptuneUpgradeSettings {

    void setCMSBaseConfFolder(String confFolder);

    void setFileName(String fileName);

    boolean needsUpgrade();

    Map<String, String> upgrade();

    void upgradeApplied();
}
