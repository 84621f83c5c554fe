/*
 * Tracks token purchases recorded as license files under the product directory's conf/neptune
 * folder. Totals are built lazily: the first getter call scans for token-<timestamp>.xml files and
 * validates each with LicenseUtil. Files whose generation date was already seen are skipped, and
 * one capacity key's value times the token block size is summed, with 0 meaning unlimited.
 * saveNewPurchaseRecord updates the in-memory total and latest date, then copies the current
 * license.xml to a new timestamped token file so later scans count it.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.neptune.licensing.LicenseConstants;
import com.sysavio.neptune.licensing.LicenseUtil;
import com.sysavio.neptune.licensing.elim.CapacityKey;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.title.license.ProcessLicensePurchaseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class LicensePurchaseRepository implements ILicensePurchaseRepository {

    private static final Logger logger = Logger.getLogger(LicensePurchaseRepository.class);

    private static final String PRODUCT_DIR_PARAM       = "com.sysavio.cms.product.dir";
    /**
     * Suffix pattern for new token file names, chosen so the result matches tokenRecordFilePattern
     * on the next scan.
     */
    private static final String TOKEN_RECORD_FILE_POSTFIX = "yyyy-MM-dd-HH-mm-ss";
    private static final Pattern tokenRecordFilePattern = Pattern.compile("token-\\d+{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}.xml");

    private LocalDateTime lastTokenPurchaseDate;
    /**
     * Null means not yet computed or cleared by reset; 0 means unlimited; any other value is the
     * summed token count.
     */
    private Long totalTokenPurchaseCnt;
    private static final long TOKEN_BLOCK_SIZE = LicenseConstants.getTokenBlockSize();  // Neptune token block size
    /**
     * License generation dates already counted in this scan, so copies of the same license are
     * counted once.
     */
    private List<String> tokenPurchaseDates = new ArrayList<>();
    /**
     * Set only after a scan finishes without a rejected error, and cleared by reset, so both
     * getters rescan until then.
     */
    private boolean initialized;

    @Override
    public LocalDateTime getLastTokenPurchaseDate() {
        if (!initialized) {
            scanTokenPurchaseFiles();
        }

        return lastTokenPurchaseDate;
    }

    @Override
    public void saveNewPurchaseRecord(long tokenCnt, LocalDateTime tokenPurchaseDate) throws IOException {
        // A purchase not later than the latest known one is ignored entirely: no count change and
        // no file copy.
        if(lastTokenPurchaseDate != null && !tokenPurchaseDate.isAfter(lastTokenPurchaseDate)){
            // It means the license file has loaded.
            return;
        }

        updateLastTokenPurchaseDate(tokenPurchaseDate);
        // Counters are updated before the copy, so they already include this purchase if the copy
        // throws.
        calculateTotalTokenNum(tokenCnt);

        String licenseDir = getTokenStorePath();
        String licenseFile = licenseDir + File.separator + "license.xml";
        String dateTimeStr = GlobalDateFormatUtil.formatDateTime(tokenPurchaseDate, TOKEN_RECORD_FILE_POSTFIX);
        String fileName = String.format("token-%s.xml", dateTimeStr);
        // Files.copy without options throws FileAlreadyExistsException when a token file with the
        // same timestamp exists.
        Files.copy(Paths.get(licenseFile),
                Paths.get(licenseDir, fileName));
    }

    @Override
    public Long getTotalTokenNumber() {
        if (!initialized) {
            scanTokenPurchaseFiles();
        }
        
        return totalTokenPurchaseCnt;
    }

    /**
     * Overwrites the total directly, bypassing the unlimited handling in calculateTotalTokenNum.
     */
    protected void setTotalTokenNumber(long tokenNum) {
        this.totalTokenPurchaseCnt = tokenNum;
    }

    @Override
    public void scanTokenPurchaseFiles() {
        try {
            // Clearing first makes every scan recount from scratch rather than adding to earlier
            // totals.
            reset();

            String tokenStorePath = getTokenStorePath();
            Path source = Paths.get(tokenStorePath);
            boolean hasError = false;

            try (Stream<Path> stream = Files.list(source)) {
                // Selection is by file name only, so license.xml itself is never counted.
                List<Path> tokenFiles = stream.filter(this::isTokenFile).collect(Collectors.toList());
                for (Path tokenFile : tokenFiles) {
                    String strPath = tokenFile.toFile().getAbsolutePath();
                    try {
                        processTokenRecordFile(strPath);
                    } catch (Exception e) {
                        logger.error("fail to process token file", e);
                        hasError = true;
                    }

                    // Once the total is unlimited, the remaining files are skipped because nothing
                    // can change a 0 total.
                    if (isUnlimitedToken()) {
                        break;
                    }
                }

                initialized = true;
                
                // Errors are tolerated only when unlimited was found; otherwise state is cleared,
                // initialized stays false, and the next getter call rescans.
                if (hasError && !isUnlimitedToken()) {
                    reset();
                    throw new ProcessLicensePurchaseException("Some token files are invalid.");
                }
            }
        } catch (ProcessLicensePurchaseException e) {
            throw e;
        } catch (Exception e) {
            // Other failures, such as the directory being unreadable, also leave cleared state
            // before being wrapped.
            reset();
            throw new ProcessLicensePurchaseException(e);
        }
    }

    private void reset() {
        totalTokenPurchaseCnt = null;
        lastTokenPurchaseDate = null;
        tokenPurchaseDates.clear();
        initialized = false;
    }

    /**
     * Example: from null, adding 5 gives 5, adding 3 gives 8, and adding 0 gives 0; after that,
     * further additions leave 0 unchanged.
     */
    protected void calculateTotalTokenNum(long tokenCnt) {
        if (totalTokenPurchaseCnt == null || tokenCnt == 0) {
            totalTokenPurchaseCnt = tokenCnt;
        } else {
            // It means it doesn't have unlimited token.
            if (totalTokenPurchaseCnt != 0) {
                totalTokenPurchaseCnt += tokenCnt;
            }
        }
    }

    private boolean isUnlimitedToken() {
        if (totalTokenPurchaseCnt != null
                && totalTokenPurchaseCnt == 0) {
            return true;
        }

        return false;
    }

    private void processTokenRecordFile(String tokenFile) throws Exception {
        LicenseUtil licenseUtil = new LicenseUtil(tokenFile);
        licenseUtil.validateLicense();
        String licenseGeneratedDateStr = licenseUtil.getLicenseGenerateDateAsString();

        // A repeated generation date adds neither to the total nor to the date.
        if (tokenPurchaseDates.contains(licenseGeneratedDateStr)) {
            return;
        }

        tokenPurchaseDates.add(licenseGeneratedDateStr);

        LocalDateTime licenseGeneratedDate = GlobalDateFormatUtil.parseDateTime(licenseGeneratedDateStr, "yyyy-MM-dd'T'HH:mm:ss");
        updateLastTokenPurchaseDate(licenseGeneratedDate);

        List<CapacityKey> capacityKeys = licenseUtil.getCapacityKeys();
        for (CapacityKey capacityKey : capacityKeys) {
            // Only the capacity key with this id contributes; all other keys are ignored.
            if ("FAT1024089".equals(capacityKey.getId())) {
                long capValue = capacityKey.getCapacity();
                if (capValue == 0) {
                    // Returning skips any remaining keys once unlimited is seen.
                    totalTokenPurchaseCnt = 0L; // For unlimited token, set existing count to 0,
                    return;
                } else {
                    // A capacity of 3 counts as 3 × TOKEN_BLOCK_SIZE tokens.
                    capValue = capValue * TOKEN_BLOCK_SIZE;
                }

                calculateTotalTokenNum(capValue);
            }
        }
    }

    private void updateLastTokenPurchaseDate(LocalDateTime date) {
        // Keeps the maximum, so the order in which files are processed does not affect the result.
        if (lastTokenPurchaseDate == null || date.isAfter(lastTokenPurchaseDate)) {
            lastTokenPurchaseDate = date;
        }
    }

    private boolean isTokenFile(Path path) {
        return tokenRecordFilePattern.matcher(path.toFile().getName()).matches();
    }


    String getTokenStorePath() {
        // Directory holding both license.xml and the token record files, built from the
        // product-directory system property.
        return System.getProperty(PRODUCT_DIR_PARAM) + "/conf/neptune";
    }
}
