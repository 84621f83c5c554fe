/* Stand-in for the platform's listener of licence changes. */
package com.sysavio.neptune.licensing;

import java.util.Properties;

public interface ILicenseChangeListener {

    void handleLicenseFileChange(Properties properties);
}
