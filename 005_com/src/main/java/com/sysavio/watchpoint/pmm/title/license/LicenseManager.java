package com.sysavio.watchpoint.pmm.title.license;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;

/**
 * An entry point to check if need to verify the title creation via the License filtering method
 */
public class LicenseManager {

    /**
     * Wraps the class logger so every entry goes through TitleWoContextLogger.
     */
    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(LicenseManager.class));

    LicenseManager() {
    }

    /**
     * Fetched on every call rather than cached in a field.
     */
    LicenseMonitor getLicenseMonitor() {
        return LicenseMonitor.getInstance();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class SingletonHelper {
        private static final LicenseManager INSTANCE = new LicenseManager();
    }

    public static LicenseManager getInstance() {
        return LicenseManager.SingletonHelper.INSTANCE;
    }

    /**
     * Checks if Master or Series title can be created in the system via {@link LicenseFilter}
     * @param filter
     * @throws LicenseLimitException
     */
    public void canCreateMasterTitle(LicenseFilter filter) {

        // 1. Check if the current request is allowed
        if(isSkipCheckLicense(filter)) {
            // A skipped request never reads usage counts, so it also skips the unhealthy-status
            // checks.
            return;
        }

        // 2. Get usage info
        long currMasterTitleCount = getLicenseMonitor().getMasterTitleCount();
        // Each value is read separately, so the four numbers may come from slightly different
        // moments.
        long currTokenCount = getLicenseMonitor().getTokenUsage();
        long maxMasterTitleCount = getLicenseMonitor().getMaxMasterTitleCount();
        long totalTokenCount = getLicenseMonitor().getMaxToken();

        logger.debug(String.format("License info in the system: %n- Current master title(s): %d%n- Current used token(s): %d%n- Title limit: %d%n- Total Token(s): %d%n",
                currMasterTitleCount, currTokenCount, maxMasterTitleCount, totalTokenCount));

        // 3. Checks if there are errors during get usage and token count info
        handleGetUsageException(currMasterTitleCount, currTokenCount, totalTokenCount);

        // 4. Checks if it reaches the limit
        if (totalTokenCount != 0 && currTokenCount >= totalTokenCount) {
            // The token limit is tested before the title limit, so when both are reached this
            // message wins.
            throw new LicenseLimitException("Cannot create master or series titles. Token Limit [" + totalTokenCount + "] reached. ");
        }

        // A limit of 0 means no limit. Reaching the limit already fails: with a limit of 100 and
        // 100 titles, the 101st is rejected.
        if (maxMasterTitleCount != 0 && currMasterTitleCount >= maxMasterTitleCount) {
            throw new LicenseLimitException("Cannot create master or series titles. Master Title Limit [" + maxMasterTitleCount + "] reached. ");
        }
    }

    /**
     * Throw {@link com.sysavio.watchpoint.pmm.title.license.LicenseLimitException} if there are errors encountered during get usage and token count data from db
     * @param currMasterTitleCount
     * @param currTokenCount
     * @param totalTokenCount
     */
    private void handleGetUsageException(long currMasterTitleCount, long currTokenCount, long totalTokenCount) {
        // Long.MAX_VALUE for a usage count and -1 for the token total are treated as failed reads,
        // and they block creation rather than pass the limit test.
        if (currMasterTitleCount == Long.MAX_VALUE) {
            throw new LicenseLimitException("Current master title usage is under unhealthy status, title creation is therefore forbidden. ");
        }

        if (currTokenCount == Long.MAX_VALUE) {
            throw new LicenseLimitException("Current token usage is under unhealthy status, title creation is therefore forbidden. ");
        }

        if (totalTokenCount == -1L) {
            throw new LicenseLimitException("Total Token count is under unhealthy status, title creation is therefore forbidden. ");
        }
    }

    /**
     * Checks if we allow the some requests that create title
     * @param filter
     * @return
     *      true: skip the license limitation control
     */
    private boolean isSkipCheckLicense(LicenseFilter filter) {

        if (isSkipCheckLicenseByContentClassType(filter)) {
            return true;
        }

        return false;
    }

    /**
     * Get content class id from {@link LicenseFilter} if not set and bypass the license verification if the content class type is part of the filter.
     * @param filter
     * @return
     *      true, if we can skip the license check
     */
    private boolean isSkipCheckLicenseByContentClassType(LicenseFilter filter) {
        // A content class id set on the filter wins. The name is resolved to an id only when the
        // id is null.
        Long contentClassId = filter.getContentClassId();
        IContentClassService contentClassService = (IContentClassService) ServiceRegistry.getDefault().lookup(IContentClassService.class);

        if (null == contentClassId) {
            String contentClassName = filter.getContentClassName();
            if (null == contentClassName) {
                return false;
            }

            try {
                contentClassId = contentClassService.getContentClassIdByName(contentClassName);
            } catch (ContentClassPersistenceException e) {
                // A failed lookup is logged and not rethrown. contentClassId stays null and the
                // license check still applies.
                logger.error(new StringBuilder("Cannot get content class id by name from DB. Content class name: ").append(contentClassName), e);
            }
        }

        if (null == contentClassId) {
            return false;
        }

        ContentClass.Type type = null;
        try {
            type = contentClassService.getContentClassTypeById(contentClassId);
        } catch (ContentClassPersistenceException e) {
            // As above, a failed type lookup leaves type null, so the license check is not
            // bypassed.
            logger.error(new StringBuilder("Cannot get content class by id from DB. Content class id: ").append(contentClassId), e);
        }
        if (null == type) {
            return false;
        }

        // The bypass applies only to types listed in LicenseFilter.CONTENT_CLASS_FILTER.
        for (ContentClass.Type contentClassType : LicenseFilter.CONTENT_CLASS_FILTER) {
            if (type == contentClassType) {
                // the current content class is part of the filter. Bypass the license check
                return true;
            }
        }
        return false;
    }
}
