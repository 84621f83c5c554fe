/*
 * A Commons Validator routine, wired in through Struts, that checks one field of the partner form
 * per call, choosing the branch by the field key (compared case-insensitively). It only acts when
 * the request's "method" parameter is createPartner or updatePartner; other requests pass
 * untouched. Each failing check adds a message under the field key and clears the result, so one
 * field can collect several messages. The name, provider id and lookup key uniqueness checks scan
 * every entry in the "Container Cache" service. After the checks, the form's required data and
 * property rows are refilled whatever the outcome.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.util.ContainerPropertyUIHelper;
import com.sysavio.watchpoint.pmm.web.util.PartnerFormPopulator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class PartnerValidator {
    private static final int MAX_LENGTH_25 = 25;
    private static final Logger logger = Logger.getLogger(PartnerValidator.class);
    private static final int MAX_LENGTH_50 = 50;
    private static final int MAX_LENGTH_500 = 500;
    /**
     * Name under which the container cache is looked up in ServiceRegistry; the result is cast to
     * ICacheService of IContainer.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    /**
     * Returns true when this call added no messages for the field. The obj argument is the form
     * bean and must be a PartnerForm.
     */
    public static boolean validatePartnerField(Object obj, ValidatorAction action, Field field,
                                               ActionMessages msgs, Validator validator,
                                               HttpServletRequest request) {
        boolean isValid = true;

        // Only partner create/update requests are validated here.
        if (!"createPartner".equals(request.getParameter("method"))
                && !"updatePartner".equals(request.getParameter("method")))
            return isValid;

        PartnerForm partnerForm = (PartnerForm) obj;
        // The configured forbidden characters are placed verbatim inside a regex character class
        // further down, so they follow character-class rules.
        String specialCharacterList = ValidatorProperties.getProperty("forbiddenSpecialCharacters");

        /*======= Partner field validation ==========*/
        if (field.getKey().equalsIgnoreCase("partnerName")) {
            logger.debug("partnerForm.getName()=" + partnerForm.getName() + ".");
            logger.debug("partnerForm.getId()=" + partnerForm.getId());
            // A name of only spaces counts as missing, since it is trimmed before the length test.
            if (partnerForm.getName() == null || partnerForm.getName().trim().length() == 0) {
                msgs.add(field.getKey(), new ActionMessage("Partner name is required.", false));
                logger.warn("Partner name is required.");
                isValid = false;
            } else {
                // Length check.
                if (partnerForm.getName().trim().length() > MAX_LENGTH_25) {
                    msgs.add(field
                            .getKey(), new ActionMessage("Partner name cannot exceed 25 characters.", false));
                    logger.warn("Partner name cannot exceed 25 characters.");
                    isValid = false;
                }

                // Special character validation only if we have specialCharacterList
                if (partnerForm.getName().trim().length() > 0
                        && specialCharacterList != null && !specialCharacterList.equals("")) {
                    // For a list of "#$" the pattern is ".*[#$].*", which matches any name
                    // containing # or $ anywhere.
                    String specialCharacterPattern = ".*[" + specialCharacterList + "].*";
                    logger.debug("specialCharacterPattern=" + specialCharacterPattern);
                    if (Pattern.matches(specialCharacterPattern, partnerForm.getName().trim())) {
                        String errorMessage = "Partner name cannot contain any of the following characters:"
                                + specialCharacterList;
                        msgs.add(field.getKey(), new ActionMessage(errorMessage, false));
                        logger.warn(errorMessage);
                        isValid = false;
                    }
                }

                // Check for a unique name (if the name valid).
                if (isValid) {
                    ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
                            .getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
                    for (Serializable key : containerCache.getKeys()) {
                        IContainer container = (IContainer) containerCache.get(key);
                        logger.debug("container.getContainerName()=" + container.getContainerName());
                        // Only partner containers are compared, using trimmed, case-sensitive
                        // equality, so "Acme" and "acme" are not duplicates.
                        if (container.getContainerType() == ContainerType.PARTNER
                                && container.getContainerName().trim().equals(partnerForm.getName().trim())) {
                            // New partner, or a different partner than the one being edited.
                            if (partnerForm.getId().equals("")
                                    || container.getContainerId() != Long.parseLong(partnerForm.getId())) {
                                msgs.add(field
                                        .getKey(), new ActionMessage("Partner with the same name already exists.", false));
                                logger.warn("Partner with the same name already exists.");
                                isValid = false;
                                // Stops at the first conflict so only one duplicate message is
                                // added.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Same sequence as the partner name: required, at most 25 trimmed characters, no forbidden
        // characters, then unique among partners.
        if (field.getKey().equalsIgnoreCase("providerId")) {
            if (partnerForm.getProviderId() == null || partnerForm.getProviderId().trim().length() == 0) {
                msgs.add(field.getKey(), new ActionMessage("Provider Id is required.", false));
                logger.warn("Provider Id is required.");
                isValid = false;
            } else {
                // Length check.
                if (partnerForm.getProviderId().trim().length() > MAX_LENGTH_25) {
                    msgs.add(field
                            .getKey(), new ActionMessage("Provider Id cannot exceed 25 characters.", false));
                    logger.warn("Provider Id cannot exceed 25 characters.");
                    isValid = false;
                }

                // Special character validation only if we have specialCharacterList
                if (partnerForm.getProviderId().trim().length() > 0
                        && specialCharacterList != null && !specialCharacterList.equals("")) {
                    String specialCharacterPattern = ".*[" + specialCharacterList + "].*";
                    logger.debug("specialCharacterPattern=" + specialCharacterPattern);
                    if (Pattern.matches(specialCharacterPattern, partnerForm.getProviderId().trim())) {
                        String errorMessage = "Provider Id cannot contain any of the following characters:"
                                + specialCharacterList;
                        msgs.add(field.getKey(), new ActionMessage(errorMessage, false));
                        logger.warn(errorMessage);
                        isValid = false;
                    }
                }

                // Check for a unique provider id (if the provider id valid).
                if (isValid) {
                    ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
                            .getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
                    for (Serializable key : containerCache.getKeys()) {
                        IContainer container = (IContainer) containerCache.get(key);
                        // The provider id is defined for partners only.
                        if (container.getContainerType() == ContainerType.PARTNER) {
                            // The cast holds because only PARTNER containers reach this line.
                            String providerId = ((Partner) container).getProviderId();
                            if (providerId.trim().equals(partnerForm.getProviderId().trim())) {
                                // New partner, or a different partner than the one being edited.
                                if (partnerForm.getId().equals("")
                                        || container.getContainerId() != Long.parseLong(partnerForm.getId())) {
                                    msgs.add(field
                                            .getKey(), new ActionMessage("Partner with the same Provider Id already exists.", false));
                                    logger.warn("Partner with the same Provider Id already exists.");
                                    isValid = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        /*======= Partner Contact info ==========*/
        if (field.getKey().equalsIgnoreCase("firstName")) {
            // Length check.
            if (partnerForm.getFirstName() != null
                    && partnerForm.getFirstName().trim().length() > MAX_LENGTH_25) {
                msgs.add(field.getKey(), new ActionMessage(
                        "The contact's first name cannot exceed 25 characters.", false));
                logger.warn("The contact's first name cannot exceed 25 characters.");
                isValid = false;
            } else if (partnerForm.getFirstName() != null && partnerForm.getFirstName().trim().length() > 0
                    && Pattern.matches(".*\\d.*", partnerForm.getFirstName().trim())) {
                msgs.add(field.getKey(), new ActionMessage(
                        "The contact's first name cannot contain numerical characters.", false));
                logger.warn("The contact's first name cannot contain numerical characters.");
                isValid = false;
            }
        }
        // Same two rules as the first name, applied to the last name.
        if (field.getKey().equalsIgnoreCase("lastName")) {
            // Length check.
            if (partnerForm.getLastName() != null
                    && partnerForm.getLastName().trim().length() > MAX_LENGTH_25) {
                msgs.add(field.getKey(), new ActionMessage(
                        "The contact's last name cannot exceed 25 characters.", false));
                logger.warn("The contact's last name cannot exceed 25 characters.");
                isValid = false;
            } else if (partnerForm.getLastName() != null && partnerForm.getLastName().trim().length() > 0
                    && Pattern.matches(".*\\d.*", partnerForm.getLastName().trim())) {
                msgs.add(field.getKey(), new ActionMessage(
                        "The contact's last name cannot contain numerical characters.", false));
                logger.warn("The contact's last name cannot contain numerical characters.");
                isValid = false;
            }
        }

        // Email is required.
        if (field.getKey().equalsIgnoreCase("email")) {
            String email = partnerForm.getEmail();
            if (email == null || email.trim().length() == 0) {
                msgs.add(field.getKey(), new ActionMessage("The contact's email is required.", false));
                logger.warn("The contact's email is required.");
                isValid = false;
            } else {
                // Length check.
                if (email.trim().length() > MAX_LENGTH_50) {
                    msgs.add(field.getKey(), new ActionMessage("The contact's email cannot exceed 50 characters.", false));
                    logger.warn("The contact's email cannot exceed 50 characters.");
                    isValid = false;
                }

                // If it is not a valid email, the strict InternetAddress constructor will throw
                // an exception.
                try {
                    // Only the exception matters; the strict parse rejects text that is not a
                    // single well-formed address, and the created object is not used.
                    InternetAddress ia = new InternetAddress(email, true);
                } catch (Exception ex) {
                    msgs.add(field.getKey(), new ActionMessage("The contact's email is invalid.", false));
                    logger.warn("The contact's email is invalid.");
                    isValid = false;
                }
            }
        }

        // The field is optional; null or blank skips every check.
        if (field.getKey().equalsIgnoreCase("defaultPitchFreqWeeks")) {
            if (partnerForm.getDefaultPitchFreqWeeks() != null
                    && !partnerForm.getDefaultPitchFreqWeeks().trim().equals("")) {
                try {
                    // The value is trimmed before parsing, so " 4" is read as 4.
                    int weeks = new Integer(partnerForm.getDefaultPitchFreqWeeks().trim()).intValue();
                    // Both bounds are inclusive: "1" and "52" pass, "0" and "53" fail, and text
                    // such as "abc" fails in the parse and is caught below.
                    if (weeks < 1 || weeks > 52) {
                        msgs.add(field.getKey(), new ActionMessage(
                                "The 'weeks' value for the default pitch frequency should be between 1 and 52.",
                                false));
                        logger.warn("The 'weeks' value for the default pitch frequency should be between 1 and 52.");
                        isValid = false;
                    }
                } catch (Exception ex) {
                    msgs.add(field.getKey(), new ActionMessage(
                            "The 'weeks' value for the default pitch frequency is not a number.", false));
                    logger.warn("The 'weeks' value for the default pitch frequency is not a number.");
                    isValid = false;
                }
            }
        }

        if (field.getKey().equalsIgnoreCase("notes")) {
            // Length check.
            if (partnerForm.getNotes() != null && partnerForm.getNotes().length() > MAX_LENGTH_500) {
                msgs.add(field.getKey(), new ActionMessage("The Notes field cannot exceed 500 characters.", false));
                logger.warn("The Notes field cannot exceed 500 characters.");
                isValid = false;
            }
        }

        if (field.getKey().equalsIgnoreCase("lookupKey")) {
            logger.debug("partnerForm.getLookupKey()=" + partnerForm.getLookupKey() + ".");
            // Lookup key is an optional field.
            if (partnerForm.getLookupKey() != null && !partnerForm.getLookupKey().equals("")) {
                // The length test uses the untrimmed value, while the uniqueness comparison below
                // uses trimmed values on both sides.
                if (partnerForm.getLookupKey().length() > MAX_LENGTH_25) {
                    msgs.add(field.getKey(), new ActionMessage("The Lookup Key field cannot exceed 25 characters.", false));
                    logger.warn("The Lookup Key field cannot exceed 25 characters.");
                    isValid = false;
                } else {  // Check for a unique lookup key across all containers.
                    // Lookup keys must be unique across containers of every type, not only
                    // partners; the same own-id exemption applies as for names.
                    ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
                            .getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
                    logger.debug("containerCache.count()=" + containerCache.count());
                    for (Serializable key : containerCache.getKeys()) {
                        IContainer container = (IContainer) containerCache.get(key);
                        logger.debug("container.getContainerLookupKey()=" + container.getContainerLookupKey() + ".");
                        // Containers without a lookup key are skipped.
                        if (container.getContainerLookupKey() != null &&
                                container.getContainerLookupKey().trim().equals(partnerForm.getLookupKey().trim())) {
                            if (partnerForm.getId().equals("")
                                    || container.getContainerId() != Long.parseLong(partnerForm.getId())) {
                                // The message begins with the conflicting container's type, so it
                                // names what kind of container already holds the key.
                                String errorMessage = container.getContainerType() +
                                        " with the same lookup key already exists.";
                                logger.warn(errorMessage);
                                msgs.add(field.getKey(), new ActionMessage(errorMessage, false));
                                isValid = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Property rows are checked as a whole; every message returned is filed under the
        // "properties" key.
        if (field.getKey().equalsIgnoreCase("properties")) {
            List<ActionMessage> messages =
                    PropertyValidator.validateProperties(partnerForm.getPropertyName(), partnerForm.getValue());
            if (messages != null && messages.size() > 0) {
                for (ActionMessage m : messages) {
                    msgs.add(field.getKey(), m);
                }
                isValid = false;
            }
        }

        // Runs for every field key and every outcome, so the form carries its required data when
        // the page is shown again.
        PartnerFormPopulator.setRequiredInfoInForm(request, partnerForm);

        // Update partner form with properties and existing property names.
        partnerForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());
        // Property rows are rebuilt from the parallel name and value arrays so the user's entries
        // reappear on the page.
        partnerForm.setProperties(ContainerPropertyUIHelper.getPropertyForms(partnerForm.getPropertyName(), partnerForm.getValue()));

        return isValid;
    }

}
