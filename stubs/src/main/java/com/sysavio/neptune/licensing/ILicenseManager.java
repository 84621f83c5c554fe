/* Stand-in for the platform's licence service interface (its stand-in always refuses: see
 * PlatformServices). */
package com.sysavio.neptune.licensing;

import java.util.Properties;

public interface ILicenseManager {

    Properties getProperties() throws InvalidLicenseException;

    String getProperty(String key) throws InvalidLicenseException;

    boolean isCMSCompact();

    void addLicenseChangeListener(ILicenseChangeListener listener);
}
