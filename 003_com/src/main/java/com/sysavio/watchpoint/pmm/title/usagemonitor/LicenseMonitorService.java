package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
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
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor.LicenseThresHold;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The license monitor to manage token.
 * <p/>
 * <p/>
 * Monitors the master title count and the token usage
 */
public class LicenseMonitorService implements ILicenseMonitor, ILicenseChangeListener, MembershipListener {
	/**
	 * Stored as the token usage when the count fails for state or security reasons, forcing the
	 * CRITICAL threshold.
	 */
	private static final Long MAX_LICENSE_USAGE = Long.MAX_VALUE;
	private static final String INFORMATIONAL = "cms.usagemonitor.informational";
	private static final String WARNING = "cms.usagemonitor.warning";
	private static final String CRITICAL = "cms.usagemonitor.critical";

	private static final String SERVICE_NAME = "License Monitor";

	/**
	 * License property whose presence means the license file carries tokens
	 */
	public static final String LICENSE_GENERATE_DATE = "LicenceGenerateDate";

	private static final Logger logger = Logger.getLogger(LicenseMonitorService.class);
	private LicenseMonitor licenseMonitor;
	private long infoThreshold;
	private long warnThreshold;
	private long criticalThreshold;
	private IClusterService hzcs;
	private IElasticSearchService esService;
	private IContentClassService contentClassService;
	private TokenCountHelper tokenCountHelper;

	private ILicenseManager neptuneLicenseManager;
	private ILicensePurchaseManager neptuneLicensePurchaseManager;

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Start up function, setThresholds, activate LicenseMonitor and registerLicenseChangeListner.
	 */
	@Override
	public void start() {
		// Sets the informational/warning/critical thresholds
		setThresholds();
		// A failed activation is logged so the service still counts as started.
		try {
			activate();
		} catch (Exception e) {
			logger.error("Exception occurs in LicenseMonitorService#activate().", e);
		}
	}

	@Override
	public void stop() {

	}

	/**
	 * Method activates the license monitor service by registering the cluster and license listeners, handling the
	 * current license properties and scheduling the counting thread.
	 */
	public void activate() {
		logger.info("LicenseMonitorService: activate: clusterIP:"
				+ getClusterService().getLocalMember().getAddress().getHost());
		// The listener is added on every call to activate, so repeated activation adds it again.
		getClusterService().getInstance().getCluster().addMembershipListener(this);
		registerLicenseChangeListner();
		try {
			Properties props = getNeptuneLicenseManager().getProperties();
			// On the master, a token-bearing license updates the cached maximum token count before
			// the first recount runs.
			hanldeLicenceFileChange(props);
		} catch (InvalidLicenseException e) {
			logger.error("fail to fetch license properties", e);
		} catch (ProcessLicensePurchaseException ex) {
			logger.error("fail to handle purchase record", ex);
		}
		// Each activation creates and starts its own scheduler.
		ISchedulerService<Void> scheduler = new Scheduler("LicenseMonitor", 1, 2);
		scheduler.start();
		// Get the interval between every time when we recount the master titles and token usage.
		int scheduleTimerForCount = getTokenCountHelper().getRefreshInterval();
		// Runs at once and then every refresh interval; exceptions are caught so one failed
		// recount does not stop later runs.
		scheduler.schedule(() -> {
			try {
				recountLicense();
			} catch (Exception e) {
				logger.error("Exception occurs in LicenseMonitorService#recountTitles().", e);
			}
		}, 0L, scheduleTimerForCount);
	}

	/**
	 * return the percentage for two input values
	 *
	 * @param max     max count
	 * @param current current count
	 * @return percentage
	 */
	private double getPercentage(long max, long current) {
		// A zero maximum means no limit, so usage is reported as 0% instead of dividing by zero.
		if (0L == max) {
			return 0d;
		}
		// Example: max 20000, current 15000 gives 75.0. current * 100 is computed in long before
		// the cast.
		return (double) (current * 100) / max;
	}

