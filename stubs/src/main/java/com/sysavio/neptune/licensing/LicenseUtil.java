/* Stand-in for the platform's licence file reader. The licence service is not available here, so no
 * licence file is ever valid: validateLicense always refuses. */
package com.sysavio.neptune.licensing;

import com.sysavio.neptune.licensing.elim.CapacityKey;

import java.util.List;

public class LicenseUtil {

    private final String licenseFile;

    public LicenseUtil(String licenseFile) {
        this.licenseFile = licenseFile;
    }

    public void validateLicense() throws InvalidLicenseException {
        throw new InvalidLicenseException("licence " + licenseFile + " cannot be validated: no licence service");
    }

    public String getLicenseGenerateDateAsString() throws InvalidLicenseException {
        validateLicense();
        return null;
    }

    public List<CapacityKey> getCapacityKeys() throws InvalidLicenseException {
        validateLicense();
        return null;
    }

    public static String normalizeKey(String key) {
        return key == null ? null : key.trim().toUpperCase();
    }
}
