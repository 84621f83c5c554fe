/*
 * Keeps a running count of new titles in one database row, stored encrypted as
 * "count-lastQueryTime" with the time in epoch milliseconds. The first recountTokenUsage call only
 * loads that row: it seeds it from the start of the current year, or restores the count and time
 * from it. Each later call adds the titles created since the in-memory last query time and writes
 * the pair back. Reads and writes of the row pass through validateTokenUsage, which rejects a
 * stored time in the future, or one over a day old when titles were modified more than a day after
 * it. Count, time and the initial flag are shared mutable state of the single instance.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TokenUsage;
import com.sysavio.watchpoint.pmm.util.AESEncrytionDecrytionUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Helper class to calculate token usage increment since last query time.
 */

public class TokenCountHelper {
    private static final Logger logger = Logger.getLogger(TokenCountHelper.class);

    /**
     * Primary key of the only TokenUsage row this class reads or writes.
     */
    private static final Long TOKEN_USAGE_ID = 1L;
    /**
     * Decrypted value of a row that has never been counted; any other value is expected to be
     * "count-millis".
     */
    private static final String INITIAL_TOKEN_USAGE_VALUE = "0";
    /**
     * How many whole days the stored last query time may lag behind now before title modification
     * times are checked.
     */
    private static final Long MAX_QUERY_TIME_INTERVAL_IN_DAYS = 1L;

    /**
     * Counts titles created after lastQueryTime, given in milliseconds and divided by 1000 for
     * to_timestamp, that have no original title and are not of the offer content class.
     */
    public static final String TITLE_INCREMNT_SQL = "select count(*) from pmm_title t where t.createDate > cast(to_timestamp( :lastQueryTime / 1000) as timestamp without time zone) and t.originaltitle_id is null and content_class_id != :offerId";

    /**
     * REFRESH_TIME_VALUE is replaced with the refresh interval in milliseconds, so the query
     * returns the newest last_modified_time at least that old.
     */
    public static final String TITLE_LAST_MODIFIED_TIME_SQL_WITH_PARAM = "select last_modified_time from pmm_title where last_modified_time <=(now()-interval 'REFRESH_TIME_VALUE milliseconds') order by last_modified_time desc limit 1";

    /**
     * After split, the count is expected at index 0 and the time at index 1.
     */
    public static final String TOKEN_TIME_DELIMITER = "-";

    public static final String VALIDATE_TOKEN_ERROR_MSG = "Token usage is in an inconsistent state. Token last update time(%s) is %d days ago, but title last update time(%s) is later than that.";

    public static final String VALIDATE_TOKEN_QUERY_ERROR_MSG = "Token usage is in an inconsistent state. Token last update time: %s, BUT now(%s) is earlier than that.";

    // Indicate the last query time in millisecond
    private Long lastQueryTime;

    /**
     * Running total held in memory and written back, encrypted, together with lastQueryTime.
     */
    private Long usedTokenCount;

    private Long offerContentClassId;

    /**
     * Set right after seeding so that the next validation is skipped once and the flag is then
     * cleared.
     */
    private boolean isInitialToken = false;

    private IContentClassService contentClassService;

    /**
     * Loaded on first use and cached for the life of the instance.
     */
    private Map<String, String> preferences;

    // SINGLETON enforcement
    private TokenCountHelper() {
        ;
    }

    /**
     * The holder class is initialized on the first call, which creates the one instance lazily.
     */
    public static TokenCountHelper getInstance() {
        return TokenCountHelperHolder.tokenCountHelperInstance;
    }

    // Increment the token usage and get the latest token usage
    @Transactional
    public Long recountTokenUsage() {
        // A null time means this instance has not read the row yet, so this call only loads or
        // seeds it and adds no increment.
        if (lastQueryTime == null) {
            TokenUsage tokenUsage = getTokenUsage();
            handleFirstTimeCheck(tokenUsage);
        } else {
            // The increment is counted from the old lastQueryTime, before updateTokenUsage moves
            // the time to now.
            updateTokenUsage(getUpdatedTokenUsage(getTitleIncrement()));
        }
        // Flushes the changed encrypted value to the database inside the current transaction.
        HibernateContext.getContext().getCurrentSession().flush();
        return usedTokenCount;
    }

