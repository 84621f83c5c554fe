/*
 * Builds an in-memory summary of token purchases from token record files in the product
 * configuration directory: the total token count and the newest purchase date. Each file is
 * validated and skipped if its generate date was already seen. Its capacity is then added to the
 * total. A total of 0 means unlimited, and nothing is added after it. The getters scan lazily on
 * first use. A failed scan clears all state and throws, so the next getter scans again. Saving a
 * purchase updates the summary and copies the current license.xml into a new record file named by
 * the purchase time.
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

import lombok.SneakyThrows;
import org.apache.log4j.Logger;

public class LicensePurchaseRepository implements ILicensePurchaseRepository {
    private static final Logger logger = Logger.getLogger(LicensePurchaseRepository.class);
    private static final String PRODUCT_DIR_PARAM = "com.sysavio.cms.product.dir";
    /**
     * Formats the purchase time into the file-name suffix, and the result must match
     * tokenRecordFilePattern, or the next scan ignores the copied record.
     */
    private static final String TOKEN_RECORD_FILE_POSTFIX = "yyyy-MM-dd-HH-mm-ss";
    private static final Pattern tokenRecordFilePattern = Pattern.compile("token-\\d+{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}.xml");

    private LocalDateTime lastTokenPurchaseDate;
    /**
     * Null means not yet computed; 0 means an unlimited token was found.
     */
    private Long totalTokenPurchaseCnt;
    private static final long TOKEN_BLOCK_SIZE = LicenseConstants.getTokenBlockSize();
    /**
     * Generate-date strings already counted in the current scan, so two files carrying the same
     * license are counted once.
     */
    private List<String> tokenPurchaseDates = new ArrayList<>();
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
        // Out-of-order or repeated purchases are ignored, so the same record is never copied or
        // counted twice.
        if (lastTokenPurchaseDate != null && !tokenPurchaseDate.isAfter(lastTokenPurchaseDate)) {
            return;
        }

        // Memory is updated before the file copy, so the in-memory totals include the purchase
        // even if the copy below throws.
        updateLastTokenPurchaseDate(tokenPurchaseDate);
        calculateTotalTokenNum(tokenCnt);

        String licenseDir = getTokenStorePath();
        String licenseFile = licenseDir + File.separator + "license.xml";
        String dateTimeStr = GlobalDateFormatUtil.formatDateTime(tokenPurchaseDate, TOKEN_RECORD_FILE_POSTFIX);
        String fileName = String.format("token-%s.xml", dateTimeStr);
        // Files.copy without options throws when a record with the same timestamp already exists.
        Files.copy(Paths.get(licenseFile), Paths.get(licenseDir, fileName));
    }

    @Override
    public Long getTotalTokenNumber() {
        if (!initialized) {
            scanTokenPurchaseFiles();
        }

        return totalTokenPurchaseCnt;
    }

    protected void setTotalTokenNumber(long tokenNum) {
        totalTokenPurchaseCnt = tokenNum;
    }

    /**
     * Scan for all token purchase records and calculate the total token purchase count and the last token purchase date.
     * License dir: $PRODUCT_DIR/conf/neptune
     */
    @Override
    @SneakyThrows
    public void scanTokenPurchaseFiles() {
        // Starts from zero, so a rescan replaces earlier totals instead of adding to them.
        reset();
        final String tokenStorePath = getTokenStorePath();
        Path source = Paths.get(tokenStorePath);
        boolean hasError = false;

        // Lists only the top level of the directory; try-with-resources closes the directory
        // stream.
        try (Stream<Path> stream = Files.list(source)) {
            List<Path> tokenFiles = stream.filter(this::isTokenFile).collect(Collectors.toList());

            for (Path tokenFile : tokenFiles) {
                String tokenPath = tokenFile.toFile().getAbsolutePath();
                try {
                    // A bad file is logged and flagged, but scanning continues with the rest.
                    processTokenRecordFile(tokenPath);
                } catch (Exception e) {
                    logger.error("fail to process token file", e);
                    hasError = true;
                }

                // Once the total is unlimited, later files cannot change it, so they are skipped.
                if (isUnlimitedToken()) {
                    // discard other token files if an unlimited token is found.
                    break;
                }
            }
        } catch (Exception e) {
            // Reached when the directory cannot be listed, for example when it does not exist.
            reset();
            throw new ProcessLicensePurchaseException(e);
        }

        // Invalid files are tolerated only when an unlimited token was found.
        if (hasError && !isUnlimitedToken()) {
            reset();
            throw new ProcessLicensePurchaseException("Some token files are invalid.");
        }
        // Set only after a successful scan, so the getters retry after any failure.
        initialized = true;
    }

    private void reset() {
        totalTokenPurchaseCnt = null;
        lastTokenPurchaseDate = null;
        tokenPurchaseDates.clear();
        initialized = false;
    }

    /**
     * Worked trace: null plus 5 gives 5, 5 plus 3 gives 8, 8 plus 0 gives 0 (unlimited), and 0
     * plus 4 stays 0.
     */
    protected void calculateTotalTokenNum(long tokenCnt) {
        // a unlimited token is set.
        // this could just be the first unlimited token or a reset of the unlimited token
        if (totalTokenPurchaseCnt == null || tokenCnt == 0L) {
            totalTokenPurchaseCnt = tokenCnt;
        } else if (totalTokenPurchaseCnt != 0L) {
            // do not need to consider the other tokens if an unlimited token is found.
            totalTokenPurchaseCnt = totalTokenPurchaseCnt + tokenCnt;
        }
    }

    private boolean isUnlimitedToken() {
        // The null check comes first because comparing a null Long to 0L would throw on unboxing.
        return totalTokenPurchaseCnt != null && totalTokenPurchaseCnt == 0L;
    }

    private void processTokenRecordFile(String tokenFile) throws Exception {
        LicenseUtil licenseUtil = new LicenseUtil(tokenFile);
        // A validation failure throws here, before the file's date is recorded, and the scan
        // counts it as an error.
        licenseUtil.validateLicense();

        String licenseGeneratedDateStr = licenseUtil.getLicenseGenerateDateAsString();
        // The whole file is skipped when its generate date was already counted.
        if (tokenPurchaseDates.contains(licenseGeneratedDateStr)) {
            return;
        } else {
            tokenPurchaseDates.add(licenseGeneratedDateStr);
        }

        LocalDateTime licenseGeneratedDate = GlobalDateFormatUtil.parseDateTime(licenseGeneratedDateStr,
                "yyyy-MM-dd'T'HH:mm:ss");
        updateLastTokenPurchaseDate(licenseGeneratedDate);

        //there could be multiple CapacityKeys in a License file
        List<CapacityKey> capacityKeys = licenseUtil.getCapacityKeys();
        for (CapacityKey capacityKey : capacityKeys) {

            // Only capacity keys whose normalized id equals this value add to the token total.
            if ("FAT1024089".equals(LicenseUtil.normalizeKey(capacityKey.getId()))) {
                long capValue = capacityKey.getCapacity();
                // A capacity of 0 marks unlimited and overrides any sum; the break ignores the
                // file's remaining keys.
                if (capValue == 0L) {
                    totalTokenPurchaseCnt = 0L;
                    break;
                } else {
                    // Capacity is counted in blocks; for example, 3 blocks with a block size of
                    // 100 gives 300 tokens.
                    capValue = capValue * TOKEN_BLOCK_SIZE;
                }
                // calculate total token purchase count
                calculateTotalTokenNum(capValue);
            }
        }
    }

    private void updateLastTokenPurchaseDate(LocalDateTime date) {
        // Keeps the maximum, so files may be processed in any order.
        if (lastTokenPurchaseDate == null || date.isAfter(lastTokenPurchaseDate)) {
            lastTokenPurchaseDate = date;
        }
    }

    private boolean isTokenFile(Path path) {
        // Matches only the file name, not the full path.
        return tokenRecordFilePattern.matcher(path.toFile().getName()).matches();
    }

    String getTokenStorePath() {
        // If the system property is unset, string concatenation yields "null/conf/neptune".
        return System.getProperty(PRODUCT_DIR_PARAM) + "/conf/neptune";
    }
}
