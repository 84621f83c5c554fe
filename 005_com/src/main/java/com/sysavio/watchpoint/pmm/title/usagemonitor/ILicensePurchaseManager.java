package com.sysavio.watchpoint.pmm.title.usagemonitor;

import java.io.IOException;
import java.util.Properties;

/**
 * Records token purchases and reports the running token total.
 */
public interface ILicensePurchaseManager {
    /**
     * Handles a new license purchase record
     * @param p Properties describing the purchase
     * @throws IOException
     */
    void handlePurchaseRecord(Properties p) throws IOException;

    /**
     * Get total token number purchased so far
     * @return total token number
     */
    Long getTotalTokenNumber();

    /**
     * Reloads token information.
     */
    void reload();
}
