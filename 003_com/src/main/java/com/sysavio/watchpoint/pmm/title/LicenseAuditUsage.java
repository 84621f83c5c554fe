package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.LicenseAuditTrail;
import com.sysavio.watchpoint.pmm.entities.LicenseUsageAudit;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * This class implements the ILicenseUsageAudit interface
 * <p/>
 * It contains the methods called by the scheduler. Its purpose is to audit the
 * license usage.
 *
 */
public class LicenseAuditUsage implements ILicenseUsageAudit, MembershipListener {
	private static final Logger logger = Logger.getLogger(LicenseAuditUsage.class);

	private static final String LICENSE_TYPE_MASTER = "MASTER TITLES";
	private static final String LICENSE_TYPE_TOKEN = "TOKENS";
	private static final String KEY = "CHANGEME";
	private static final String UI_PREFERENCE_PATH = "com.ericsson.cms.usagemonitor";
	private ISchedulerService<Void> scheduler;
	private IClusterService clusterService;
	private LicenseMonitor licenseMonitor;
	private IConfigurationService configurationService;

	public String getServiceName() {
		return "licenseAuditUsage";
	}

	public void start() {
		// The listener is registered before the master check, so a node that is not master now can
		// still start auditing later when another member leaves.
		getClusterService().getInstance().getCluster().addMembershipListener(this);
		if (getClusterService().isMaster()) {
			activate();
		}
	}

	/**
	 * Activates this service. It creates a new SchedulerService which
	 * constantly calls what needs to be audited. It set the schedule time based
	 * on the UI preferences value
	 */
	private void activate() {
		scheduler = new Scheduler("LicenseMonitor", 1, 1);
		scheduler.start();
		// Exceptions are caught inside the task so that one failed audit is logged and later runs
		// still happen.
		scheduler.schedule(() -> {
			try {
				setAuditTrail();
			} catch (Exception e) {
				logger.error(e);
			}
		}, getRefreshTimer(), getScheduleTimer());
	}

	/**
	 * Sets an audit trail. Desired types of licensing usages get audited here.
	 * The method is protected for test purpose.
	 */
	protected void setAuditTrail() {
		audit(LICENSE_TYPE_MASTER, String.valueOf(getLicenseMonitor().getMasterTitleCount()));
		audit(LICENSE_TYPE_TOKEN, String.valueOf(getLicenseMonitor().getTokenUsage()));
	}


	/**
	 * This method audits the given type and usage data with date
	 * 
	 * @param type
	 * @param usage
	 */
	private void audit(String type, String usage) {
		LicenseUsageAudit property = new LicenseUsageAudit();
		LicenseAuditTrail auditTrail = new LicenseAuditTrail();
		Date createDate = Calendar.getInstance().getTime();
		property.setCreateDate(createDate);
		property.setType(type);
		property.setUsage(encrypt(usage));
		auditTrail.setType(type);
		// The hash covers the plain usage value and the creation time in milliseconds, so a stored
		// encrypted usage can later be checked against its trail entry, e.g. usage "42" at time
		// 1000 hashes "42-1000".
		auditTrail.setHash(encryptSha1(usage+'-'+createDate.getTime()));
		saveAuditTrail(auditTrail);
		// The trail is saved before the usage row; each save runs in its own transaction, so a
		// failure in the second leaves the trail entry without its usage row.
		saveAudit(property);
	}

	/**
	 * SHA-1 hash (for audit trail)
	 * 
	 * 
	 * @param source
	 * @return hashed data, Base64 encoded
	 */

	private String encryptSha1(final String source) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(source.getBytes("UTF-8"));
			return DatatypeConverter.printBase64Binary(digest.digest());
		} catch (Exception ex) {
			logger.error(ex);
		}
		// Returns null when hashing fails, so the trail is then saved with a null hash.
		return null;
	}

	/**
	 * DES encryption algorithm.
	 * 
	 * @param inputString
	 * @return encrypted
	 */
	private static String encrypt(final String inputString) {
		try {

			// DESKeySpec uses only the first eight bytes of the key.
			DESKeySpec dks = new DESKeySpec(KEY.getBytes());
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey desKey = skf.generateSecret(dks);

			// The bare "DES" name leaves mode and padding to the provider, so decryption must use
			// the same provider defaults.
			Cipher cipher = Cipher.getInstance("DES"); // DES/ECB/PKCS5Padding
														// for SunJCE
			cipher.init(Cipher.ENCRYPT_MODE, desKey);

			byte[] textEncrypted = cipher.doFinal(inputString.getBytes());

			return DatatypeConverter.printBase64Binary(textEncrypted);
		} catch (Exception ex) {
			logger.error(ex);
		}
		// Returns null on any failure, so the usage row is then saved with a null usage.
		return null;
	}


	public void stop() {
	}

	@Transactional
	public void saveAudit(LicenseUsageAudit property) {
		Session session = HibernateContext.getContext().getCurrentSession();
		session.saveOrUpdate(property);
	}

	@Transactional
	public void saveAuditTrail(LicenseAuditTrail property) {
		Session session = HibernateContext.getContext().getCurrentSession();
		session.saveOrUpdate(property);
	}

	@Override
	public void memberAdded(MembershipEvent membershipEvent) {
		// not needed
	}

	@Override
	public void memberRemoved(MembershipEvent membershipEvent) {
		// Only start auditing if this node has just become master
		if (scheduler == null && getClusterService().isMaster()) {
			activate();
		}
	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
		// Not needed
	}

	public IClusterService getClusterService() {
		if (clusterService == null) {
			clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

		}
		return clusterService;
	}

	private LicenseMonitor getLicenseMonitor() {
		if (licenseMonitor == null) {
			licenseMonitor = LicenseMonitor.getInstance();
		}
		return licenseMonitor;
	}

	private IConfigurationService getConfigurationService() {
		if (configurationService == null) {
			configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
					IConfigurationService.class);
		}
		return configurationService;
	}

	/**
	 * Grabs the audit time from the UI configuration preferences
	 *
	 * @return the audit time as an Integer.
	 */
	private Integer getScheduleTimer() {
		// Throws NumberFormatException if the property is missing or not an integer, which stops
		// activation.
		return Integer.valueOf((String) getConfigurationService().getProperties(UI_PREFERENCE_PATH).get("cms.usagemonitor.auditTime"));
	}
    private Integer getRefreshTimer() {
        return Integer.valueOf((String) getConfigurationService().getProperties(UI_PREFERENCE_PATH).get("cms.usagemonitor.refreshTime"));
    }
}
