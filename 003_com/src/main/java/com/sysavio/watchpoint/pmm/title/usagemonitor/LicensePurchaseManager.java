/*
 * Records a license purchase only when its generate date is newer than the latest one already
 * known, and exposes the token total and a rescan. Every call goes through the one repository
 * instance returned by the factory. All callers therefore share its cached purchase date and
 * total, and a failed scan clears that cache.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.neptune.util.GlobalDateFormatUtil;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LicensePurchaseManager implements ILicensePurchaseManager {
    private static final Logger logger = Logger.getLogger(LicensePurchaseManager.class);
    private static final String LICENSE_GENERATE_DATE = "LicenceGenerateDate";

    @Override
    public void handlePurchaseRecord(Properties props) throws IOException {
        String tokenPurchaseDateStr = props.getProperty(LICENSE_GENERATE_DATE);
        // The generate date must use this ISO-style pattern, the same one the repository uses when
        // it reads token record files.
        LocalDateTime tokenPurchaseDateTime = GlobalDateFormatUtil.parseDateTime(tokenPurchaseDateStr,
                "yyyy-MM-dd'T'HH:mm:ss");

        ILicensePurchaseRepository repository = LicensePurchaseRepositoryFactory.get();
        // On first use this triggers a full scan of the token record files, so null here means no
        // record with a readable date was found.
        LocalDateTime lastTokenPurchaseDate = repository.getLastTokenPurchaseDate();
        if (lastTokenPurchaseDate == null || tokenPurchaseDateTime.isAfter(lastTokenPurchaseDate)) {
            // Long.parseLong throws NumberFormatException when the tokens property is missing or
            // not numeric.
            long tokenCnt = Long.parseLong(props.getProperty("tokens"));
            // The repository repeats the newer-than check, so a stale date is ignored there too.
            repository.saveNewPurchaseRecord(tokenCnt, tokenPurchaseDateTime);
        }
    }

    @Override
    public Long getTotalTokenNumber() {
        return LicensePurchaseRepositoryFactory.get().getTotalTokenNumber();
    }

    @Override
    public void reload() {
        try {
            // A failed scan resets the repository to uninitialized, so the next getter call starts
            // another scan.
            LicensePurchaseRepositoryFactory.get().scanTokenPurchaseFiles();
        } catch (Exception e) {
            logger.error("fail to reload purchase manager", e);
        }
    }
}
