/*
 * Keeps a running total of purchased tokens and the latest purchase date, taken from the token
 * record files in the product's conf/neptune directory. The getters scan that directory the first
 * time they are called. A scan validates each matching file, skips licenses whose generation date
 * was already counted, and adds up their capacities, where a total of zero means unlimited and
 * stops further counting. Saving a purchase first updates the in-memory state, then copies
 * license.xml to a record file named with its timestamp.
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

/**
 * Loads the history of token purchase transactions
 *
 */
public class LicensePurchaseRepository implements ILicensePurchaseRepository {

	private static final Logger logger = Logger.getLogger(LicensePurchaseRepository.class);
	
	private static final String PRODUCT_DIR_PARAM = "com.sysavio.cms.product.dir";
	private static final String TOKEN_RECORD_FILE_POSTFIX = "yyyy-MM-dd-HH-mm-ss";
	/**
	 * Matches names of the form token-<six hyphenated numeric date-time fields>.xml, as written by
	 * saveNewPurchaseRecord; other files in the directory are ignored.
	 */
	private static final Pattern tokenRecordFilePattern = Pattern.compile("token-\\d+{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}.xml");
	private static final long TOKEN_BLOCK_SIZE = LicenseConstants.getTokenBlockSize();
	
	private LocalDateTime lastTokenPurchaseDate;
	/**
	 * Null until a count is known; zero means unlimited tokens, not none.
	 */
	private Long totalTokenPurchaseCnt;
	/**
	 * Generation date strings already counted, so copies of the same license add to the total only
	 * once.
	 */
	private List<String> tokenPurchaseDates = new ArrayList<String>();
	private boolean initialized;

	@Override
	public LocalDateTime getLastTokenPurchaseDate() {
		if (!initialized)
			scanTokenPurchaseFiles();
		return lastTokenPurchaseDate;
	}

	@Override
	public void saveNewPurchaseRecord(long tokenCnt, LocalDateTime tokenPurchaseDate) throws IOException {
		// A purchase not strictly later than the latest known one is ignored, so it is neither
		// added nor copied again. State is not loaded first, so before a scan
		// lastTokenPurchaseDate may be null and any date passes.
		if (lastTokenPurchaseDate != null && !tokenPurchaseDate.isAfter(lastTokenPurchaseDate)) {
			return;
		}
		updateLastTokenPurchaseDate(tokenPurchaseDate);
		calculateTotalTokenNum(tokenCnt);
		String licenseDir = getTokenStorePath();
		String licenseFile = licenseDir + File.separator + "license.xml";
		String dateTimeStr = GlobalDateFormatUtil.formatDateTime(tokenPurchaseDate, TOKEN_RECORD_FILE_POSTFIX);
		String fileName = String.format("token-%s.xml", dateTimeStr);
		// Copies the current license.xml under the timestamped name so that a later scan counts
		// it; Files.copy throws if a file with that name already exists.
		Files.copy(Paths.get(licenseFile), Paths.get(licenseDir, fileName));
	}

	@Override
	public Long getTotalTokenNumber() {
		if (!initialized)
			scanTokenPurchaseFiles();
		return totalTokenPurchaseCnt;
	}

	/**
	 * Presets the number of tokens instead of scanning files
	 * for token purchase records.
	 */
	protected void setTotalTokenNumber(long tokenNum) {
		totalTokenPurchaseCnt = tokenNum;
	}
	
	@Override
	public void scanTokenPurchaseFiles() {
		reset();
		String tokenStorePath = getTokenStorePath();
		java.nio.file.Path source = Paths.get(tokenStorePath);
		boolean hasError = false;
		// A failure to list the directory clears state and is rethrown wrapped; initialized stays
		// false, so the next getter call scans again.
		try (Stream<java.nio.file.Path> stream = Files.list(source)) {
			List<java.nio.file.Path> tokenFiles = stream.filter(this::isTokenFile).collect(Collectors.toList());
			for (java.nio.file.Path tokenFile : tokenFiles) {
				String strPath = tokenFile.toFile().getAbsolutePath();
				try {
					processTokenRecordFile(strPath);
				} catch (Exception e1) {
					logger.error("fail to process token file", e1);
					hasError = true;
				}
				// Once the total is zero (unlimited), the remaining files cannot change the
				// result.
				if (isUnlimitedToken())
					break;
			}
			initialized = true;
		} catch (Exception e) {
			reset();
			throw new ProcessLicensePurchaseException(e);
		}
		// File errors are tolerated only when unlimited tokens were found; otherwise the partial
		// total is discarded.
		if (hasError && !isUnlimitedToken()) {
			reset();
			throw new ProcessLicensePurchaseException("Some token files are invalid.");
		}
	}

	private void reset() {
		totalTokenPurchaseCnt = null;
		lastTokenPurchaseDate = null;
		tokenPurchaseDates.clear();
		initialized = false;
	}
	
	protected void calculateTotalTokenNum(long tokenCnt) {
		// calculate total number of tokens
		if (totalTokenPurchaseCnt == null || tokenCnt == 0) {
			totalTokenPurchaseCnt = tokenCnt;
			return;
		}

		// Once we have unlimited tokens, no need to continue
		if (totalTokenPurchaseCnt == 0)
			return;

		totalTokenPurchaseCnt += tokenCnt;
	}

	private boolean isUnlimitedToken() {
		return (totalTokenPurchaseCnt != null && totalTokenPurchaseCnt == 0);
	}

	private void processTokenRecordFile(String tokenFile) throws Exception {
		LicenseUtil licenseUtil = new LicenseUtil(tokenFile);
		licenseUtil.validateLicense();
		String licenseGeneratedDateStr = licenseUtil.getLicenseGenerateDateAsString();
		if (tokenPurchaseDates.contains(licenseGeneratedDateStr))
			return;
		tokenPurchaseDates.add(licenseGeneratedDateStr);
		LocalDateTime licenseGeneratedDate = GlobalDateFormatUtil.parseDateTime(licenseGeneratedDateStr, "yyyy-MM-dd'T'HH:mm:ss");
		updateLastTokenPurchaseDate(licenseGeneratedDate);
		List<CapacityKey> capacityKeys = licenseUtil.getCapacityKeys();
		for (CapacityKey capacityKey : capacityKeys) {
			if ("FAT1024089".equals(LicenseUtil.normalizeKey(capacityKey.getId()))) {
				long capValue = capacityKey.getCapacity();
				// A zero capacity marks unlimited tokens and ends processing of this file.
				if (capValue == 0) {
					totalTokenPurchaseCnt = 0L;
					return;
				}
				// Capacity is counted in blocks, so a capacity of 3 adds three times
				// TOKEN_BLOCK_SIZE tokens.
				capValue *= TOKEN_BLOCK_SIZE;
				calculateTotalTokenNum(capValue);
			}
		}
	}

	private void updateLastTokenPurchaseDate(LocalDateTime date) {
		if (lastTokenPurchaseDate == null || date.isAfter(lastTokenPurchaseDate)) {
			lastTokenPurchaseDate = date;
		}
	}

	private boolean isTokenFile(java.nio.file.Path path) {
		return tokenRecordFilePattern.matcher(path.toFile().getName()).matches();
	}
	
	String getTokenStorePath() {
		// Read from the system property on each call, so a change to the property applies to the
		// next scan or save.
		return System.getProperty(PRODUCT_DIR_PARAM) + "/conf/neptune";
	}

}
