/*
 * Validates a partner form for Struts validation one field at a time. Each call looks at the field
 * key, runs the checks for that key against the PartnerForm, adds localized messages under the
 * key, and returns false on any failure. All checks are skipped unless the request's method
 * parameter is createPartner or updatePartner. Name and lookup-key uniqueness come from scanning
 * the shared container cache, provider-id duplicates and tenant counts from the partner management
 * service, and the tenant limit from the license manager. Any call that passes the method gate
 * then refreshes the form's supporting data before returning.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.util.ContainerPropertyUIHelper;
import com.sysavio.watchpoint.pmm.web.util.PartnerFormPopulator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.Field;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Represents the business logic validation of user inputs. Implements Struts
 * technique of validation.
 * 
 */
public class PartnerValidator {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PartnerValidator.class));

	/**
	 * Upper bound in characters for the trimmed email text and for the untrimmed notes text; it is
	 * also the argument of both 'exceed' messages.
	 */
	private static final int MAX_LENGTH_500 = 500;
	
	/**
	 * Registry name for the container cache; both the name check and the lookup-key check iterate
	 * every cached container.
	 */
	private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    /**
     * Resolved once when the class loads and used for the provider-id duplicate check; the tenant
     * check looks the service up again on each call.
     */
    private static IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	/**
	 * Resolves the message keys below against the partner bundle; the resolved text goes into
	 * ActionMessage with resource=false, so Struts shows it as literal text instead of treating it
	 * as a key.
	 */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil(
			"partner");

	/**
	 * matches() must cover the whole input, so the leading and trailing .* make this accept any
	 * string with at least one digit: "Ann2" matches, "Ann" does not.
	 */
	private static final Pattern NUMERIC_PATTERN = Pattern.compile(".*\\d.*");
	private static final String PARTNER_NAME_REQUIRED = "partner.name.required";
	private static final String PARTNER_NAME_SPECIAL_CHARACTERS = "partner.name.special.characters";
	private static final String PARTNER_NAME_EXISTED = "partner.name.existed";

    private static final String PARTNER_FIRSTNAME_CONTAIN_NUMERICAL = "partner.firstname.contain.numerical";
	private static final String PARTNER_PROVIDERID_REQUIRED = "partner.providerid.required";
	private static final String PARTNER_PROVIDERID_SPECIAL_CHARACTERS = "partner.providerid.special.characters";
    private static final String PARTNER_LASTNAME_CONTAIN_NUMERICAL = "partner.lastname.contain.numerical";
    private static final String PARTNER_EMAIL_EXCEED = "partner.email.exceed";
    private static final String PARTNER_EMAIL_INVALID = "partner.email.invalid";
    private static final String PARTNER_EMAIL_REQUIRED = "partner.email.required";
	private static final String PARTNER_NOTES_EXCEED = "partner.notes.exceed";
	private static final String PARTNER_LOOKUPKEY_EXISTED = "partner.lookupkey.existed";
	private static final String PARTNER_TENANT_EXCEED = "partner.tenant.exceed";
	private static final String PARTNER_TENANT_NOLICENSE = "partner.tenant.nolicense";
	private static final String PARTNER_TENANT_ERROR = "partner.tenant.error";

	/**
	 * Extracts parameters and perform the validation.
	 * 
	 * @param obj
	 *            The object to be validated
	 * @param field
	 *            The field to check
	 * @param msgs
	 *            The 'ActionMessages' used to store error.
	 * @param request
	 *            The current servlet request of the http session.
	 * @return Whether the object is valid
	 */
	public static boolean validatePartnerField(Object obj, Field field,
			ActionMessages msgs, HttpServletRequest request) {
		// Struts calls this once per configured field, so the method gate is checked on every
		// call; any other method value, or no parameter at all, lets every field pass unchecked.
		String method = request.getParameter("method");
		// Only validate on create or update requests
		if (!("createPartner".equals(method))
				&& !("updatePartner".equals(method))) {
			return true;
		}

		// Starts true and is only ever set to false; each block below runs only when the field key
		// matches, ignoring case.
		boolean isValid = true;
		PartnerForm partnerForm = (PartnerForm) obj;
		// The forbidden characters are placed inside a regex character class, so the property text
		// must be valid there; an empty or missing list turns off both special-character checks.
		String specialCharacterList = ValidatorProperties
				.getProperty("forbiddenSpecialCharacters");

		// Name checks run in order: required, forbidden characters, then uniqueness, and the
		// uniqueness scan runs only if the earlier checks passed.
		if ("partnerName".equalsIgnoreCase(field.getKey())) {
			logger.debug("partnerForm.getName()=" + partnerForm.getName() + ".");
			logger.debug("partnerForm.getId()=" + partnerForm.getId());

			if (partnerForm.getName() == null
					|| partnerForm.getName().trim().length() == 0) {
				msgs.add(field.getKey(), new ActionMessage(
						messageUtil.getMessageValue(PARTNER_NAME_REQUIRED),
						false));
				logger.warn("Partner name is required.");
				isValid = false;
			} else {
				// Verify if the partner name contains any of the special
				// character
				if (partnerForm.getName().trim().length() > 0
						&& StringUtils.isNotEmpty(specialCharacterList)) {
					// Example: a list of "#%" gives ".*[#%].*", which matches any trimmed name
					// containing # or %.
					String specialCharacterPattern = ".*["
							+ specialCharacterList + "].*";
					logger.debug("specialCharacterPattern="
							+ specialCharacterPattern);
					if (Pattern.matches(specialCharacterPattern, partnerForm
							.getName().trim())) {
						msgs.add(field.getKey(), new ActionMessage(messageUtil
								.getMessageValue(
										PARTNER_NAME_SPECIAL_CHARACTERS,
										new Object[] { specialCharacterList }),
								false));
						logger.warn("Partner name cannot contain any of the following characters:"
								+ specialCharacterList);
						isValid = false;
					}
				}
				// Verify that no other source partner already have the same
				// name
				if (isValid) {
					// Compares trimmed names exactly and case-sensitively against each cached
					// container of type PARTNER; containers of other types may share the name.
					ICacheService<IContainer> containerCache = (ICacheService) ServiceRegistry
							.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
					Iterator iterator = containerCache.getKeys().iterator();
					while (iterator.hasNext()) {
						Serializable key = (Serializable) iterator.next();
						IContainer container = containerCache.get(key);
						logger.debug("container.getContainerName()="
								+ container.getContainerName());
						if (container.getContainerType() == ContainerType.PARTNER
								&& container.getContainerName().trim()
										.equals(partnerForm.getName().trim())) {
							// In case it is "Create New Source Partner" page
							if (StringUtils.isEmpty(partnerForm.getId())) {
								// An empty form id means a new partner, so any partner with the
								// same name is a conflict; break stops at the first one.
								msgs.add(
										field.getKey(),
										new ActionMessage(
												messageUtil
														.getMessageValue(PARTNER_NAME_EXISTED),
												false));
								logger.warn("Partner with the same name already exists.");
								isValid = false;
								break;
							}
							// In case it is "Edit Source Partner" page
							else if (container.getContainerId() != Long
									.parseLong(partnerForm.getId())) {
								// On edit, a same-named container is a conflict only if its id
								// differs from the form id, which must parse as a long or
								// parseLong throws.
								msgs.add(
										field.getKey(),
										new ActionMessage(
												messageUtil
														.getMessageValue(PARTNER_NAME_EXISTED),
												false));
								logger.warn("Partner with the same name already exists.");
								isValid = false;
								break;
							}
						}
					}
				}
			}
		}

		// Provider id checks follow the same order as the name: required, forbidden characters,
		// then a duplicate check that runs only if both passed.
		if ("providerId".equalsIgnoreCase(field.getKey())) {

			if (StringUtils.isBlank(partnerForm.getProviderId())) {
				msgs.add(
						field.getKey(),
						new ActionMessage(messageUtil
								.getMessageValue(PARTNER_PROVIDERID_REQUIRED),
								false));
				logger.warn("Provider Id is required.");
				isValid = false;
			} else {
				// validate format of the provider id
				if (partnerForm.getProviderId().trim().length() > 0
						&& StringUtils.isNotEmpty(specialCharacterList)) {
					String specialCharacterPattern = ".*["
							+ specialCharacterList + "].*";
					logger.debug("specialCharacterPattern="
							+ specialCharacterPattern);
					if (Pattern.matches(specialCharacterPattern, partnerForm
							.getProviderId().trim())) {
						msgs.add(
								field.getKey(),
								new ActionMessage(
										messageUtil
												.getMessageValue(PARTNER_PROVIDERID_SPECIAL_CHARACTERS,
														new Object[] { specialCharacterList }),
										false));
						logger.warn("Provider Id cannot contain any of the following characters:"
								+ specialCharacterList);
						isValid = false;
					}
				}

				if (isValid) {
					String providerId = StringUtils.trim(partnerForm
							.getProviderId());
					String partnerId = StringUtils
							.trim(partnerForm.getId());
					// A blank form id becomes null for a new partner; otherwise the parsed id is
					// passed to the duplicate check as the current partner.
					Long partnerIdInLong = StringUtils.isBlank(partnerId) ? null
							: Long.valueOf(Long.parseLong(partnerId));
					String errorMsg = partnerManager
							.checkDuplicateProviderIdPartner(providerId,
									partnerIdInLong);
					// The service returns ready message text rather than a key, so it is added as
					// is; a blank result passes.
					if (StringUtils.isNotBlank(errorMsg)) {
						msgs.add(field.getKey(), new ActionMessage(errorMsg,
								false));
						logger.warn(errorMsg);
						isValid = false;
					}
				}
			}
		}
		
		if("firstName".equalsIgnoreCase(field.getKey())) {
            // isContainNumeric treats blank names as digit-free, so an empty first name passes.
            if(isContainNumeric(partnerForm.getFirstName())){
                msgs.add(
                        field.getKey(),
                        new ActionMessage(messageUtil
                                .getMessageValue(PARTNER_FIRSTNAME_CONTAIN_NUMERICAL),
                                false));
                logger.warn("The contact's first name cannot contain numerical characters.");
                isValid = false;
            }
		}
		
		if("lastName".equalsIgnoreCase(field.getKey())) {       
            if(isContainNumeric(partnerForm.getLastName())){
                msgs.add(
                        field.getKey(),
                        new ActionMessage(messageUtil
                                .getMessageValue(PARTNER_LASTNAME_CONTAIN_NUMERICAL),
                                false));
                logger.warn("The contact's last name cannot contain numerical characters.");
                isValid = false;
            }
		}
		
		// A null email skips every email check; the remaining checks work on the trimmed value.
		if ("email".equalsIgnoreCase(field.getKey())) {
		    String email = partnerForm.getEmail();
		    if (email != null) {
		        email = email.trim();
                if (!email.isEmpty()) {
                    // validate the length
                    if (email.length() > MAX_LENGTH_500) {
                        // Length and format are checked independently, so an over-long address
                        // that is also malformed receives both messages.
                        msgs.add(
                                field.getKey(),
                                new ActionMessage(messageUtil.getMessageValue(PARTNER_EMAIL_EXCEED,
                                                new Object[]{MAX_LENGTH_500}), false));
                        logger.warn("The contact's email cannot exceed "
                                + MAX_LENGTH_500 + " characters.");
                        isValid = false;
                    }
                    // validate the format
                    try {
                        // Semicolon-separated addresses are each parsed in strict mode without
                        // trimming; the first one that throws ends the loop in the catch and marks
                        // the email invalid.
                        if (email.contains(";")) {
                            String[] emails = email.split(";");
                            for (int i = 0; i < emails.length; i++) {
                                new InternetAddress(emails[i], true);
                            }
                        } else {
                            new InternetAddress(email, true);
                        }
                    } catch (Exception ex) {
                        msgs.add(
                                field.getKey(),
                                new ActionMessage(
                                        messageUtil.getMessageValue(PARTNER_EMAIL_INVALID),
                                                false));
                        logger.warn("The contact's email is invalid.");
                        isValid = false;
                    }
                } else if (partnerForm.getEmailNotify() || partnerForm.getSuccessNotify()){
                    msgs.add(
                            field.getKey(),
                            new ActionMessage(messageUtil
                                    .getMessageValue(PARTNER_EMAIL_REQUIRED),
                                    false));
                    logger.warn("The contact's email is required.");
                    isValid = false;
                }
		    }
		}

		if("notes".equalsIgnoreCase(field.getKey())) {	      
            // Notes are measured untrimmed, unlike the email.
            if(partnerForm.getNotes() != null && partnerForm.getNotes().length() > MAX_LENGTH_500){
		        msgs.add(
                        field.getKey(),
                        new ActionMessage(messageUtil
                                .getMessageValue(PARTNER_NOTES_EXCEED,
                                        new Object[] { MAX_LENGTH_500 }),
                                false));
                logger.warn("The Notes field cannot exceed " + MAX_LENGTH_500 + " characters.");
                isValid = false;
		    }
		}
		
	     // The lookup key is optional, so a blank key skips this block. Unlike the name check,
	     // containers of every type are scanned, and the message names the type of the container
	     // already holding the key.
	     if (("lookupKey".equalsIgnoreCase(field.getKey()))
	                && StringUtils.isNotBlank(partnerForm.getLookupKey())) {
	     	String lookupKey = partnerForm.getLookupKey().trim();
            logger.debug("partnerForm.getLookupKey()="+lookupKey+".");
     
            ICacheService<IContainer> containerCache = (ICacheService) ServiceRegistry
                    .getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
            logger.debug("containerCache.count()="+containerCache.count());
            Iterator iterator = containerCache.getKeys().iterator();
            while (iterator.hasNext()) {
                Serializable key = (Serializable) iterator.next();
                IContainer container = containerCache.get(key);
                logger.debug("container.getContainerLookupKey()="+container.getContainerLookupKey()+".");
                // StringUtils.trim returns null for a null key, and equals on the non-null entered
                // key then gives false, so containers without a lookup key never match.
                String trimContainerLookupKey = StringUtils.trim(container.getContainerLookupKey());
                    // The lookupKey entered already exists on a different
                    // container
                    if (lookupKey.equals(trimContainerLookupKey)) {
                        // In case it is "Create New Source Partner" page
                        if (StringUtils.isEmpty(partnerForm.getId())) {
                            logger.warn(container.getContainerType()
                                    + " with the same lookup key already exists.");
                            msgs.add(
                                    field.getKey(),
                                    new ActionMessage(messageUtil
                                            .getMessageValue(PARTNER_LOOKUPKEY_EXISTED,
                                                    new Object[] { container
                                                            .getContainerType() }),
                                            false));
                            isValid = false;
                            break;
                        } else {
                            // In case it is "Edit Source Partner" page
                            // Verify if the lookupKey belongs to a different
                            // partner
                            if (container.getContainerId() != Long
                                    .parseLong(partnerForm.getId())) {
                                // On edit, only a container whose id differs from the form id is a
                                // conflict; the form's own container may keep its key.
                                logger.warn(container.getContainerType()
                                        + " with the same lookup key already exists.");
                                msgs.add(
                                        field.getKey(),
                                        new ActionMessage(messageUtil
                                                .getMessageValue(PARTNER_LOOKUPKEY_EXISTED,
                                                        new Object[] { container
                                                                .getContainerType() }),
                                                false));
                                isValid = false;
                                break;
                            }
                        }
                    }
                }            
            }
	     
        // Validate Properties
        if ("properties".equalsIgnoreCase(field.getKey())) {
            // Property names and values are validated together, and every returned message is
            // added under the properties key.
            List<ActionMessage> messages = PropertyValidator.validateProperties(
                    partnerForm.getPropertyName(), partnerForm.getValue());
            if (messages != null && !messages.isEmpty()) {
                for (ActionMessage m: messages) {
                    msgs.add(
                            field.getKey(), m);
                }
                isValid = false;
            }
        }
        // validate the tenant field
        logger.debug("Field:"+field.getKey() + " Type id:" + partnerForm.getTypeId());
        // The license limit applies only when the type id is not SELF and the tenant flag is set;
        // equalsIgnoreCase is called on getTypeId, so a non-null type id is expected here.
        if ("tenant".equalsIgnoreCase(field.getKey())) {
        	if (!partnerForm.getTypeId().equalsIgnoreCase(PartnerType.SELF.toString())) {	
	        	if (partnerForm.getTenant()) {
		        	// validate that the number of tenants not exceed the limit of the license
		            IPartnerManagement partnerManager = (IPartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);	        	
		            // A failed license lookup, a non-numeric license value, or a partner-service
		            // failure is caught and reported as a tenant error carrying the exception
		            // message.
		            try {
		            	int licLimit = 0;
		            	ILicenseManager neptuneLicenseManager = 
		            		(ILicenseManager) InjectionUtil.injectInstance(
		            			"cms/LicenseManager/local", ILicenseManager.class);
		            	String licVal = neptuneLicenseManager.getProperty("wholesale");
		            	if (licVal != null) {
		            		// The wholesale license property sets the tenant limit; a value of 0
		            		// disables the limit in the check below.
		            		licLimit = new Long(licVal).intValue();
			            	int numOfTenants = partnerManager.getNumberOfTenants();
			            	// prev is true when an existing partner is already a tenant, which
			            	// lets it save even when the count has reached the limit.
			            	boolean prev = false;
			            	String partnerId = partnerForm.getId();
			            	if (partnerId != null && !partnerId.isEmpty()) {
			            		prev = partnerManager.isPartnerTenant(Long.parseLong(partnerId));
			            	}
			            	// for new partner, up to limit-1 it is ok
			            	logger.debug("Total # of source partners who are tenants:" + 
				        			numOfTenants + " license limit=" + licLimit + " prev=" + prev); 
			            	// old tenant is allowed to save
			            	if (!prev && licLimit != 0 && numOfTenants >= licLimit) {
			                    // Example: with a limit of 5 and 5 tenants counted, a new or
			                    // non-tenant partner fails while an existing tenant passes; with 4
			                    // counted, both pass.
			                    msgs.add(
			                            field.getKey(),
			                            new ActionMessage(messageUtil.getMessageValue(PARTNER_TENANT_EXCEED,
			                                            new Object[]{licLimit}), false));
			                    logger.warn("Number of tenants cannot exceed license limit of " + licLimit);
			                    isValid = false;
			        	    };
			            } else {
		                    // A missing wholesale property means tenants are not licensed at all,
		                    // so marking any non-SELF partner as a tenant fails.
		                    msgs.add(
		                            field.getKey(),
		                            new ActionMessage(messageUtil.getMessageValue(PARTNER_TENANT_NOLICENSE), false));
		                    logger.warn("No license for Tenants: LicenseManager return null for wholesale property");
		                    isValid = false;
			            }
		            } catch (Exception e){
	                    msgs.add(
	                            field.getKey(),
	                            new ActionMessage(messageUtil.getMessageValue(PARTNER_TENANT_ERROR,
	                                            new Object[]{e.getMessage()}), false));
	                    logger.error(e);
	                    isValid = false;
		            }
	        	}
        	}
        }
		// Runs on every call past the method gate, valid or not, so a form shown again after an
		// error has its supporting data and property rows rebuilt from the submitted names and
		// values.
		PartnerFormPopulator.setRequiredInfoInForm(request, partnerForm);
		partnerForm
				.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());
		partnerForm.setProperties(ContainerPropertyUIHelper
				.getPropertyForms(partnerForm.getPropertyName(),
						partnerForm.getValue()));
		return isValid;
	}
	
	/**
	 * Null or blank strings count as having no digit, so empty first or last names pass the
	 * numeric checks.
	 */
	private static boolean isContainNumeric(String str) {
	    return StringUtils.isNotBlank(str) && NUMERIC_PATTERN.matcher(str).matches();
	}
}
