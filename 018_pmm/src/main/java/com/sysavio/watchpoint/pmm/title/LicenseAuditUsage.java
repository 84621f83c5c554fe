/*
 * Periodically records how many titles are in use for each of four license types. activate reads
 * the period from configuration and schedules setAuditTrail, which runs audit for MASTER, SITE,
 * DIST and INGEST in turn. For each type, audit reads a count from the LicenseMonitor singleton
 * and builds a usage record holding that count DES-encrypted. It also saves a trail record holding
 * a SHA-1 hash of the count and the record's timestamp, and setAuditTrail then saves the usage
 * record. Both saves go through the Hibernate session of the current HibernateContext.
 */
package com.sysavio.watchpoint.pmm.title;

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
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class LicenseAuditUsage implements ILicenseUsageAudit {
	private static final Logger logger = Logger.getLogger( LicenseAuditUsage.class );	
	private static String LICENSE_TYPE_MASTER = "MASTER TITLES";
	private static String LICENSE_TYPE_SITE = "SITE TITLES";
	private static String LICENSE_TYPE_DIST = "DISTRIBUTED TITLES";
	private static String LICENSE_TYPE_INGEST = "INGEST TITLES";
	/**
	 * DES key material; DESKeySpec uses only the first 8 bytes of key.getBytes(), and a shorter
	 * key makes encrypt log an error and return null.
	 */
	private static String key = "CHANGEME";	
	private static String UI_PREFERENCE_PATH = "com.ericsson.cms.usagemonitor";

	private ScheduledExecutorService executor;
	private static enum LicenseType {
		MASTER, SITE, DIST, INGEST
	};
	private ISchedulerService<Void> scheduler;
	private Integer scheduleTimer;
	/**
	 * Field initializers run in declaration order before the constructor body, so
	 * configurationService must stay above preferences, and both are set when the constructor
	 * reads the audit time.
	 */
	IConfigurationService configurationService = (IConfigurationService) InjectionUtil
			.injectInstance("cms/ConfigurationService/local",
					IConfigurationService.class);

	Map<String, String> preferences = configurationService
			.getProperties(UI_PREFERENCE_PATH);

	@Override
	public String getServiceName() {
		return "licenseAuditUsage";
	}

	public LicenseAuditUsage() {
		// Integer.valueOf throws NumberFormatException if the property is missing (null) or not
		// numeric, so construction fails without a valid cms.usagemonitor.auditTime.
		scheduleTimer = Integer.valueOf(preferences.get("cms.usagemonitor.auditTime"));
	}

	@Override
	public void start() {
		activate();
	}

	private void activate() {
		scheduler = new Scheduler("LicenseMonitor", 1, 1);
		scheduler.start();

		scheduler.schedule(new Runnable() {
			public void run() {
				// Exceptions are caught and logged here so that a failed round does not propagate
				// out of the scheduled task.
				try {
					setAuditTrail();
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}, 0l, scheduleTimer);
		executor = scheduledExecutor();
	}

	/**
	 * @return a new single-threaded scheduled executor using daemon threads
	 */
	private static ScheduledExecutorService scheduledExecutor() {
		return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setName("LicenseMonitor");
				// Daemon threads do not keep the JVM alive on shutdown.
				t.setDaemon(true);
				return t;
			}
		});
	}

	@Override
	public void stop() {

	}

	/**
	 * Records the current usage of every license type, one second apart.
	 */
	private void setAuditTrail()  {
		// Each audit call saves its trail record before returning, so every type produces a trail
		// row and then a usage row; the one-second pauses give each type its own timestamp.
		LicenseUsageAudit masterProperty = audit(LicenseType.MASTER);
		save( masterProperty );
		sleep( 1000 );
		LicenseUsageAudit siteProperty = audit(LicenseType.SITE);
		save( siteProperty );
		sleep( 1000 );
		LicenseUsageAudit distProperty = audit(LicenseType.DIST);
		save( distProperty );
		sleep( 1000 );
		LicenseUsageAudit ingestProperty = audit(LicenseType.INGEST);
		save( ingestProperty );
	}

	private void sleep( int i ){
		try {
			// An interruption only ends this pause early, and the round continues with the next
			// type.
			Thread.sleep( i );
		}
		catch( Exception e ){
			logger.error( e );
		}
	}
	
	/**
	 * @param type
	 * @return the usage audit with the encrypted usage; the hashed audit trail is saved as a side effect
	 */
	private LicenseUsageAudit audit(LicenseType type) {
		String encryptText = null;
		LicenseUsageAudit property = new LicenseUsageAudit();
		// One timestamp is used for the usage record's create date and inside the trail hash,
		// which ties the two records together.
		Date create_date = Calendar.getInstance().getTime();
		property.setCreateDate( create_date );

        LicenseAuditTrail auditTrail = new LicenseAuditTrail();
		String hash=null;
		switch (type) {
		case MASTER:	

			property.setType(LICENSE_TYPE_MASTER);
			String master_usage = String.valueOf(LicenseMonitor.getInstance()
					.getMasterTitleCount());

			// encrypt returns null on any failure, so the usage can be saved as null.
			encryptText = encrypt(master_usage);
			property.setUsage(encryptText);

			auditTrail.setType(LICENSE_TYPE_MASTER);
			// With a count of 42 and a timestamp of 1000 ms, the hashed text is "42-1000".
			// Recomputing this from the decrypted usage and the create date should reproduce the
			// trail hash.
			hash = encryptSha1(master_usage + '-' + create_date.getTime());
			auditTrail.setHash(hash);

			saveAuditTrail(auditTrail);
			auditTrail = null;
			break;
		case SITE:

			property.setType(LICENSE_TYPE_SITE);
			String site_usage = String.valueOf(LicenseMonitor.getInstance()
					.getSiteTitleCount());

			encryptText = encrypt(site_usage);
			property.setUsage(encryptText);  

			auditTrail.setType(LICENSE_TYPE_SITE);
			hash = encryptSha1(site_usage + '-' + create_date.getTime());
			auditTrail.setHash(hash);

			saveAuditTrail(auditTrail);
			auditTrail = null;
			break;
		case DIST:

			property.setType(LICENSE_TYPE_DIST);
			String dist_usage = String.valueOf(LicenseMonitor.getInstance()
					.getDistributionTitleCount());

			encryptText = encrypt(dist_usage);
			property.setUsage(encryptText);

			auditTrail.setType(LICENSE_TYPE_DIST);
			hash = encryptSha1(dist_usage + '-' + create_date.getTime());
			auditTrail.setHash(hash);

			saveAuditTrail(auditTrail);
			auditTrail = null;
			break;
		case INGEST:

			property.setType(LICENSE_TYPE_INGEST);
			String ingest_usage = String.valueOf(LicenseMonitor.getInstance()
					.getIngestTitleCount());
			
			encryptText = encrypt(ingest_usage);
			property.setUsage(encryptText);

			auditTrail.setType(LICENSE_TYPE_INGEST);
			hash = encryptSha1(ingest_usage + '-' + create_date.getTime());
			auditTrail.setHash(hash);

			saveAuditTrail(auditTrail);
			auditTrail = null;
			break;
		}
		return property;
	}

	private String encryptSha1(String source) {	 		
		try {
			//SHA1
			MessageDigest digest = null;
			// The 20-byte SHA-1 digest Base64-encodes to 28 characters. Any exception is logged
			// and yields null.
			digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(source.getBytes("UTF-8"));
			return DatatypeConverter.printBase64Binary(digest.digest());			
		}
		catch( Exception e ) {
			logger.error( e );
		}
		return null;
	}


	private static String encrypt(String inputString) {		
		try {
			// The key and cipher are rebuilt on every call. Because the mode has no IV, the same
			// count always encrypts to the same Base64 text.
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey desKey = skf.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES"); // DES/ECB/PKCS5Padding for SunJCE
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			// getBytes() uses the platform charset, but the input is always the decimal digits of
			// a count, so the bytes do not vary by platform.
			byte[] textEncrypted = cipher.doFinal(inputString.getBytes());			
			return DatatypeConverter.printBase64Binary(textEncrypted);			
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	@Override
	@Transactional
	public LicenseUsageAudit save( LicenseUsageAudit property ) {
		return doSave(property);
	}


	private LicenseUsageAudit doSave( LicenseUsageAudit property ){
		Session session = HibernateContext.getContext().getCurrentSession();
		// saveOrUpdate inserts or updates depending on whether Hibernate sees the object as new.
		// audit creates fresh objects every round, so rows accumulate over time.
		session.saveOrUpdate(property);
		return property;
	}

	@Override
	@Transactional
	public LicenseAuditTrail saveAuditTrail( LicenseAuditTrail property ) {
		return doSaveAuditTrail(property);
	}
	
	private LicenseAuditTrail doSaveAuditTrail( LicenseAuditTrail property ){
		Session session = HibernateContext.getContext().getCurrentSession();
		session.saveOrUpdate(property);
		return property;
	}
}
