/* Stand-in for the platform's upgrade step of a legacy properties file: its properties become the
 * values of the setting group. */
package com.sysavio.neptune.configuration.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertyFileUpgrade implements INeptuneUpgradeSettings {

    private String confFolder;
    private String fileName;

    @Override
    public void setCMSBaseConfFolder(String confFolder) {
        this.confFolder = confFolder;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean needsUpgrade() {
        return getFile().isFile();
    }

    @Override
    public Map<String, String> upgrade() {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(getFile())) {
            props.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> settings = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            settings.put(key, props.getProperty(key));
        }
        return settings;
    }

    @Override
    public void upgradeApplied() {
    }

    private File getFile() {
        return new File(confFolder, fileName);
    }
}
