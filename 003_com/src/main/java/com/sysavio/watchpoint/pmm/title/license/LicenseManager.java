/*
 * Decides whether a new master or series title may be created under the license, and throws
 * LicenseLimitException to refuse it. The single instance comes from a lazily loaded holder class.
 * canCreateMasterTitle first skips all checks when the filter's content class, found by id or else
 * by name, has a type listed in LicenseFilter.CONTENT_CLASS_FILTER. Otherwise it reads four
 * figures from LicenseMonitor, rejects sentinel values as unhealthy, and then compares usage
 * against limits, where a limit of zero means no limit.
 */
package com.sysavio.watchpoint.pmm.title.license;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;

public class LicenseManager {
	
	private static final Logger logger = Logger.getLogger(LicenseManager.class);

	/**
	 * Package-private so other classes outside the package must use getInstance, while
	 * same-package code can still build one directly.
	 */
	LicenseManager(){} 
	
	/**
	 * Package-private and non-final, so a subclass in the same package can return a different
	 * monitor; each call fetches the monitor singleton again.
	 */
	LicenseMonitor getLicenseMonitor() {
		return LicenseMonitor.getInstance();
	}
	
	/*
	 * Class to handle lazy initialization
	 */
	private static class SingletonHelper{
		
		/**
		 * Built only when getInstance first touches SingletonHelper; JVM class initialisation
		 * makes this creation happen once and be thread-safe without locking.
		 */
		private static final LicenseManager INSTANCE = new LicenseManager();
	}
	

	public static LicenseManager getInstance(){
		
		return SingletonHelper.INSTANCE;
	}

	/**
	 * Check if a master title can be created under the current license
	 * 
	 * @param filter
	 * @throws LicenseLimitException if a limit is reached or the usage is unhealthy
	 */
	public void canCreateMasterTitle(LicenseFilter filter){
		
		if (isSkipCheckLicense(filter)) {
			
			return;
		}

		long currMasterTitleCount = getLicenseMonitor().getMasterTitleCount();
		long currTokenCount 	  = getLicenseMonitor().getTokenUsage();
		long maxMasterTitleCount  = getLicenseMonitor().getMaxMasterTitleCount();
		long totalTokenCount	  = getLicenseMonitor().getMaxToken();

		logger.debug(String.format("License info in the system: %n- Current master title(s): %d%n- Current used token(s): %d%n- Title limit: %d%n- Total Token(s): %d%n", 
				 currMasterTitleCount, currTokenCount, maxMasterTitleCount, totalTokenCount));

		// The sentinel check must run before the limit tests; otherwise a token usage of
		// Long.MAX_VALUE would be reported as 'Token Limit reached' instead of as unhealthy.
		handleGetUsageException(currMasterTitleCount, currTokenCount, totalTokenCount);

		// Tokens are tested first, so when both limits are exceeded the token message wins; e.g.
		// total 100 and used 100 throws, while total 0 skips the token test entirely.
		if (totalTokenCount != 0 && currTokenCount >= totalTokenCount) {

		    throw new LicenseLimitException("Cannot create master or series titles. Token Limit [" + totalTokenCount + "] reached. ");
		} else if(maxMasterTitleCount != 0 && currMasterTitleCount >= maxMasterTitleCount){

		    throw new LicenseLimitException("Cannot create master or series titles. Master Title Limit [" + maxMasterTitleCount + "] reached. ");
		}
	}
	
	private void handleGetUsageException(long currMasterTitleCount, long currTokenCount, long totalTokenCount) {

		// Long.MAX_VALUE is treated as an unhealthy usage value, and creation is refused outright.
		if(currMasterTitleCount == Long.MAX_VALUE) {
			throw new LicenseLimitException("Current master title usage is under unhealthy status, title creation is therefore forbidden. ");
		}
		if(currTokenCount == Long.MAX_VALUE) {
			throw new LicenseLimitException("Current token usage is under unhealthy status, title creation is therefore forbidden. ");
		}
		if(totalTokenCount == -1) {
			throw new LicenseLimitException("Total Token count is under unhealthy status, title creation is therefore forbidden. ");
		}
	}

	/**
	 * Check if skip license check for given filter
	 * 
	 * @param filter
	 */
	private boolean isSkipCheckLicense(LicenseFilter filter) {

		if (isSkipCheckLicenseByContentClassType(filter)) {

			return true;
		}

		return false;
	}

	/**
	 * Returns true only when the resolved type is in CONTENT_CLASS_FILTER; every lookup failure is
	 * logged and yields false, so the license check still runs.
	 */
	private boolean isSkipCheckLicenseByContentClassType(LicenseFilter filter) {
		
	    Long contentClassId = filter.getContentClassId();

	    IContentClassService contentClassService = (IContentClassService) ServiceRegistry.getDefault()
	            .lookup(IContentClassService.class);

	    if (contentClassId == null) {

		String contentClassName = filter.getContentClassName();

		if (contentClassName == null) {

		    return false;
		}

		try {

		    // On a persistence error contentClassId stays null, and the check below returns false.
		    contentClassId = contentClassService.getContentClassIdByName(contentClassName);
		} catch (ContentClassPersistenceException e) {

		    logger.error("Cannot get content class id by name from DB. Content class name: " + contentClassName, e);
		}
	    }

	    if (contentClassId == null) {

		return false;
	    }

	    ContentClass.Type type = null;

	    try {

		type = contentClassService.getContentClassTypeById(contentClassId);

	    } catch (ContentClassPersistenceException e) {

		logger.error("Cannot get content class by id from DB. Content class id: " + contentClassId, e);
	    }

	    if (type == null) {
		return false;
	    }

	    for (ContentClass.Type contentClassType : LicenseFilter.CONTENT_CLASS_FILTER) {

		// Enum constants are compared by identity, which is exact for enum values.
		if (type == contentClassType) {

		    return true;
		}
	    }

	    return false;
	}
}
