/* Stand-in for the AMS ADI provisioning library (a server that provisions packages on other machines): plain stand-in, it checks that the package names its ADI file and logs it; no AMS is reached. */
package com.sysavio.amsadi;

import org.apache.log4j.Logger;

public class AMSADIManager {
    private static final Logger logger = Logger.getLogger(AMSADIManager.class);
    private final ProvisionProfile profile;

    public AMSADIManager(ProvisionProfile profile) {
        this.profile = profile;
    }

    public void provisionPackage() throws AmsAdiException {
        if (profile.getMetadataFileName() == null || profile.getMetadataFileName().isEmpty()) {
            throw new AmsAdiException("No ADI metadata file in package " + profile.getPackagedir());
        }
        logger.info("Provisioned package " + profile.getPackagedir() + "/" + profile.getMetadataFileName()
                + " (stand-in, AMS " + profile.getAmsServerIP() + ":" + profile.getAmsPort() + ")");
    }
}