	/**
	 * Recounts the master titles and the token usage on the master node, stores the valid counts in the clustered map
	 * and updates the thresholds accordingly.
	 */
	void recountLicense() {
		// if it's not Master, return
		if (!getClusterService().isMaster()) {
			// Only the master counts, so the clustered map has a single writer.
			return;
		}

		// title count
		Long masterTitleCount = recountMasterTitle();
		// token usage
		Long tokenUsage = recountTokenUsage();
		logger.info("The master title count is : " + masterTitleCount + ", and token usage is : " + tokenUsage);
		// if the master title count is valid, update the map
		if (masterTitleCount != null) {
			getLicenseMonitor().setMasterTitleCount(masterTitleCount);
		}
		// if the token usage is valid, update the map
		if (tokenUsage != null) {
			getLicenseMonitor().setTokenUsage(tokenUsage);
		}

		// Thresholds use the fresh counts, not the stored ones, and skip any count that is null.
		checkThreshold(masterTitleCount, tokenUsage);

	}
	
	/**
	 * Computes the current thresholds for the given counts and stores them in the clustered map when they differ from
	 * the previous ones.
	 *
	 * @param masterTitleCount master title count, ignored when null
	 * @param tokenUsage token usage, ignored when null
	 */
	private void checkThreshold(Long masterTitleCount, Long tokenUsage) {
		
		// compute master title percentage and its threshold
		if (masterTitleCount != null) {
			double masterTitlePercent = getPercentage(getLicenseMonitor().getMaxMasterTitleCount(), masterTitleCount);
			LicenseThresHold masterTitleThreshold = getCurrentThreshold(masterTitlePercent);
			// The first time, the threshold is seeded, so the comparison below finds no change and
			// logs nothing.
			if (getLicenseMonitor().getMasterTitleThresholdName() == null) {
				getLicenseMonitor().setMasterTitleThreshold(masterTitleThreshold);
			}
			String previousMasterTitleThresholdName = getLicenseMonitor().getMasterTitleThresholdName();
			// if the new threshold is not same as previous one, update
			if (!masterTitleThreshold.getThresHoldName().equals(previousMasterTitleThresholdName)) {
				getLicenseMonitor().setMasterTitleThreshold(masterTitleThreshold);
				logger.info("New master title threshold detected: " + masterTitleThreshold.getThresHoldName());
			}
		}
		
		// compute token usage percentage and its threshold
		if (tokenUsage != null) {
			// With no known token maximum (-1) the percentage is negative and the threshold
			// becomes CRITICAL.
			double tokenUsagePercent = getPercentage(getLicenseMonitor().getMaxToken(), tokenUsage);
			LicenseThresHold tokenUsageThreshold = getCurrentThreshold(tokenUsagePercent);
			if (getLicenseMonitor().getTokenUsageThresholdName() == null) {
				getLicenseMonitor().setTokenUsageThreshold(tokenUsageThreshold);
			}
			String previousTokenUsageThresholdName = getLicenseMonitor().getTokenUsageThresholdName();
			// if the new threshold is not same as previous one, update
			if (!tokenUsageThreshold.getThresHoldName().equals(previousTokenUsageThresholdName)) {
				getLicenseMonitor().setTokenUsageThreshold(tokenUsageThreshold);
				logger.info("New token usage threshold detected: " + tokenUsageThreshold.getThresHoldName());
			}
		}
	}

	/**
	 * Get the token usage.
	 *
	 * @return the token usage, MAX_LICENSE_USAGE on inconsistent state or security problems, null on any other error
	 *         meaning the count doesn't need to change
	 */
	private Long recountTokenUsage() {
		try {
			return getTokenCountHelper().recountTokenUsage();
		} catch (IllegalStateException | SecurityException e) {
			logger.error("Fail to get the token usage due to inconsistent state or security problems. ", e);
			return MAX_LICENSE_USAGE;
		} catch (Exception e) {
			logger.error("Fail to get the token usage. ", e);
		}
		return null;
	}

	/**
	 * Get the master title count.
	 *
	 * @return the master title count, null if any Exception occurs meaning the count doesn't need to change
	 */
	private Long recountMasterTitle() {
		try {
			// count the master title on ES
			return getMasterTitleCount();
		} catch (Exception e) {
			logger.error("Fail to get the master title count. ", e);
		}
		return null;
	}

	/**
	 * get current threshold against usage percent
	 *
	 * @param percent usage percent
	 * @return the threshold, CRITICAL for a negative percent
	 */
	private LicenseThresHold getCurrentThreshold(double percent) {
		// Negative percentages come only from a negative maximum, such as the -1 "unknown" token
		// total.
		if (percent < 0d) {
			return LicenseThresHold.CRITICAL;
		}
		// The bands are half-open: with thresholds 70/80/90, 70 is INFORMATION, 80 is WARNING and
		// 90 is CRITICAL. The checks assume info <= warn <= critical.
		if (percent < infoThreshold) {
			return LicenseThresHold.GOOD;
		} else if (percent < warnThreshold) {
			return LicenseThresHold.INFORMATION;
		} else if (percent < criticalThreshold) {
			return LicenseThresHold.WARNING;
		} else {
			return LicenseThresHold.CRITICAL;
		}
	}

