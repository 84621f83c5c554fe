/* Stand-in for the AMS ADI provisioning library (a server that provisions packages on other machines): plain stand-in, it checks the package and logs it; no AMS is reached. */
package com.sysavio.amsadi;

import java.io.File;
import org.apache.log4j.Logger;

public class AMSADIManager {
    private static final Logger logger = Logger.getLogger(AMSADIManager.class);
    private final ProvisionProfile profile;

    public AMSADIManager(ProvisionProfile profile) {
        this.profile = profile;
    }

    public void provisionPackage() throws AmsAdiException {
        File metadata = new File(profile.getPackagedir(), String.valueOf(profile.getMetadataFileName()));
        if (!metadata.isFile()) {
            throw new AmsAdiException("ADI metadata file not found: " + metadata);
        }
        logger.info("Provisioned package " + metadata + " (stand-in, AMS " + profile.getAmsServerIP() + ":" + profile.getAmsPort() + ")");
    }
}