    public Map<String, String> getPreferences() {
        if (preferences == null) {
            IConfigurationService configurationService = InjectionUtil
                .injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
            preferences = configurationService.getProperties("com.ericsson.cms.usagemonitor");
        }
        return preferences;
    }

    public int getRefreshInterval() {
        // A missing or non-numeric refreshTime yields 0 through NumberUtils.toInt.
        return NumberUtils.toInt(getPreferences().get("cms.usagemonitor.refreshTime"));
    }

    @Transactional
    public void cleanupTokenUsage() {
        // Sets the count to 0 and the time to now, so the next recount only counts titles created
        // after this reset.
        updateTokenUsage(0L);
        HibernateContext.getContext().getCurrentSession().flush();
        logger.info("REMINDER: Token usage has been reset to 0 in new year.");
    }

    private void updateTokenUsage(long tokenCount) {
        // Time and count are set first because generateTokenUsageValue encrypts these fields.
        this.lastQueryTime = System.currentTimeMillis();
        this.usedTokenCount = tokenCount;

        TokenUsage tokenUsage = (TokenUsage) HibernateContext.getContext().getCurrentSession()
            .get(TokenUsage.class, TOKEN_USAGE_ID);

        // Validation reads the value the row held before it is overwritten below.
        validateTokenUsage(tokenUsage);

        tokenUsage.setEncryptedTokenUsage(generateTokenUsageValue());
    }

    private Long getUpdatedTokenUsage(long increment) {
        // Relies on recountTokenUsage having loaded usedTokenCount; unboxing a null count would
        // throw.
        return usedTokenCount + increment;
    }

    private Long getTitleIncrement() {
        Session session = HibernateContext.getContext().getCurrentSession();
        Query titleIncrementQuery = session.createSQLQuery(TITLE_INCREMNT_SQL);
        titleIncrementQuery.setLong("lastQueryTime", lastQueryTime);
        titleIncrementQuery.setLong("offerId", getOfferContentClassId());
        // count(*) returns a Number whose exact type depends on the driver, so longValue
        // normalizes it.
        return ((Number) titleIncrementQuery.uniqueResult()).longValue();
    }


    private TokenUsage getTokenUsage() {
        TokenUsage dbTokenUsage = (TokenUsage) HibernateContext
            .getContext().getCurrentSession().get(TokenUsage.class, TOKEN_USAGE_ID);
        validateTokenUsage(dbTokenUsage);
        return dbTokenUsage;
    }

    private java.sql.Timestamp getTitleLastModifiedTime() {
        String sqlQuery = (String) TITLE_LAST_MODIFIED_TIME_SQL_WITH_PARAM.replace(
            "REFRESH_TIME_VALUE", String.valueOf(getRefreshInterval()));

        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.createSQLQuery(sqlQuery);
        java.sql.Timestamp lastModifiedTime = null;
        // The result is null when no title is at least one refresh interval old.
        if (query.uniqueResult() != null) {
            lastModifiedTime = (java.sql.Timestamp) query.uniqueResult();
        }

        return lastModifiedTime;
    }

    private void validateTokenUsage(TokenUsage t) {
        // The row then holds a value this instance wrote itself during seeding, so the check is
        // skipped exactly once.
        if (isInitialToken) {
            isInitialToken = false;
            return;
        }
        if (t == null) {
            throw new IllegalStateException("The token usage record not found in database!");
        }

        String decryptedTokenUsage = AESEncrytionDecrytionUtil.decrypt(t.getEncryptedTokenUsage());

        // The seed value has no time part, so it is accepted without the time checks.
        if (decryptedTokenUsage.equals(INITIAL_TOKEN_USAGE_VALUE)) {
            return;
        }

        checkTokenUsageAfterInitialization(decryptedTokenUsage);
    }

