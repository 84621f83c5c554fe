package com.sysavio.watchpoint.pmm.title.usagemonitor;

import java.io.IOException;
import java.time.LocalDateTime;

/**
 * Persists token purchases and derives the total and last purchase date from them.
 */
public interface ILicensePurchaseRepository {
    /**
     * Save new purchase record
     * @param tokenNumber number of tokens newly purchased
     * @param purchaseDate purchase date
     * @throws IOException
     */
    void saveNewPurchaseRecord(long tokenNumber, LocalDateTime purchaseDate) throws IOException;
    /**
     * Get total token number purchased so far
     * @return total token number
     */
    Long getTotalTokenNumber();
    /**
     * Get date cms purchased last token
     */
    LocalDateTime getLastTokenPurchaseDate();
    /**
     * Scan token purchase files & calculate total number of tokens purchased.
     */
    void scanTokenPurchaseFiles();
}
