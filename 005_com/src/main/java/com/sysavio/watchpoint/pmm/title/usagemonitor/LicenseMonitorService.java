/*
 * Tracks license usage. On start it loads alert percentages from preferences, registers for
 * license changes, takes the token allowance from the license properties, then runs a recount
 * right away and again at the helper's refresh interval. Each recount runs only on the cluster
 * master. It counts master titles in Elasticsearch by status and content class, asks
 * TokenCountHelper for token usage, stores both in the shared LicenseMonitor and maps each share
 * of its maximum to a threshold level. The master also schedules a yearly Quartz job that renews
 * tokens.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.scheduler.QuartzSchedulerFactory;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.licensing.ILicenseChangeListener;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.ProcessLicensePurchaseException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;

public class LicenseMonitorService
    implements ILicenseMonitor, ILicenseChangeListener {

    /**
     * Property key whose presence in the license properties is taken to mean the properties carry
     * a "tokens" count.
     */
    public static final String LICENSE_GENERATE_DATE = "LicenceGenerateDate";
    /**
     * Quartz cron fields are second, minute, hour, day of month, month, day of week and year, so
     * this fires at 00:00:00 on 1 January every year.
     */
    private static final String CRON_JOB_RENEW_TOKENS = "0 0 0 1 JAN ? *";
    private static final String INFORMATIONAL = "cms.usagemonitor.informational";
    private static final String WARNING = "cms.usagemonitor.warning";
    /**
     * These three preference keys hold whole-number percentages that getThreshold parses; a
     * missing or unparsable value becomes 0.
     */
    private static final String CRITICAL = "cms.usagemonitor.critical";

    private static final String SERVICE_NAME = "License Monitor";
    /**
     * Returned as token usage when counting fails on state or security grounds; in getPercentage,
     * current * 100 wraps to -100, so the percent is negative and getCurrentThreshold reports
     * CRITICAL.
     */
    private static final Long MAX_LICENSE_USAGE = Long.MAX_VALUE;

    private static final String JOB_GROUP_NAME = "CMS";
    private static final String TRIGGER_GROUP_NAME = "CMS";
    private static final String TRIGGER_PREFIX = "TRIGGER_";
    private static final String JOB_TOKEN_RENEWAL = "TOKEN_RENEWAL";

    private static final Logger logger = Logger.getLogger(LicenseMonitorService.class);

    /**
     * Fetched lazily from LicenseMonitor.getInstance(); it holds the counts, maxima and current
     * threshold names that this service reads and updates.
     */
    private LicenseMonitor licenseMonitor;

    // Warning Threshold
    private long infoThreshold, warnThreshold, criticalThreshold;

    /**
     * Set on first use of getClusterService(); handleLicenseFileChange reads this field directly,
     * so it depends on activate having already called getClusterService() for its log line.
     */
    private IClusterService hzcs;

    private IElasticSearchService esService;

    private IContentClassService contentClassService;

    private TokenCountHelper tokenCountHelper;

    private ILicenseManager neptuneLicenseManager;

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void start() {
        // Thresholds are loaded before activate because activate starts a recount with no initial
        // delay, and that recount compares against them.
        setThresholds();
        try {
            // Any exception from activate is logged so that start still returns normally.
            activate();

        } catch (Exception e) {
            // Intended to keep running anyway
            logger.error("Exception occurs in LicenseMonitorService#activate().", e);
        }

    }

    @Override
    public void stop() {
    }

    public void activate() {

        // Besides logging, this call fills hzcs, which handleLicenseFileChange needs a few lines
        // later.
        logger.info("LicenseMonitorService: activate: clusterIP:" + getClusterService().getLocalMember()
            .getAddress()
            .getHost());

        // Registering first means license changes made after startup also reach
        // handleLicenseFileChange.
        registerLicenseChangeListner();

        Properties props;
        try {
            props = getNeptuneLicenseManager().getProperties();
            // Seeds the token maximum from the license already installed, before the first recount
            // divides by it.
            handleLicenseFileChange(props);
        } catch (InvalidLicenseException e) {
            logger.error("fail to fetch license properties", e);
        } catch (ProcessLicensePurchaseException ex) {
            logger.error("fail to handle purchase record", ex);
        }

        ISchedulerService<Void> scheduler = new Scheduler("LicenseMonitor", 1, 2);
        scheduler.start();

        int scheduleTimerForCount = getTokenCountHelper().getRefreshInterval();
        // The delay of 0 runs the first recount at once. The task catches every exception itself,
        // so one failed recount is only logged.
        scheduler.schedule(() -> {
            try {
                recountLicense();
            } catch (Exception e) {
                // Intended to keep running anyway
                logger.error("Exception occurs in LicenseMonitorService#recountTitles().", e);
            }
        }, 0L, scheduleTimerForCount);

        // Only the master schedules the renewal job; the lookup by job name inside also keeps a
        // job from being added twice.
        if (getClusterService().isMaster()) {
            scheduleRenewTokensPerYear();
        }

    }

    /**
     * Schedules the yearly token renewal job, unless it is already scheduled.
     */
    private void scheduleRenewTokensPerYear() {
        try {
            org.quartz.Scheduler quartzScheduler = QuartzSchedulerFactory.getInstance()
                .getScheduler();

            // A job already stored under this name and group means a schedule exists, and nothing
            // more is done.
            JobDetail tokenRenewalDetail = quartzScheduler.getJobDetail(JOB_TOKEN_RENEWAL, JOB_GROUP_NAME);
            if (null == tokenRenewalDetail) {
                // Quartz's flags here are volatility, durability and request-recovery, all true.
                tokenRenewalDetail = new JobDetail(JOB_TOKEN_RENEWAL, JOB_GROUP_NAME,
                    TokenRenewalJob.class, true, true, true);
                CronTrigger trigger = new CronTrigger(TRIGGER_PREFIX + JOB_TOKEN_RENEWAL, TRIGGER_GROUP_NAME, JOB_TOKEN_RENEWAL,
                    JOB_GROUP_NAME);
                trigger.setCronExpression(CRON_JOB_RENEW_TOKENS);
                // If midnight on 1 January is missed while the scheduler is down, the job fires
                // once as soon as the trigger is next seen.
                trigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_FIRE_ONCE_NOW);
                // Put the trigger in volatile memory and not in the database
                trigger.setVolatility(true);

                // Be sure we have the scheduler running
                if (quartzScheduler.isShutdown())
                    quartzScheduler.start();

                quartzScheduler.scheduleJob(tokenRenewalDetail, trigger);
            }
        } catch (Exception e) {
            logger.error("Failed to checkout token renewal schedule.", e);
        }
    }

    /**
     * Returns current as a percent of max, for example 850 of 1000 gives 85.0. A max of 0 gives 0
     * to avoid dividing by zero.
     */
    private double getPercentage(long max, long current) {
        if (0 == max) {
            return 0D;
        }
        return (double) (current * 100) / max;
    }

    /**
     * Non-master nodes return at once, so only the master writes counts and thresholds. A null
     * count means that recount failed: the stored value is left as it was and checkThreshold skips
     * it.
     */
    void recountLicense() {
        if (!getClusterService().isMaster()) {
            return;
        }
        Long masterTitleCount = recountMasterTitle();
        Long tokenUsage = recountTokenUsage();
        logger.info("The master title count is : " + masterTitleCount + ", and token usage is : " + tokenUsage);
        if (null != masterTitleCount) {
            getLicenseMonitor().setMasterTitleCount(masterTitleCount);
        }
        if (null != tokenUsage) {
            getLicenseMonitor().setTokenUsage(tokenUsage);
        }
        checkThreshold(masterTitleCount, tokenUsage);
    }

    /**
     * The same steps run for each non-null count. If no threshold name has been stored yet, the
     * new level is stored silently; after that, a change in level is stored and logged. The log
     * line therefore appears on changes, not on the first recount.
     */
    private void checkThreshold(Long masterTitleCount, Long tokenUsage) {
        if (null != masterTitleCount) {
            double masterTitlePercent = getPercentage(getLicenseMonitor().getMaxMasterTitleCount(), masterTitleCount);
            LicenseMonitor.LicenseThresHold masterTitleThreshold = getCurrentThreshold(masterTitlePercent);
            // for updating current threshold in case master title count is recounting firstly.
            if (null == getLicenseMonitor().getMasterTitleThresholdName()) {
                getLicenseMonitor().setMasterTitleThreshold(masterTitleThreshold);
            }
            String previousMasterTitleThresholdName = getLicenseMonitor().getMasterTitleThresholdName();
            if (!masterTitleThreshold.getThresHoldName()
                .equals(previousMasterTitleThresholdName)) {
                getLicenseMonitor().setMasterTitleThreshold(masterTitleThreshold);
                logger.info("New master title threshold detected: " + masterTitleThreshold.getThresHoldName());
            }
        }

        if (null != tokenUsage) {
            double tokenUsagePercent = getPercentage(getLicenseMonitor().getMaxToken(), tokenUsage);
            LicenseMonitor.LicenseThresHold tokenUsageThreshold = getCurrentThreshold(tokenUsagePercent);

            if (null == getLicenseMonitor().getTokenUsageThresholdName()) {
                getLicenseMonitor().setTokenUsageThreshold(tokenUsageThreshold);
            }

            String previousTokenUsageThresholdName = getLicenseMonitor().getTokenUsageThresholdName();
            if (!tokenUsageThreshold.getThresHoldName()
                .equals(previousTokenUsageThresholdName)) {
                getLicenseMonitor().setTokenUsageThreshold(tokenUsageThreshold);
                logger.info("New token usage threshold detected: " + tokenUsageThreshold.getThresHoldName());
            }
        }
    }

    /**
     * State or security failures count as full usage, so they raise CRITICAL. Any other failure
     * returns null, which leaves the last token usage in place.
     */
    private Long recountTokenUsage() {
        try {
            return getTokenCountHelper().recountTokenUsage();
        }
        // Regards those cases with invalid status also to be threshold exceeded.
        catch (IllegalStateException | SecurityException e) {
            logger.error("Fail to get the token usage due to inconsistent state or security problems. ", e);
            return MAX_LICENSE_USAGE;
        } catch (Exception e) {
            logger.error("Fail to get the token usage. ", e);
            return null;
        }
    }

    /**
     * Any failure becomes null, so the previous master title count stays stored and no threshold
     * is checked for it.
     */
    private Long recountMasterTitle() {
        try {
            return getMasterTitleCount();
        } catch (Exception e) {
            logger.error("Fail to get the master title count. ", e);
            // Just log the error
            return null;
        }
    }

    /**
     * Each bound is exclusive above. With thresholds 70, 80 and 90, a percent of 75 gives
     * INFORMATION, 85 gives WARNING and exactly 90 gives CRITICAL. A negative percent, as from the
     * wrapped MAX_LICENSE_USAGE, also gives CRITICAL. If all three thresholds are 0, every
     * non-negative percent is CRITICAL.
     */
    private LicenseMonitor.LicenseThresHold getCurrentThreshold(double percent) {
        if (percent < 0) {
            return LicenseMonitor.LicenseThresHold.CRITICAL;
        } else if (percent < infoThreshold) {
            return LicenseMonitor.LicenseThresHold.GOOD;
        } else if (percent < warnThreshold) {
            return LicenseMonitor.LicenseThresHold.INFORMATION;
        } else if (percent < criticalThreshold) {
            return LicenseMonitor.LicenseThresHold.WARNING;
        } else {
            return LicenseMonitor.LicenseThresHold.CRITICAL;
        }
    }

    private long getThreshold(String key) {
        long val = 0L;
        try {
            // The preference value is cast to String. A missing key makes parseLong throw, and a
            // value of another type makes the cast throw; both are caught below and leave 0.
            val = Long.parseLong((String) getTokenCountHelper().getPreferences()
                .get(key));
        } catch (Exception e) {
            // Just log the error here; the default value is 0.
            logger.error("Exception occurs in LicenseMonitorService#getThreshold() when parse string to long.", e);
        }
        return val;
    }

    void setThresholds() {
        infoThreshold = getThreshold(INFORMATIONAL);
        warnThreshold = getThreshold(WARNING);
        criticalThreshold = getThreshold(CRITICAL);
    }

    /**
     * Collects, as strings, the ids of content classes whose type matches any requested type. If
     * the classes cannot be loaded from the database, the list is empty. A type given twice adds
     * its ids twice.
     */
    private List<String> getContentClassFilterIds(ContentClass.Type... filters) {
        if (null == filters) {
            return new ArrayList<>();
        }
        List<String> contentClassFilterIds = new ArrayList<>();
        List<ContentClass> contentClasses = null;
        try {
            contentClasses = getContentClassService().getAllContentClassesWithoutMetadata();
        } catch (ContentClassPersistenceException e) {
            logger.error("Cannot get all content classes from DB.", e);
        }
        if (null == contentClasses) {
            return contentClassFilterIds;
        }
        for (ContentClass.Type filter : filters) {
            for (ContentClass cc : contentClasses) {
                if (filter == cc.getType()) {
                    contentClassFilterIds.add(String.valueOf(cc.getId()));
                }
            }
        }
        return contentClassFilterIds;
    }

    /**
     * Builds a negated IN predicate on contentClassId, so titles whose content class is in the
     * filtered list are left out of the count.
     */
    private ExpValue getTitleContentClassTypeCriteria() {
        PredicateRightValue predicate = new PredicateRightValue();
        predicate.setFieldLeft("contentClassId");
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("integer");
        predicate.setOperator(LogicalOperator.IN);
        predicate.setNot(true);
        predicate.setValue(getContentClassFilterIds(LicenseFilter.CONTENT_CLASS_FILTER));
        return new ExpValue(predicate);
    }

    /**
     * Builds a string IN predicate on status from the enum names, for example DRAFT. A null array
     * gives an empty value list.
     */
    private PredicateRightValue buildTitleStatusPredicate(TitleStatus... statuses) {
        PredicateRightValue predicate = new PredicateRightValue();
        predicate.setFieldLeft("status");
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("string");
        predicate.setOperator(LogicalOperator.IN);
        if (null == statuses) {
            predicate.setValue(new ArrayList<>());
        } else {
            for (TitleStatus ts : statuses) {
                predicate.addValue(ts.name());
            }
        }
        return predicate;
    }

    private ExpValue getMasterTitleStatusCriteria() {
        return new ExpValue(buildTitleStatusPredicate(TitleStatus.DRAFT, TitleStatus.COMMITTED, TitleStatus.READY, TitleStatus.APPROVED,
            TitleStatus.PLANNED));
    }

    /**
     * The root list carries two criteria: the status list and the content-class exclusion.
     * Elasticsearch evaluates this node for each index in getTitleCount.
     */
    private TitleFilter getMasterTitleFilter() {
        ExpList rootNode = new ExpList();
        rootNode.addItem(getMasterTitleStatusCriteria());
        rootNode.addItem(getTitleContentClassTypeCriteria());
        return new TitleFilter(rootNode);
    }

    /**
     * One SearchParameters object is reused, and only its index type changes per pass. The counts
     * are summed; for example, 120 in MASTER plus 30 in SERIES returns 150. The first failing
     * search throws and ends the whole count.
     */
    private long getTitleCount(TitleFilter filter, ElasticSearchIndexType... types) throws Exception {
        if (null == types) {
            return 0;
        }
        long val = 0L;
        SearchParameters params = new SearchParameters();
        for (ElasticSearchIndexType type : types) {
            params.setTitleIndexType(type);
            val = val + getElasticSearchService().getTitleCount(filter.getRootNode(), params);
        }
        return val;
    }

    private long getMasterTitleCount() throws Exception {
        // A master title here is one in MASTER or SERIES indexes that has one of the listed
        // statuses and is not in a filtered content class.
        return getTitleCount(getMasterTitleFilter(), ElasticSearchIndexType.MASTER, ElasticSearchIndexType.SERIES);
    }

    /**
     * The getters below each fetch their dependency on first call and cache it in the field for
     * later calls.
     */
    private LicenseMonitor getLicenseMonitor() {
        if (null == licenseMonitor) {
            licenseMonitor = LicenseMonitor.getInstance();
        }
        return licenseMonitor;
    }

    private IClusterService getClusterService() {
        if (null == hzcs) {
            hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return hzcs;
    }

    private IElasticSearchService getElasticSearchService() {
        if (null == esService) {
            esService = (IElasticSearchService) ServiceRegistry.getDefault()
                .lookup(IElasticSearchService.class);
        }
        return esService;
    }

    private IContentClassService getContentClassService() {
        if (null == contentClassService) {
            contentClassService = (IContentClassService) ServiceRegistry.getDefault()
                .lookup(IContentClassService.class);
        }
        return contentClassService;
    }

    private ILicenseManager getNeptuneLicenseManager() {

        if (neptuneLicenseManager == null) {
            // The license manager is injected by the name "cms/LicenseManager/local" and is then
            // reused for properties and listener registration.
            neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local",
                ILicenseManager.class);

        }
        return neptuneLicenseManager;

    }

    public void registerLicenseChangeListner() {
        getNeptuneLicenseManager().addLicenseChangeListener(this);
    }

    /**
     * Called once from activate and again by the license manager on each change. Non-master nodes
     * ignore it. Properties without the generate-date key leave the stored maximum as it is.
     */
    public void handleLicenseFileChange(Properties pros) {

        if (!hzcs.isMaster()) {
            return;
        }
        if (null != pros.get(LICENSE_GENERATE_DATE)) { // if purchase record has token information
            logger.info("license file updated with token");
            Long totalTokenNum = -1L;
            try {
                // A missing or non-numeric "tokens" value ends in ProcessLicensePurchaseException;
                // activate catches and logs it, and the stored maximum stays unchanged.
                totalTokenNum = Long.parseLong(pros.getProperty("tokens"));
            } catch (Exception e) {
                throw new ProcessLicensePurchaseException("Exception is thrown when handling purchase record.", e);
            }
            Long totalTokenNumCache = getLicenseMonitor().getMaxToken();
            // The stored maximum is written only when the new count differs, so reloading the same
            // license changes nothing.
            if (!totalTokenNumCache.equals(totalTokenNum)) {
                getLicenseMonitor().setMaxToken(totalTokenNum);
                logger.info("total token number is updated");
            }
        }
    }

    private TokenCountHelper getTokenCountHelper() {
        if (null == tokenCountHelper) {
            tokenCountHelper = TokenCountHelper.getInstance();
        }
        return tokenCountHelper;
    }

}