    private void checkTokenUsageAfterInitialization(String decryptedTokenUsage) {
        // For example, "42-5000" yields 5000 as the stored time.
        Long lastQueryTimeInDB = Long.valueOf(decryptedTokenUsage.split(TOKEN_TIME_DELIMITER)[1]);
        long currentTime = System.currentTimeMillis();

        if (currentTime < lastQueryTimeInDB) {
            throw new IllegalStateException(
                String.format(VALIDATE_TOKEN_QUERY_ERROR_MSG,
                    GlobalDateFormatUtil.formatDateTime(new Date(lastQueryTimeInDB)),
                    GlobalDateFormatUtil.formatDateTime(new Date(currentTime)) ));
        }

        // DAYS.convert truncates, so a gap of 47 hours counts as 1 day and passes, while 49 hours
        // counts as 2 and triggers the title check.
        long licenseUsageNotUpdatedDays = TimeUnit.DAYS.convert(currentTime - lastQueryTimeInDB,
            TimeUnit.MILLISECONDS);

        if (licenseUsageNotUpdatedDays > MAX_QUERY_TIME_INTERVAL_IN_DAYS) {
            java.sql.Timestamp titleLastModifiedTime = getTitleLastModifiedTime();
            if (titleLastModifiedTime == null) {
                return;
            }
            // Titles modified up to one day after the stored time are tolerated; a title modified
            // 25 hours after it leads to the exception.
            if ((titleLastModifiedTime.getTime() - lastQueryTimeInDB) <= TimeUnit.MILLISECONDS
                    .convert(1, TimeUnit.DAYS)) {
                return;
            }
            throw new IllegalStateException(
                String.format(VALIDATE_TOKEN_ERROR_MSG,
                    GlobalDateFormatUtil.formatDateTime(new Date(lastQueryTimeInDB)),
                    licenseUsageNotUpdatedDays,
                    GlobalDateFormatUtil
                        .formatDateTime(((java.sql.Timestamp) titleLastModifiedTime)
                            .toLocalDateTime()) ));
        }
    }

    private void handleFirstTimeCheck(TokenUsage tokenUsage) {
        String decryptedTokenUsage = AESEncrytionDecrytionUtil
            .decrypt(tokenUsage.getEncryptedTokenUsage());
        if (decryptedTokenUsage.equals(INITIAL_TOKEN_USAGE_VALUE)) {
            usedTokenCount = 0L;
            // Seeds the time at local midnight on the first day of the current year, so the next
            // recount counts every title created this year.
            lastQueryTime = LocalDate.now().with(TemporalAdjusters.firstDayOfYear())
                .atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            // The seed is written back at once, and the flag makes the next validation skip this
            // freshly written value.
            tokenUsage.setEncryptedTokenUsage(generateTokenUsageValue());
            isInitialToken = true;
        } else {
            String[] tokenAndLastQueryTime = decryptedTokenUsage.split(TOKEN_TIME_DELIMITER);
            // Expects the "count-millis" form; any other shape makes split indexing or parsing
            // throw.
            usedTokenCount = Long.valueOf(tokenAndLastQueryTime[0]);
            lastQueryTime = Long.valueOf(tokenAndLastQueryTime[1]);
        }
    }


    private String generateTokenUsageValue() {
        return AESEncrytionDecrytionUtil
            .encrypt(String.join(TOKEN_TIME_DELIMITER, String.valueOf(usedTokenCount),
                String.valueOf(lastQueryTime)));
    }

    private Long getOfferContentClassId() {
        if (offerContentClassId == null) {
            try {
                offerContentClassId = getContentClassService().getOfferContentClassId();
            } catch (ContentClassPersistenceException e) {
                logger.error("fail to get the offer ContentClassId", e);
                // On failure, 0 is cached as the excluded class id, and the lookup is not tried
                // again.
                offerContentClassId = 0l;
            }
        }
        return offerContentClassId;
    }

    private IContentClassService getContentClassService() {
        if (contentClassService == null) {
            // Looked up from the registry only once, then reused.
            contentClassService = ServiceRegistry.getDefault()
                .lookup(IContentClassService.class);
        }

        return contentClassService;
    }

    /**
     * Holds the instance so that it is created only when getInstance first touches this class.
     */
    static class TokenCountHelperHolder {
        public static final TokenCountHelper tokenCountHelperInstance = new TokenCountHelper();

        private TokenCountHelperHolder() {
            ;
        }
    }
}
