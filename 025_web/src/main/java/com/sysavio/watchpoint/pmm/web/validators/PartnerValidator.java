/*
 * Validates a partner form one field per call, as a Commons Validator rule: each call gets the
 * field being checked, runs only the block whose key matches it, adds a Struts message for every
 * rule that fails, and returns false if any rule failed. Name, provider id and lookup key are also
 * checked for uniqueness by scanning every entry in the shared container cache. A cached container
 * whose id equals the form's id is skipped, so an update does not clash with itself. For create
 * and update requests the form is passed to PartnerFormPopulator before the result is returned.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.util.PartnerFormPopulator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Validates partner form fields
 */
public class PartnerValidator {
	
	private static final Logger logger = Logger.getLogger(PartnerValidator.class);
	
	/**
	 * Limits used for partner name, provider id, contact first and last name and lookup key; all
	 * of these except the lookup key are measured after trimming.
	 */
	private static final int MAX_LENGTH_25 = 25;
	private static final int MAX_LENGTH_50 = 50;
	
	/**
	 * Limit for the notes text, measured on the untrimmed value.
	 */
	private static final int MAX_LENGTH_500 = 500;
	
	/**
	 * Registry name of the container cache; it is looked up again each time a uniqueness check
	 * runs.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    /**
     * The parameters follow the Commons Validator pluggable-rule signature; only bean, field,
     * errors and request are used. Field keys are compared case-insensitively, so "PartnerName"
     * also matches. Every ActionMessage is built with resource set to false, so its text is shown
     * literally rather than looked up as a resource key.
     */
    public static boolean validatePartnerField(Object bean,
    		ValidatorAction action, Field field, ActionMessages errors,
            Validator validator, HttpServletRequest request) {
    	// Only create and update requests are validated, by the method parameter the action is
    	// dispatched on; any other request passes.
    	if(!"createPartner".equals(request.getParameter("method")) && !"updatePartner".equals(request.getParameter("method"))) {
    		return true;
    	}
    	boolean isFormValid = true;
    	PartnerForm partnerForm = (PartnerForm)bean;
    	// A null or empty property turns off the forbidden-character checks for name and provider
    	// id.
    	String specialCharacterList = ValidatorProperties.getProperty("forbiddenSpecialCharacters");
    	if(field.getKey().equalsIgnoreCase("partnerName")) {
    		logger.debug("partnerForm.getName()=" + partnerForm.getName() + ".");
    		logger.debug("partnerForm.getId()=" + partnerForm.getId());
    		// A name of only spaces trims to length 0 and takes the "required" branch below.
    		if (partnerForm.getName() != null && partnerForm.getName().trim().length() != 0) {
    			if(partnerForm.getName().trim().length() > MAX_LENGTH_25) {
       				errors.add(field.getKey(),
       				new ActionMessage("Partner name cannot exceed " + MAX_LENGTH_25 + " characters.", false));
       				logger.warn("Partner name cannot exceed " + MAX_LENGTH_25 + " characters.");
       				isFormValid = false;
    			}
    			// The property value is placed inside a regex character class, so a name fails if
    			// it contains any single listed character; with the list "#$" the pattern is
    			// ".*[#$].*" and "Acme#1" is rejected.
    			if(partnerForm.getName().trim().length() > 0 && specialCharacterList != null && !specialCharacterList.equals("")) {
    				String specialCharacterPattern = ".*[" + specialCharacterList + "].*";
    				logger.debug("specialCharacterPattern=" + specialCharacterPattern);
    				if(Pattern.matches(specialCharacterPattern, partnerForm.getName().trim())) {
    					String errorMessage = "Partner name cannot contain any of the following characters:" + specialCharacterList;
    					errors.add(field.getKey(), new ActionMessage(errorMessage, false));
    					logger.warn(errorMessage);
    					isFormValid = false;
    				}
    			}
    			// The cache scan runs only when the length and character checks have passed, so a
    			// name too long or with a forbidden character gets no duplicate message.
    			if(isFormValid) {
    				//verify that there are no other partners in the system with the same name
    				ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    				Iterator keyIterator = containerCache.getKeys().iterator();
    				while(keyIterator.hasNext()) {
    					Serializable key = (Serializable)keyIterator.next();
    					IContainer container = containerCache.get(key);
    					logger.debug("container.getContainerName()=" + container.getContainerName());
    					// Only PARTNER containers are compared, on trimmed names and
    					// case-sensitively, so "Acme" and "acme" do not clash.
    					if(container.getContainerType() == ContainerType.PARTNER && container.getContainerName().trim().equals(partnerForm.getName().trim())) {
    						// An empty form id means a new partner, so any match is a duplicate;
    						// otherwise a match with the same container id is the partner being
    						// edited. A non-numeric id makes Long.parseLong throw
    						// NumberFormatException out of this method. The break keeps it to one
    						// message.
    						if(partnerForm.getId().equals("") || container.getContainerId() != Long.parseLong(partnerForm.getId())) {	// we are not updating ourself
    							errors.add(field.getKey(), new ActionMessage("Partner with the same name already exists.", false));
    		    				logger.warn("Partner with the same name already exists.");
    		    				isFormValid = false;
    		    				break;
    						}
    					}
    				}
    			}
    		}
    		else {	// name is required
    			errors.add(field.getKey(), new ActionMessage("Partner name is required.", false));
				logger.warn("Partner name is required.");
				isFormValid = false;
    		}
    	}
    	
    	// Provider id follows the same steps as the name: required, at most 25 trimmed characters,
    	// no forbidden characters, then unique among partners.
    	if(field.getKey().equalsIgnoreCase("providerId")) {
    		if (partnerForm.getProviderId() != null && partnerForm.getProviderId().trim().length() != 0) {
    			if(partnerForm.getProviderId().trim().length() > MAX_LENGTH_25) {
    				errors.add(field.getKey(),new ActionMessage("Provider Id cannot exceed " + MAX_LENGTH_25 + " characters.", false));
    				logger.warn("Provider Id cannot exceed " + MAX_LENGTH_25 + " characters.");
    				isFormValid = false;
    			}
    			if(partnerForm.getProviderId().trim().length() > 0 && specialCharacterList != null && !specialCharacterList.equals("")) {
    				String specialCharacterPattern = ".*[" + specialCharacterList + "].*";
    				logger.debug("specialCharacterPattern=" + specialCharacterPattern);
    				if(Pattern.matches(specialCharacterPattern, partnerForm.getProviderId().trim())) {
    					String errorMessage = "Provider Id cannot contain any of the following characters:" + specialCharacterList;
    					errors.add(field.getKey(), new ActionMessage(errorMessage, false));
    					logger.warn(errorMessage);
    					isFormValid = false;
    				}
    			}
    			if(isFormValid) {
    				//verify that there are no other partners in the system with the same provider id
    				ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    				Iterator keyIterator = containerCache.getKeys().iterator();
    				while(keyIterator.hasNext()) {
    					Serializable key = (Serializable)keyIterator.next();
    					IContainer container = containerCache.get(key);
    					if(container.getContainerType() == ContainerType.PARTNER) {
    						// The cast to Partner throws ClassCastException if a cached PARTNER
    						// container is not a Partner instance.
    						String containerProviderId = ((Partner)container).getProviderId();
    						if(containerProviderId.trim().equals(partnerForm.getProviderId().trim())) {
    							if(partnerForm.getId().equals("") || container.getContainerId() != Long.parseLong(partnerForm.getId())) {	// we are not updating ourself
	    							errors.add(field.getKey(), new ActionMessage("Partner with the same Provider Id already exists.", false));
	    		    				logger.warn("Partner with the same Provider Id already exists.");
	    		    				isFormValid = false;
	    		    				break;
    							}
    						}
						}
    				}
    			}
    		}
    		else {	// provider id is required
    			errors.add(field.getKey(), new ActionMessage("Provider Id is required.", false));
				logger.warn("Provider Id is required.");
				isFormValid = false;
    		}    		
    	}
    	
    	// First name is optional; the else-if means a name over 25 characters gets only the length
    	// message, and a shorter one such as "Ann2" fails the digit check.
    	if(field.getKey().equalsIgnoreCase("firstName")) {
    		if (partnerForm.getFirstName() != null && partnerForm.getFirstName().trim().length() > MAX_LENGTH_25) {
    			errors.add(field.getKey(), new ActionMessage("The contact's first name cannot exceed " + MAX_LENGTH_25 + " characters.", false));
				logger.warn("The contact's first name cannot exceed " + MAX_LENGTH_25 + " characters.");
				isFormValid = false;
    		}
    		else if(partnerForm.getFirstName() != null && partnerForm.getFirstName().trim().length() > 0 && Pattern.matches(".*\\d.*", partnerForm.getFirstName().trim())) {
    			errors.add(field.getKey(), new ActionMessage("The contact's first name cannot contain numerical characters.", false));
				logger.warn("The contact's first name cannot contain numerical characters.");
				isFormValid = false;
    		}    		
    	}

    	if(field.getKey().equalsIgnoreCase("lastName")) {
    		if (partnerForm.getLastName() != null && partnerForm.getLastName().trim().length() > MAX_LENGTH_25) {
    			errors.add(field.getKey(), new ActionMessage("The contact's last name cannot exceed " + MAX_LENGTH_25 + " characters.", false));
				logger.warn("The contact's last name cannot exceed " + MAX_LENGTH_25 + " characters.");
				isFormValid = false;
    		}
    		else if(partnerForm.getLastName() != null && partnerForm.getLastName().trim().length() > 0 && Pattern.matches(".*\\d.*", partnerForm.getLastName().trim())) {
    			errors.add(field.getKey(), new ActionMessage("The contact's last name cannot contain numerical characters.", false));
				logger.warn("The contact's last name cannot contain numerical characters.");
				isFormValid = false;
    		}    		
    	}
    	
    	// Email is required; length and syntax are checked separately, so a long malformed address
    	// gets both messages.
    	if(field.getKey().equalsIgnoreCase("email")) {
    		String email = partnerForm.getEmail();
    		if (email != null && email.trim().length() != 0) {
    			if(email.trim().length() > MAX_LENGTH_50) {
    				errors.add(field.getKey(), new ActionMessage("The contact's email cannot exceed " + MAX_LENGTH_50 + " characters.", false));
    				logger.warn("The contact's email cannot exceed " + MAX_LENGTH_50 + " characters.");
    				isFormValid = false;
    			} try {
    				// strict parsing validates the address
    				new InternetAddress(email, true);
    			} catch (Exception ex) {
    				errors.add(field.getKey(), new ActionMessage("The contact's email is invalid.", false));
    				logger.warn("The contact's email is invalid.");
    				isFormValid = false;
    			}
    		}
    		else {	// email is required
    			errors.add(field.getKey(), new ActionMessage("The contact's email is required.", false));
				logger.warn("The contact's email is required.");
				isFormValid = false;
    		}
    	}
    	
    	// The pitch frequency is optional; null or blank input adds no message.
    	if(field.getKey().equalsIgnoreCase("defaultPitchFreqWeeks")) {
    		if(partnerForm.getDefaultPitchFreqWeeks() != null && !partnerForm.getDefaultPitchFreqWeeks().trim().equals("")) {
    			try {
    				// Trimmed input is parsed, so " 4" is read as 4; only 1 to 52 weeks is accepted.
    				int defaultPitchFreqWeeks = new Integer(partnerForm.getDefaultPitchFreqWeeks().trim()).intValue();
    				if(defaultPitchFreqWeeks < 1 || defaultPitchFreqWeeks > 52) {
    					errors.add(field.getKey(), new ActionMessage("The 'weeks' value for the default pitch frequency should be between 1 and 52.", false));
        				logger.warn("The 'weeks' value for the default pitch frequency should be between 1 and 52.");
        				isFormValid = false;
    				}
    			} catch (Exception e) {
    				errors.add(field.getKey(), new ActionMessage("The 'weeks' value for the default pitch frequency is not a number.", false));
    				logger.warn("The 'weeks' value for the default pitch frequency is not a number.");
    				isFormValid = false;
    			}
    		}
    	}
    	
    	if (field.getKey().equalsIgnoreCase("notes")) {
    		// 501 characters fails here, counting any leading or trailing spaces.
    		if (partnerForm.getNotes() != null && partnerForm.getNotes().length() > MAX_LENGTH_500) {
    			errors.add(field.getKey(),new ActionMessage("The Notes field cannot exceed " + MAX_LENGTH_500 + " characters.", false));
    			logger.warn("The Notes field cannot exceed " + MAX_LENGTH_500 + " characters.");
    			isFormValid = false;
    		}    		    		
    	}    	    	
    	
    	// Unlike name and provider id, the lookup key is optional and must be unique across
    	// containers of every type, not just partners.
    	if (field.getKey().equalsIgnoreCase("lookupKey")) {
    		logger.debug("partnerForm.getLookupKey()=" + partnerForm.getLookupKey() + ".");
    		// only if container has lookup key defined, then validate
    		if (partnerForm.getLookupKey() != null &&  !partnerForm.getLookupKey().equals("")) {
    			// Length is checked on the untrimmed key, while the duplicate scan compares
    			// trimmed keys.
    			if (partnerForm.getLookupKey().length() > MAX_LENGTH_25) {
    				errors.add(field.getKey(),new ActionMessage("The Lookup Key field cannot exceed " + MAX_LENGTH_25 + " characters.", false));
        			logger.warn("The Lookup Key field cannot exceed " + MAX_LENGTH_25 + " characters.");
        			isFormValid = false;
    			}
    			else {
    				//verify that there are no other containers in the system with the same lookup key
        			ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
        			logger.debug("containerCache.count()=" + containerCache.count());
        			Iterator keyIterator = containerCache.getKeys().iterator();
        			while(keyIterator.hasNext()) {
        				Serializable key = (Serializable)keyIterator.next();
        				IContainer container = containerCache.get(key);
        				logger.debug("container.getContainerLookupKey()=" + container.getContainerLookupKey() + ".");
        				// Containers with no lookup key are skipped, and the comparison is
        				// case-sensitive.
        				if(container.getContainerLookupKey() != null && container.getContainerLookupKey().trim().equals(partnerForm.getLookupKey().trim())) {
        					if(partnerForm.getId().equals("") || container.getContainerId() != Long.parseLong(partnerForm.getId())) {	// we are not updating ourself
        						// The message names the type of the container that clashes, which
        						// need not be a partner.
        						String errorMessage = container.getContainerType() + " with the same lookup key already exists.";
        						logger.warn(errorMessage);
        						errors.add(field.getKey(), new ActionMessage(errorMessage, false));
        						isFormValid = false;
        						break;
        					}
        				}
        			}    				
    			}
    		}    		
    	}

    	// This runs on every create or update request whichever field was checked, and whether it
    	// passed or failed, so the redrawn page has its data.
    	PartnerFormPopulator.setRequiredInfoInForm(request, partnerForm);

        return isFormValid;
    }
}
