/*
 * Validates the service create and update form one field at a time: the validator framework calls
 * validateServiceField for a configured field, and only the block whose name matches the field
 * key, compared case-insensitively, runs. The name must be present, at most 50 characters after
 * trimming, free of the configured forbidden characters and unique among cached service
 * containers. The description is capped at 255 characters, and a lookup key, when given, is capped
 * at 25 and must be unique across all cached containers. Properties are checked by
 * PropertyValidator, and every create or update call ends by rebuilding the form's property lists,
 * whatever the result.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceForm;
import com.sysavio.watchpoint.pmm.web.util.ContainerPropertyUIHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ServiceValidator {

    private static final Logger logger = Logger.getLogger(ServiceValidator.class);
    /**
     * These limits are quoted in the error texts, so changing one means changing its message too.
     */
    private static final int MAX_LENGTH_50 = 50;
    private static final int MAX_LENGTH_255 = 255;
    private static final int MAX_LENGTH_25 = 25;
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    public static boolean validateServiceField(final Object obj,
            final ValidatorAction action,
            final Field field,
            final ActionMessages errors,
            final Validator validator,
            final HttpServletRequest request) {
        
        // Only create and update submissions are checked, by the method parameter the action is
        // dispatched on.
        if (!"createService".equals(request.getParameter("method")) && !"updateService".equals(request.getParameter("method"))) {
            return true;
        }

        boolean isValid = true;
        final ServiceForm serviceForm = (ServiceForm) obj;
        // Read on every call; a null or empty list turns the character check off.
        final String specialCharacterList = ValidatorProperties.getProperty("forbiddenSpecialCharacters");
        if (field.getKey().equalsIgnoreCase("serviceName")) { 
                if (serviceForm.getName() == null || serviceForm.getName().trim().length() == 0) {
                    errors.add(field.getKey(), new ActionMessage("Service name is required.", false));
                    logger.warn("Service name is required.");
                    isValid = false;
                } else {
                    if (serviceForm.getName().trim().length() > MAX_LENGTH_50) {
                        errors.add(field.getKey(), new ActionMessage("Service name cannot exceed 50 characters.", false));
                        logger.warn("Service name cannot exceed 50 characters.");
                        isValid = false;
                    }
                    if (serviceForm.getName().trim().length() > 0 && specialCharacterList != null && !specialCharacterList.equals("")) {
                        // The list is placed inside a regex character class, so a list of #% gives
                        // .*[#%].* and rejects a name containing either character.
                        final String specialCharacterPattern = ".*["+specialCharacterList+"].*";
                        logger.debug("specialCharacterPattern="+specialCharacterPattern);
                        if (Pattern.matches(specialCharacterPattern, serviceForm.getName().trim())) {
                            String errorMessage = "Service name cannot contain any of the following characters:"+specialCharacterList;
                            errors.add(field.getKey(), new ActionMessage(errorMessage, false));
                            logger.warn(errorMessage);
                            isValid = false;
                        }
                    }
                    
                    // The cache scan is skipped once the name has already failed a check.
                    if (isValid) {
                        ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
                        // Walks every cached container; only those of type SERVICE with the same
                        // trimmed name count.
                        for (Serializable key: containerCache.getKeys()) {
                            final IContainer container = containerCache.get(key);
                            logger.debug("container.getContainerName()="+container.getContainerName());
                            if (container.getContainerType() == ContainerType.SERVICE &&
                                    container.getContainerName().trim().equals(serviceForm.getName().trim())) {
                                //'serviceForm.getId()=="" means its a create operation. So check only the name. For update 
                                //operation, a match with the service being updated is ignored. 
                                if (serviceForm.getId().equals("") || container.getContainerId() != Long.parseLong(serviceForm.getId())) {
                                    errors.add(field.getKey(), new ActionMessage("Service with the same name already exists.", false));
                                    logger.warn("Service with the same name already exists.");
                                    isValid = false;
                                    // One match is enough; stopping here keeps the error from
                                    // being added more than once.
                                    break;                                
                                }
                            }
                        }
                    }                    
                }
        }

        if (field.getKey().equalsIgnoreCase("description")) { 
            if (serviceForm.getDescription() != null) {
                // The length is taken without trimming, unlike the name.
                if (serviceForm.getDescription().length() > MAX_LENGTH_255) {
                    errors.add(field.getKey(), new ActionMessage("The description field cannot exceed 255 characters.", false));
                    logger.warn("The description field cannot exceed 255 characters.");
                    isValid = false;
                }
            }
        }
        
        if (field.getKey().equalsIgnoreCase("lookupKey")) {
            logger.debug("serviceForm.getId()="+serviceForm.getId()+".");
            logger.debug("serviceForm.getLookupKey()="+serviceForm.getLookupKey()+".");
            //'serviceForm.getId()=="" means its a create operation. So check only the lookup key. For update 
            //operation, a match with the service being updated is ignored. 
            if ( serviceForm.getLookupKey()!=null && !serviceForm.getLookupKey().equals("")) {
                // Only keys within the limit are compared against the cache, so a longer key gets
                // only the length error.
                if (serviceForm.getLookupKey().length() <= MAX_LENGTH_25) {
                    ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
                    // Unlike the name check, containers of every type are compared, and the
                    // message names the type of the clashing container.
                    for (Serializable key: containerCache.getKeys()) {
                        final IContainer container = containerCache.get(key);
                        logger.debug("container.getContainerLookupKey()="+container.getContainerLookupKey()+".");
                        if (container.getContainerLookupKey() != null && container.getContainerLookupKey().trim().equals(serviceForm.getLookupKey().trim())) {
                            if (serviceForm.getId().equals("") || container.getContainerId() != Long.parseLong(serviceForm.getId())) {
                                String errorMessage = container.getContainerType() + " with the same lookup key already exists.";
                                errors.add(field.getKey(), new ActionMessage(errorMessage, false));
                                logger.warn(errorMessage);
                                isValid = false;
                                break;                                
                            }
                        }
                    }                    
                } else {
                    errors.add(field.getKey(), new ActionMessage("The Lookup Key field cannot exceed 25 characters.", false));
                    logger.warn("The Lookup Key field cannot exceed 25 characters.");
                    isValid = false;
                }
            }
        }   

        if (field.getKey().equalsIgnoreCase("properties")) {
            // Any message returned is copied under this field key and fails the field.
            List<ActionMessage> messages = PropertyValidator.validateProperties(serviceForm.getPropertyName(), serviceForm.getValue());
            if (messages != null && messages.size() > 0) {
                for (ActionMessage m: messages) {
                    errors.add(field.getKey(), m);
                }
                isValid = false;
            }
        }

        
        // Runs for every field of a create or update submission, valid or not, so the form's
        // property lists are rebuilt from the submitted names and values before the page is shown
        // again.
        serviceForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());
        serviceForm.setProperties(ContainerPropertyUIHelper.getPropertyForms(serviceForm.getPropertyName(), serviceForm.getValue()));

        return isValid;        
    }
}
