/*
 * Periodically records license usage while this node is cluster master. start registers the object
 * as a Hazelcast membership listener and, on the master, calls activate, which starts a scheduler
 * whose task reads the master title count and token usage from LicenseMonitor. For each reading,
 * audit stores a DES-encrypted, Base64 usage value in a LicenseUsageAudit row and a SHA-1 hash of
 * usage plus timestamp in a LicenseAuditTrail row. The scheduler field is the shared state: null
 * means this node is not auditing, which lets memberRemoved take over when mastership moves here.
 */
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

public class LicenseAuditUsage implements ILicenseUsageAudit, MembershipListener {
	private static final Logger logger = Logger.getLogger(LicenseAuditUsage.class);
	
	private static final String LICENSE_TYPE_MASTER = "MASTER TITLES";
	private static final String LICENSE_TYPE_TOKEN = "TOKENS";
	/**
	 * Key material for encrypt; DESKeySpec reads the first eight bytes of its platform-charset
	 * encoding and throws if fewer exist, which would make encrypt return null.
	 */
	private static final String KEY = "CHANGEME";
	private static final String UI_PREFERENCE_PATH = "com.ericsson.cms.usagemonitor";
	
	private ISchedulerService<Void> scheduler;
	private IClusterService clusterService;
	private LicenseMonitor licenseMonitor;
	private IConfigurationService configurationService;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getServiceName() {
		return "licenseAuditUsage";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
		// The listener is registered before the master check so that a non-master node can still
		// start auditing later from memberRemoved.
		getClusterService().getInstance().getCluster().addMembershipListener(this);
		if (getClusterService().isMaster()) activate();
	}

	private void activate(){
		scheduler = new Scheduler("LicenseMonitor", 1, 1);
	    scheduler.start();
	    // Every exception is caught and logged inside the task so that a failed audit run does not
	    // propagate out of the scheduled task.
	    scheduler.schedule(() -> {
	        try {
	        	setAuditTrail();
	        } catch (Exception e) {
	        	logger.error(e);
	        }
	    }, getRefreshTimer(), getScheduleTimer()); 
	}
	
	protected void setAuditTrail(){
		audit(LICENSE_TYPE_MASTER, String.valueOf(getLicenseMonitor().getMasterTitleCount()));
		audit(LICENSE_TYPE_TOKEN, String.valueOf(getLicenseMonitor().getTokenUsage()));
	}
	
	/**
	 * Both rows share one createDate; the trail hash is built from the plain usage and its
	 * millisecond value, so usage "12" at 1000 ms hashes the string "12-1000".
	 */
	private void audit(String type, String usage){
		LicenseUsageAudit property = new LicenseUsageAudit();
		LicenseAuditTrail auditTrail = new LicenseAuditTrail();
		Date createDate = Calendar.getInstance().getTime();
		
		property.setCreateDate(createDate);
		property.setType(type);
		// encrypt returns null on any failure, so the stored usage may be null.
		property.setUsage(encrypt(usage));
		
		auditTrail.setType(type);
		auditTrail.setHash(encryptSha1(usage + '-' + createDate.getTime()));
		
		saveAuditTrail(auditTrail);
		saveAudit(property);
	}
	
	/**
	 * Returns the 20-byte digest as a 28-character Base64 string, or null if hashing fails.
	 */
	private String encryptSha1(String source){
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(source.getBytes("UTF-8"));
			
			return DatatypeConverter.printBase64Binary(digest.digest());
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}
	
	private static String encrypt(String inputString) {
		try {
			DESKeySpec dks = new DESKeySpec(KEY.getBytes());
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey desKey = skf.generateSecret(dks);
			
			// With no mode or padding named, the provider's defaults for DES apply.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, desKey);			
			// The plaintext bytes use the platform default charset, while encryptSha1 uses UTF-8.
			byte[] textEncrypted = cipher.doFinal(inputString.getBytes());

			return DatatypeConverter.printBase64Binary(textEncrypted);
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void saveAudit(LicenseUsageAudit property) {
		Session session = HibernateContext.getContext().getCurrentSession();
		session.saveOrUpdate(property);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void saveAuditTrail(LicenseAuditTrail property) {
		Session session = HibernateContext.getContext().getCurrentSession();
		session.saveOrUpdate(property);
	}

	@Override
	public void memberAdded(MembershipEvent membershipEvent) {
	}

	@Override
	public void memberRemoved(MembershipEvent membershipEvent) {
		// only start auditing if this node has not already been doing it
		if (getClusterService().isMaster() && scheduler == null) activate();
	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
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
			configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}
	
	private Integer getScheduleTimer() {
		return Integer.valueOf((String) getConfigurationService().getProperties(UI_PREFERENCE_PATH).get("cms.usagemonitor.auditTime"));
	}
	
	private Integer getRefreshTimer() {
		return Integer.valueOf((String) getConfigurationService().getProperties(UI_PREFERENCE_PATH).get("cms.usagemonitor.refreshTime"));
	}
}
