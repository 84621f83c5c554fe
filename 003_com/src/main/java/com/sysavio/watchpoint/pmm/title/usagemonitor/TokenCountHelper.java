/*
 * Tracks how many tokens have been used, counted as newly created titles, and stores that count
 * with the last query time. Both are kept as one encrypted "count-time" value in a single
 * TokenUsage row. The first recount in a process either initializes the row or restores both
 * values from it. Later recounts count titles created since the last query time, add them to the
 * count, and write the value back. Before the stored value is used, it is checked: if it is more
 * than a day old and title changes are more than a day newer, the check throws. The instance keeps
 * its state across calls and needs a current Hibernate session.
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

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class TokenCountHelper {
    private static final Logger logger = Logger.getLogger(TokenCountHelper.class);

    /**
     * Epoch milliseconds of the last counted point; null until the first recount, which selects
     * the restore path.
     */
    private Long lastQueryTime;
    private Long usedTokenCount;

    private Long offerContentClassId;
    private IContentClassService contentClassService;

    //cached usage monitor preferences
    private Map<String, String> preferences;

    private static final Long TOKEN_USAGE_ID = 1L;
    /**
     * The millisecond time is divided by 1000 because to_timestamp expects seconds; copies
     * (non-null originaltitle_id) and offer-class titles are not counted.
     */
    public static final String TITLE_INCREMNT_SQL =
            "select count(*) from pmm_title t where t.createDate > cast(to_timestamp( :lastQueryTime / 1000) as timestamp without time zone)" +
                    " and t.originaltitle_id is null and content_class_id != :offerId";
    /**
     * REFRESH_TIME_VALUE is replaced as text with the refresh interval in milliseconds; the query
     * picks the newest title modified at least that long ago.
     */
    public static final String TITLE_LAST_MODIFIED_TIME_SQL_WITH_PARAM =
            "select last_modified_time from pmm_title where last_modified_time <=(now()-interval 'REFRESH_TIME_VALUE milliseconds')" +
                    " order by last_modified_time desc limit 1";
    private static final String INITIAL_TOKEN_USAGE_VALUE = "0";
    public static final String TOKEN_TIME_DELIMITER = "-";
    private static final Long MAX_QUERY_TIME_INTERVAL_IN_DAYS = 1L;
    public static final String VALIDATE_TOKEN_ERROR_MSG = "Token usage is in an inconsistent state. Token last update time(%s) is %d days ago, and title last update time(%s) is later than token last update time.";

    private TokenCountHelper() {
    }

    /**
     * The holder class is initialized, and the instance created, on the first call.
     */
    public static TokenCountHelper getInstance() {
        return TokenCountHelperHolder.tokenCountHelperInstance;
    }

    @Transactional
    public Long recountTokenUsage() {
        if (lastQueryTime == null) {
            TokenUsage tokenUsage = getTokenUsage();
            // This path restores or initializes state but adds no increment; titles created since
            // the stored time are picked up on the next call, because lastQueryTime is restored.
            handleFirstTimeCheck(tokenUsage);
        } else {
            updateTokenUsage(getTitleIncrement());
        }

        Session session = HibernateContext.getContext().getCurrentSession();
        // The loaded TokenUsage is a managed entity, so the setter changes made above are written
        // on this flush without an explicit save.
        session.flush();

        return usedTokenCount;
    }

    public Map<String, String> getPreferences() {
        if (preferences == null) {
            IConfigurationService configurationService =
                    InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
            // Loaded once and cached, so later configuration changes are not seen by this
            // instance.
            preferences = configurationService.getProperties("com.ericsson.cms.usagemonitor");
        }
        return preferences;
    }

    public int getRefreshInterval() {
        // NumberUtils.toInt returns 0 when the value is missing or not a number.
        return NumberUtils.toInt(getPreferences().get("cms.usagemonitor.refreshTime"));
    }

    private void updateTokenUsage(long increment) {
        lastQueryTime = System.currentTimeMillis();
        usedTokenCount = usedTokenCount + increment;

        TokenUsage tokenUsage = (TokenUsage) HibernateContext.getContext()
                .getCurrentSession().get(TokenUsage.class, TOKEN_USAGE_ID);
        // The previously stored time is checked before it is overwritten; a failure throws and
        // leaves the row unchanged.
        validateTokenUsage(tokenUsage);
        tokenUsage.setEncryptedTokenUsage(generateTokenUsageValue());
    }

    // get the total title increment number since last query time
    private Long getTitleIncrement() {
        Session session = HibernateContext.getContext().getCurrentSession();
        Query titleIncrementQuery = session.createSQLQuery(TITLE_INCREMNT_SQL);
        titleIncrementQuery.setLong("lastQueryTime", lastQueryTime);
        titleIncrementQuery.setLong("offerId", getOfferContentClassId());

        // The count comes back as some Number subtype that depends on the driver, so it is
        // converted through Number.
        return ((Number) titleIncrementQuery.uniqueResult()).longValue();
    }


    private TokenUsage getTokenUsage() {
        TokenUsage dbTokenUsage = (TokenUsage) HibernateContext.getContext().getCurrentSession()
                .get(TokenUsage.class, TOKEN_USAGE_ID);
        validateTokenUsage(dbTokenUsage);

        return dbTokenUsage;
    }

    private Timestamp getTitleLastModifiedTime() {
        String sql = TITLE_LAST_MODIFIED_TIME_SQL_WITH_PARAM
                .replace("REFRESH_TIME_VALUE", String.valueOf(getRefreshInterval()));
        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.createSQLQuery(sql);
        Timestamp lastModifiedTime = null;
        // Null when no title was modified at least one refresh interval ago.
        if (query.uniqueResult() != null) {
            lastModifiedTime = (Timestamp) query.uniqueResult();
        }

        return lastModifiedTime;
    }

    private void validateTokenUsage(TokenUsage t) {
        if (t == null) {
            throw new IllegalStateException("The token usage record not found in database! ");
        }
        String decryptedTokenUsage = AESEncrytionDecrytionUtil.decrypt(t.getEncryptedTokenUsage());
        // "0" marks a row that has never been written since initialization.
        if (!decryptedTokenUsage.equals(INITIAL_TOKEN_USAGE_VALUE)) {
            // The stored format is "count-time", so index 1 holds the last query time in
            // milliseconds.
            Long lastQueryTimeInDB = Long.valueOf(decryptedTokenUsage.split(TOKEN_TIME_DELIMITER)[1]);
            long currentTime = System.currentTimeMillis();
            // The conversion truncates: 47 hours gives 1 day, which passes, so a check is
            // triggered only from 48 hours on.
            long licenseUsageNotUpdatedDays = TimeUnit.DAYS.convert(currentTime - lastQueryTimeInDB, TimeUnit.MILLISECONDS);
            if (licenseUsageNotUpdatedDays > MAX_QUERY_TIME_INTERVAL_IN_DAYS) {
                Timestamp titleLastModifiedTime = getTitleLastModifiedTime();
                //the difference of the time between titleLastModifiedTime and lastModifiedTimeInDB should be <=1 days
                //this means if there is at least one update, the lastQueryTime should be updated
                if (titleLastModifiedTime == null) {
                    // With no old-enough title there is nothing to compare, so the stored value is
                    // accepted.
                    return;
                }

                // Accepted when the newest old-enough title change is at most one day (86,400,000
                // ms) after the stored query time.
                if ((titleLastModifiedTime.getTime() - lastQueryTimeInDB) <= TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) {
                    return;
                } else {
                    throw new IllegalStateException(String.format(VALIDATE_TOKEN_ERROR_MSG,
                            GlobalDateFormatUtil.formatDateTime(new Date(lastQueryTimeInDB)),
                            licenseUsageNotUpdatedDays,
                            GlobalDateFormatUtil.formatDateTime(titleLastModifiedTime.toLocalDateTime())));
                }
            }
        }
    }

    private void handleFirstTimeCheck(TokenUsage tokenUsage) {
        String decryptedTokenUsage = AESEncrytionDecrytionUtil.decrypt(tokenUsage.getEncryptedTokenUsage());
        if (decryptedTokenUsage.equals(INITIAL_TOKEN_USAGE_VALUE)) {
            // A fresh row starts at zero, counting from now, and is written back at once.
            usedTokenCount = 0L;
            lastQueryTime = System.currentTimeMillis();
            tokenUsage.setEncryptedTokenUsage(generateTokenUsageValue());
        } else {
            String[] tokenAndLastQueryTime = decryptedTokenUsage.split(TOKEN_TIME_DELIMITER);
            usedTokenCount = Long.valueOf(tokenAndLastQueryTime[0]);
            lastQueryTime = Long.valueOf(tokenAndLastQueryTime[1]);
        }
    }

    private String generateTokenUsageValue() {
        // For example, count 42 and time T are joined as "42-T" and then encrypted.
        return AESEncrytionDecrytionUtil.encrypt(String.join(TOKEN_TIME_DELIMITER, String.valueOf(usedTokenCount), String.valueOf(lastQueryTime)));
    }

    private Long getOfferContentClassId() {
        if (offerContentClassId == null) {
            try {
                offerContentClassId = getContentClassService().getOfferContentClassId();
            } catch (ContentClassPersistenceException e) {
                logger.error("fail to get the offer ContentClassId", e);
                // The fallback 0 is cached, so the lookup is not retried and 0 is the class id
                // excluded from the count.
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

    static class TokenCountHelperHolder {
        public static final TokenCountHelper tokenCountHelperInstance = new TokenCountHelper();

        private TokenCountHelperHolder() {
        }
    }
}
