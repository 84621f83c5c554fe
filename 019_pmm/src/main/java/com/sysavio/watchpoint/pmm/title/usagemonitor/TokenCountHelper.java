package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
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

import java.sql.Timestamp;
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
 * This is a helper class desigend to manage the token usage for the whole purposes.
 *
 */
public class TokenCountHelper {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TokenCountHelper.class));

    /**
     * All token usage lives in this single row.
     */
    private static final Long TOKEN_USAGE_ID = 1L;
    private static final String INITIAL_TOKEN_USAGE_VALUE = "0";
    private static final Long MAX_QUERY_TIME_INTERVAL_IN_DAYS = 1L;
    /**
     * Both parameters are epoch milliseconds, and to_timestamp takes seconds, hence the division
     * by 1000. Copies (non-null originaltitle_id) and titles of the offer content class are not
     * counted.
     */
    public static final String TITLE_INCREMNT_SQL = "select count(*) " +
            "from pmm_title t " +
            "where t.createDate > cast(to_timestamp( :lastQueryTime / 1000) as timestamp without time zone) " +
            "and t.createDate <= cast(to_timestamp( :currentTime / 1000) as timestamp without time zone) " +
            "and t.originaltitle_id is null " +
            "and content_class_id != :offerId";
    public static final String TITLE_LAST_MODIFIED_TIME_SQL_WITH_PARAM = "select last_modified_time from pmm_title where last_modified_time <=(now()-interval 'REFRESH_TIME_VALUE milliseconds') order by last_modified_time desc limit 1";
    public static final String TOKEN_TIME_DELIMITER = "-";
    public static final String VALIDATE_TOKEN_ERROR_MSG = "Token usage is in an inconsistent state. " +
            "Token last update time(%s) is %d days ago, but title last update time(%s) is later than that.";
	public static final String VALIDATE_TOKEN_QUERY_ERROR_MSG = "Token usage is in an inconsistent state. " +
			"Token last update time: %s, BUT now(%s) is earlier than that.";

    private Long offerContentClassId;
    private IContentClassService contentClassService;
	private Map<String, String> preferences;

    private TokenCountHelper() {
    }

    public static TokenCountHelper getInstance() {
        return TokenCountHelperHolder.tokenCountHelperInstance;
    }
    /**
     * Count all the assets creation since the last query and plus the token usage in DB.
     *
     *
     * @return Returns the real token usage in system.
     */
    @Transactional
    public Long recountTokenUsage() {
        TokenUsage tokenUsage = getTokenUsage();

        String decryptedTokenUsage = AESEncrytionDecrytionUtil.decrypt(tokenUsage.getEncryptedTokenUsage());
        Long tokenUsageInDB, existingLastQueryTime;
        // A freshly initialised record holds "0" with no delimiter, so the first recount covers
        // every title since the start of the current year.
        if(INITIAL_TOKEN_USAGE_VALUE.equals(decryptedTokenUsage)) {
            tokenUsageInDB = 0L;
            existingLastQueryTime = getFirstDayOfYear();
        } else {
            // A stored value has the form "count-lastQueryTime": count 42 and time 1000 give
            // "42-1000".
            String[] tokenAndLastQueryTime = decryptedTokenUsage.split(TOKEN_TIME_DELIMITER);
            tokenUsageInDB = Long.valueOf(tokenAndLastQueryTime[0]);
            existingLastQueryTime = Long.valueOf(tokenAndLastQueryTime[1]);
        }

		// Titles are counted up to 1 minute ago.
		Long maxQuiteTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1);
		// The window is open at the start and closed at the end, so a title created exactly at the
		// stored time is not counted again on the next run.
		Long realTokenUsage = tokenUsageInDB + getTitleIncrement(existingLastQueryTime, maxQuiteTime);

		// The stored time is the window end, not the current time. The next recount then starts
		// exactly where this one stopped, so no title is skipped or counted twice.
		updateTokenUsage(realTokenUsage, maxQuiteTime);

		// Flush the updated token usage to the database immediately.
		HibernateContext.getContext().getCurrentSession().flush();

		return realTokenUsage;
    }

	public Map<String, String> getPreferences() {
		// The properties are read once and kept for the lifetime of the singleton, so later
		// configuration changes are not seen here.
		if (preferences == null) {
			IConfigurationService configurationService = InjectionUtil.injectInstance
					("cms/ConfigurationService/local", IConfigurationService.class);
			preferences = configurationService.getProperties("com.ericsson.cms.usagemonitor");
		}
		return preferences;
    }

	/**
	 * Get the refresh time value from the usage monitor preferences.
	 *
	 * @return The refresh time value from the usage monitor preferences.
	 */
	public int getRefreshInterval() {
		return NumberUtils.toInt(getPreferences().get("cms.usagemonitor.refreshTime"));
	}

    /**
     * Clears the token usage to 0 for the new year.
     *
     */
    @Transactional
    public void cleanupTokenUsage() {
        // Storing the current time means the next recount counts only titles created after the
        // reset.
        updateTokenUsage(0L, System.currentTimeMillis());

		// Flush the updated token usage to the database immediately.
		HibernateContext.getContext().getCurrentSession().flush();
        logger.info("REMINDER: Token usage has been reset to 0 in new year.");
    }

    /**
     * Update the token usage to the DB, and also update the timestamp of this query.
     *
     * @param usedTokenCount the used token to update to the DB.
     * @param lastQueryTime the timestamp of the query.
     */
    private void updateTokenUsage(Long usedTokenCount, Long lastQueryTime) {
        // This validates the value still in the record before it is overwritten. During a recount,
        // the same record has already been validated once in getTokenUsage.
        TokenUsage tokenUsage = HibernateContext.getContext().getCurrentSession().
                get(TokenUsage.class, TOKEN_USAGE_ID);
        // Validate before the current value is updated.
        validateTokenUsage(tokenUsage);
        // now update the token usage.
        tokenUsage.setEncryptedTokenUsage(generateTokenUsageValue(usedTokenCount, lastQueryTime));
    }

    /**
    * Get the number of how many titles are created in the system since last query.
    *
    * @param lastQueryTime the datetime of the last query time.
    * @param currentTime the current datetime
    * @return The number of titles created in the system in that period.
    */
    private Long getTitleIncrement(Long lastQueryTime, Long currentTime) {
        Session session = HibernateContext.getContext().getCurrentSession();
        Query titleIncrementQuery = session.createSQLQuery(TITLE_INCREMNT_SQL);
        titleIncrementQuery.setLong("lastQueryTime", lastQueryTime);
        titleIncrementQuery.setLong("currentTime", currentTime);
        titleIncrementQuery.setLong("offerId", getOfferContentClassId());

        return ((Number) titleIncrementQuery.uniqueResult()).longValue();
    }

	/**
	 * Get the token usage data in the DB and validate it.
	 *
	 * @return the token usage record in the DB.
	 */
	private TokenUsage getTokenUsage() {
		TokenUsage dbTokenUsage = HibernateContext.getContext().getCurrentSession().
				get(TokenUsage.class, TOKEN_USAGE_ID);
		validateTokenUsage(dbTokenUsage);
		return dbTokenUsage;
    }

    /**
     * Get the last modified time of the title from DB using interval.
     *
     *@return the lastModifiedTime of the title to compare with token value..
     */
    private Timestamp getTitleLastModifiedTime(){
        // The refresh time is in milliseconds and is pasted into the interval text. A missing or
        // non-numeric preference gives 0, so the cutoff becomes now().
        String sql = TITLE_LAST_MODIFIED_TIME_SQL_WITH_PARAM.replace("REFRESH_TIME_VALUE",String.valueOf(getRefreshInterval()));
        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.createSQLQuery(sql);
        Timestamp lastModifiedTime = null;
        // A null result means no title was modified at or before the cutoff, so the timestamp
        // check is skipped.
        if (query.uniqueResult() != null) {
            lastModifiedTime = (Timestamp)(query.uniqueResult());
        }
        return lastModifiedTime;
    }

    /**
     * Validate the provided token usage, to make sure data consistency.
     * If the token usage is updated after initialization, the following two fields needs to be sync:
     *   1. lastQueryTime
     *   2. lastModifiedTime for the title.
     * Both of them should be close to each other.
     * 
     * @param t the provided token usage to be validated.
     */
    private void validateTokenUsage(TokenUsage t) {
        if (t == null) {
            throw new IllegalStateException("The token usage record not found in database!");
        }
        //first validation only checks the encrypted token
        String decryptedTokenUsage = AESEncrytionDecrytionUtil.decrypt(t.getEncryptedTokenUsage());
        if (INITIAL_TOKEN_USAGE_VALUE.equals(decryptedTokenUsage)) {
            return;
        }
        checkTokenUsageAfterInitialization(decryptedTokenUsage);
	}

    private void checkTokenUsageAfterInitialization(String decryptedTokenUsage) {
        //second validation is actually timestamp check
        Long lastQueryTimeInDB = Long.valueOf(decryptedTokenUsage.split(TOKEN_TIME_DELIMITER)[1]);
        long currentTime = System.currentTimeMillis();
        // A clock behind the stored time makes every recount and update throw until the clock
        // passes it.
        if (currentTime < lastQueryTimeInDB) {
            throw new IllegalStateException(String.format(VALIDATE_TOKEN_QUERY_ERROR_MSG,
                    GlobalDateFormatUtil.formatDateTime(new Date(lastQueryTimeInDB)),
                    GlobalDateFormatUtil.formatDateTime(new Date(currentTime))));
        }
        // The conversion truncates, so 1.9 days gives 1. The check below runs only after at least
        // two whole days without a recount.
        long licenseUsageNotUpdatedDays = TimeUnit.DAYS.convert(currentTime - lastQueryTimeInDB, TimeUnit.MILLISECONDS);
        if(licenseUsageNotUpdatedDays>MAX_QUERY_TIME_INTERVAL_IN_DAYS){
            Timestamp titleLastModifiedTime =  getTitleLastModifiedTime();
            if(titleLastModifiedTime == null){
                return;
            }
            // The check fails only when the newest title change, up to the refresh cutoff, is more
            // than one day later than the stored query time.
            if(titleLastModifiedTime.getTime() - lastQueryTimeInDB > TimeUnit.MILLISECONDS.convert(1,TimeUnit.DAYS)){
                throw new IllegalStateException(String.format(VALIDATE_TOKEN_ERROR_MSG,
                        GlobalDateFormatUtil.formatDateTime(new Date(lastQueryTimeInDB)),
                        licenseUsageNotUpdatedDays,
                        GlobalDateFormatUtil.formatDateTime(titleLastModifiedTime.toLocalDateTime())));
            }
        }
    }

    /**
     * Get the first day of this year in the system default time zone.
     *
     * @return the first day of this year in the system default time zone.
     */
    private Long getFirstDayOfYear() {
        // The start of the year is taken at local midnight of the system time zone, so the epoch
        // value depends on that zone.
        return LocalDate.now().with(TemporalAdjusters.firstDayOfYear())
                .atStartOfDay()
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli();
    }

    /**
     * Helper method to generate the final value for the token usage which stored in DB.
     *
     * @param usedTokenCount the used token
     * @param lastQueryTime the timestamp of the recount process.
     * @return the final value which can be stored to database directly.
     */
    private String generateTokenUsageValue(Long usedTokenCount, Long lastQueryTime) {
        return AESEncrytionDecrytionUtil.encrypt(String.join(TOKEN_TIME_DELIMITER,
                String.valueOf(usedTokenCount), String.valueOf(lastQueryTime)));
    }

    private Long getOfferContentClassId() {
        if(offerContentClassId == null) {
			try {
				offerContentClassId = getContentClassService().getOfferContentClassId();
			} catch (ContentClassPersistenceException e) {
				logger.error("fail to get the offer ContentClassId", e);
				// The 0 is cached, so the lookup is not retried for the lifetime of the singleton,
				// and titles whose class id is 0 are excluded from counts.
				offerContentClassId = 0L;
			}
        }
        return offerContentClassId;
    }

    private IContentClassService getContentClassService() {
        if (contentClassService == null) {
            contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        }
        return contentClassService;
    }

    /**
     * Holder class to generate the lazy loading singleton of TokenCountHelper.
     */
    static class TokenCountHelperHolder {
        /**
         * The JVM initialises this class only on the first getInstance call and does it once, so
         * exactly one instance is ever created.
         */
        public static final TokenCountHelper tokenCountHelperInstance = new TokenCountHelper();
        private TokenCountHelperHolder() {
        }
    }
}