	/**
	 * Tries to parse the returned string which should be a threshold percentage. In case of error it tried to set it to
	 * 0.
	 *
	 * @param key key corresponding to threshold percent value
	 * @return threshold percentage value
	 */
	private long getThreshold(String key) {
		long val = 0l;
		try {
			// A missing or non-numeric preference leaves the threshold at 0. With all three at 0,
			// every non-negative percent is CRITICAL.
			val = Long.parseLong((String) getTokenCountHelper().getPreferences().get(key));
		} catch (Exception e) {
			logger.error("Exception occurs in LicenseMonitorService#getThreshold() when parse string to long.", e);
		}
		return val;
	}

	/**
	 * Sets the Informational/Warning/Critical thresholds.
	 */
	void setThresholds() {
		// Read once at start(); changed preferences are not picked up until start() runs again.
		infoThreshold = getThreshold(INFORMATIONAL);
		warnThreshold = getThreshold(WARNING);
		criticalThreshold = getThreshold(CRITICAL);
	}

	/**
	 * get Content Class Filters from contentclass DB
	 *
	 * @param filters content class filter
	 * @return a list of content class id
	 */
	private List<String> getContentClassFilterIds(ContentClass.Type... filters) {

		// A null filter array gives an empty id list, and so does a failed database read.
		if (filters == null) {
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
				// Content classes of the filtered types are gathered so they can be excluded from
				// the count.
				if (filter == cc.getType()) {
					contentClassFilterIds.add(String.valueOf(cc.getId()));
				}
			}
		}
		return contentClassFilterIds;
	}

	private ExpValue getTitleContentClassTypeCriteria() {
		PredicateRightValue pred = new PredicateRightValue();
		pred.setFieldLeft("contentClassId");
		pred.setFieldTypeLhs(FieldType.PMM_TITLE);
		pred.setDataType("integer");
		pred.setOperator(LogicalOperator.IN);
		// NOT IN: titles whose content class is one of the filter types are left out of the count.
		pred.setNot(true);
		pred.setValue(getContentClassFilterIds(LicenseFilter.CONTENT_CLASS_FILTER));
		return new ExpValue(pred);
	}

	private PredicateRightValue buildTitleStatusPredicate(TitleStatus... statuses) {
		PredicateRightValue pred = new PredicateRightValue();
		pred.setFieldLeft("status");
		pred.setFieldTypeLhs(FieldType.PMM_TITLE);
		pred.setDataType("string");
		pred.setOperator(LogicalOperator.IN);
		// if the statuses parameter is NULL we will simply not add anything to the IN list. Otherwise we'll set
		// it to the valid list of values.
		if (statuses != null) {
			for (TitleStatus ts : statuses) {
				pred.addValue(ts.name());
			}
		} else {
			pred.setValue(new ArrayList<>());
		}
		return pred;
	}

	private ExpValue getMasterTitleStatusCriteria() {
		return new ExpValue(
				buildTitleStatusPredicate(TitleStatus.DRAFT, TitleStatus.COMMITTED, TitleStatus.READY, TitleStatus.APPROVED,
						TitleStatus.PLANNED));
	}

	private TitleFilter getMasterTitleFilter() {
		// The root list holds both criteria, the status list and the content class exclusion.
		ExpList rootNode = new ExpList();
		rootNode.addItem(getMasterTitleStatusCriteria());
		rootNode.addItem(getTitleContentClassTypeCriteria());
		return new TitleFilter(rootNode);
	}

	/**
	 * get Title Count
	 *
	 * @param filter TitleFilter object
	 * @param types  titleIndexType
	 * @return title count
	 * @throws Exception any ElasticSearchException
	 */
	private long getTitleCount(TitleFilter filter, ElasticSearchIndexType... types) throws Exception {
		// A null type array counts nothing; otherwise the counts from each index are added up.
		if (types == null) {
			return 0l;
		}
		long val = 0l;
		SearchParameters params = new SearchParameters();
		for (ElasticSearchIndexType type : types) {
			// The same parameters object is reused; only the index type changes per query.
			params.setTitleIndexType(type);
			val += getElasticSearchService().getTitleCount(filter.getRootNode(), params);
		}

		return val;
	}

	/**
	 * Counts the master and series titles.
	 *
	 * @return The master titles count.
	 */
	private long getMasterTitleCount() throws Exception {
		// Series titles are counted together with master titles against the same limit.
		return getTitleCount(getMasterTitleFilter(), ElasticSearchIndexType.MASTER, ElasticSearchIndexType.SERIES);
	}

	/**
	 * get the LicenseMonitor object
	 *
	 * @return LicenseMonitor object
	 */
	private LicenseMonitor getLicenseMonitor() {
		if (licenseMonitor == null) {
			licenseMonitor = LicenseMonitor.getInstance();
		}
		return licenseMonitor;
	}

	/**
	 * get the cluster service
	 *
	 * @return the cluster service
	 */
	private IClusterService getClusterService() {
		if (hzcs == null) {
			hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		}
		return hzcs;
	}

	/**
	 * get the elastic search service
	 *
	 * @return the elastic search service
	 */
	private IElasticSearchService getElasticSearchService() {
		if (esService == null) {
			esService = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
		}
		return esService;
	}

	/**
	 * get the content class service
	 *
	 * @return the content class service
	 */
	private IContentClassService getContentClassService() {
		if (contentClassService == null) {
			contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);
		}
		return contentClassService;
	}

	/**
	 * get the license manager to handle license
	 *
	 * @return the license manager
	 */
	private ILicenseManager getNeptuneLicenseManager() {
		if (neptuneLicenseManager == null) {
			neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
		}
		return neptuneLicenseManager;
	}

	/**
	 * get the purchase manager
	 *
	 * @return the purchase manager
	 */
	private ILicensePurchaseManager getNeptuneLicensePurchaseManager() {
		if (neptuneLicensePurchaseManager == null) {
			neptuneLicensePurchaseManager = new LicensePurchaseManager();
		}
		return neptuneLicensePurchaseManager;
	}

	@Override
	public void registerLicenseChangeListner() {
		getNeptuneLicenseManager().addLicenseChangeListener(this);
	}

	/**
	 * On the master node, when the license properties carry tokens, handles the purchase records and updates the cached
	 * total token number if it changed.
	 *
	 * @param pros license properties
	 */
	@Override
	public void hanldeLicenceFileChange(java.util.Properties pros) {
		// Uses the field directly; it is set only through getClusterService(), so activate must
		// run before a direct call.
		if (!hzcs.isMaster()) {
			return;
		}
		// Licenses without the generate-date property carry no tokens and leave the cached maximum
		// as it is.
		if (pros.get(LICENSE_GENERATE_DATE) != null) {
			logger.info("license file updated with token");

			Long totalTokenNum = -1L;
			try {
				// read purchase lines
				getNeptuneLicensePurchaseManager().handlePurchaseRecord(pros);
				totalTokenNum = getNeptuneLicensePurchaseManager().getTotalTokenNumber();
			} catch (Exception e) {
				// Purchase failures are rethrown wrapped; activate catches this and still
				// schedules the recount.
				throw new ProcessLicensePurchaseException("Exception is thrown when handling purchase record.", e);
			}
			Long totalTokenNumCache = getLicenseMonitor().getMaxToken();
			// Written only on change, to avoid needless writes to the clustered map.
			if (!totalTokenNumCache.equals(totalTokenNum)) {
				logger.info("total token number is updated");
				getLicenseMonitor().setMaxToken(totalTokenNum);
			}
			return;
		}

		logger.info("license file updated without token");
	}

	/**
	 * get the Token Count Helper
	 *
	 * @return the token count helper
	 */
	private TokenCountHelper getTokenCountHelper() {
		if (tokenCountHelper == null) {
			tokenCountHelper = TokenCountHelper.getInstance();
		}
		return tokenCountHelper;
	}

	@Override
	public void memberAdded(MembershipEvent membershipEvent) {
	}

	/**
	 * reload the purchase record
	 */
	@Override
	public void memberRemoved(MembershipEvent membershipEvent) {
		// if this node is the master after a member was removed, reload
		if (getClusterService().isMaster()) {
			// A node that becomes master after a member leaves reloads the purchase records
			// itself.
			getNeptuneLicensePurchaseManager().reload();
		}
	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
	}

}
