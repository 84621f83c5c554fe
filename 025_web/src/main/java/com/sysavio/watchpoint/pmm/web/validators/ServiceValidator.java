/*
 * Validates one field of a service form, and only on create or update requests. Each failed rule
 * adds an error to msgs and makes the method return false. The field key chooses the checks. The
 * name must be present, at most 50 characters after trimming, free of the configured forbidden
 * characters, and unique among cached service containers. The description may be at most 255
 * characters. The lookup key may be at most 25 characters and must be unique among all cached
 * containers. For both uniqueness checks, a match that has the form's own id is allowed.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.Set;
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
	
	private static final int MAX_LENGTH_50 = 50;
	private static final int MAX_LENGTH_255 = 255;
	private static final int MAX_LENGTH_25 = 25;
	
    /**
     * Registry name used by both uniqueness checks to find the container cache.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	
	 /**
	  * The action and validator arguments are unused. Callers must pass a ServiceForm as obj,
	  * since the cast below fails on any other type.
	  */
	 public static boolean validateServiceField(Object obj, ValidatorAction action, Field field, ActionMessages msgs,Validator validator, HttpServletRequest request) {
		 
		// Only validate when creating or updating a service
		if (!("createService".equals(request.getParameter("method")) ||
			  "updateService".equals(request.getParameter("method")))) {
			// Requests whose method parameter is anything other than one of these two methods
			// pass unchecked.
			return true;
		}
				
		boolean valid = true;
		        
		    ServiceForm serviceForm = (ServiceForm)obj;
 			// Read on every call, even for keys that never use it. ResourceBundle.getString throws
 			// MissingResourceException if the property is absent.
 			String specialCharacterList = ValidatorProperties.getProperty(
 							ValidatorProperties.SPECIAL_CHARACTERS_LIST);
 			
	        
	        // Validate the required entities
	        if (field.getKey().equalsIgnoreCase("serviceName")) {
	        	if (serviceForm.getName() == null ||
	        		serviceForm.getName().trim().length() == 0) {
	        		   msgs.add(field.getKey(),new ActionMessage("Service name is required.", false));
	        		   logger.warn("Service name is required.");
	        		   valid = false;
	        	} else {
	        		// Length is counted after trimming, so "  abc  " counts as 3.
	        		if (serviceForm.getName().trim().length() > MAX_LENGTH_50) {
	        		   msgs.add(field.getKey(),new ActionMessage("Service name cannot exceed " + MAX_LENGTH_50 + " characters.", false));
	        		   logger.warn("Service name cannot exceed " + MAX_LENGTH_50 + " characters.");
	        		   valid = false;
	        		}
		 			if (serviceForm.getName().trim().length() > 0 && specialCharacterList != null && !specialCharacterList.equals("")) {
		 				// The configured characters become a regex character class, so a name
		 				// containing any one of them matches. For example, the list "#%" gives
		 				// .*[#%].*, which matches "a#b".
		 				String specialCharacterPattern = ".*[" + specialCharacterList +  "].*";
		 				logger.debug("specialCharacterPattern=" + specialCharacterPattern );
		 				if (Pattern.matches(specialCharacterPattern, serviceForm.getName().trim())) {
		 				    String message="Service name cannot contain any of the following characters:"+specialCharacterList;
      		    		    msgs.add(field.getKey(),new ActionMessage(message, false));
	        		        logger.warn(message);
	        		        valid = false;
		 				}
		 			}
		 			
		 			// Runs only when every earlier name check passed. This skips the cache scan
		 			// and keeps the output to a single message for a name that is already invalid.
		 			if (valid) {
		 				//check if container with the same name exists.
		         	    ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		                Set<Serializable> containerKeys = containerCache.getKeys();
		                IContainer tmpContainer;
		                for (Serializable containerKey :  containerKeys) {
		                	tmpContainer = containerCache.get(containerKey);
		                	logger.debug("container.getContainerName()=" + tmpContainer.getContainerName());
		                	// Only SERVICE containers are compared, on trimmed names and
		                	// case-sensitively. An empty form id means a new service, so any match
		                	// is a conflict. Otherwise the id is parsed as a long, and a
		                	// non-numeric id throws NumberFormatException. For example, form id
		                	// "42" matching container 42 is itself; matching container 7 is a
		                	// conflict.
		                	if (tmpContainer.getContainerType() == ContainerType.SERVICE && tmpContainer.getContainerName().trim().equals(serviceForm.getName().trim())) {
		                		//we have matching service name.  Check if it's the same name as ourself.  if yes then it's OK.
         					    if (serviceForm.getId().equals("") || (tmpContainer.getContainerId()!=Long.parseLong(serviceForm.getId()))) {
	        		 				msgs.add(field.getKey(),new ActionMessage("Service with the same name already exists.", false));
	        		 				logger.warn("Service with the same name already exists.");
		 			 			   valid = false;
		 			 			   // Stops at the first conflict so only one duplicate message is
		 			 			   // added.
		 			 			   break;
         					    } 
		                	}
		                }
	        		}
	        	}
	        }
	        
	         //Validate the optional entities
	        if (field.getKey().equalsIgnoreCase("description")) {
	        	// Not trimmed, and a null description passes.
	        	if (serviceForm.getDescription() != null &&
	        		serviceForm.getDescription().length() > MAX_LENGTH_255) {
	        		   
	        		   msgs.add(field.getKey(),new ActionMessage("The description field cannot exceed " + MAX_LENGTH_255 + " characters.", false));
	        		   logger.warn("The description field cannot exceed " + MAX_LENGTH_255 + " characters.");
	        		   valid = false;
	        	}
	        }
	        
	        if (field.getKey().equalsIgnoreCase("lookupKey")) {
	        	logger.debug("serviceForm.getId()=" + serviceForm.getId() + ".");
	        	logger.debug("serviceForm.getLookupKey()=" + serviceForm.getLookupKey() + "."); 
	        	// The lookup key is optional: null or empty skips every check.
	        	if  (serviceForm.getLookupKey() != null && 	!serviceForm.getLookupKey().equals("")) {
		        	// The length limit applies to the untrimmed key, while matching below uses
		        	// trimmed values.
		        	if (serviceForm.getLookupKey().length() <= MAX_LENGTH_25) {
	           		   //check if container with the same lookup key exists.
		         	   ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		                Set<Serializable> containerKeys = containerCache.getKeys();
		                IContainer tmpContainer;
		                for (Serializable containerKey :  containerKeys) {
		                	tmpContainer = containerCache.get(containerKey);
		                	logger.debug("container.getContainerLookupKey()=" + tmpContainer.getContainerLookupKey() + "."); 
		                	// Unlike the name check, containers of every type are compared. The
		                	// message names the type of the container that already holds the key.
		                	if (tmpContainer.getContainerLookupKey() != null &&
		                		tmpContainer.getContainerLookupKey().trim().equals(serviceForm.getLookupKey().trim())) {
		                		//we have matching lookup key.  Check if it's the same container as ourself.  if yes then it's OK.
         					    if (serviceForm.getId().equals("") || (tmpContainer.getContainerId()!=Long.parseLong(serviceForm.getId()))) {
         					    	//the lookup key service is not us.
		        		 			String message= tmpContainer.getContainerType() + " with the same lookup key already exists.";
	        		 				msgs.add(field.getKey(),new ActionMessage(message, false));
	        		 				logger.warn(message);
		 			 				valid = false;
		 			 			    break;
         					    }
		                	}
		                }
		        	} else {
		        		   //The lookup key we are saving on the service is too long.
	        		   msgs.add(field.getKey(),new ActionMessage("The Lookup Key field cannot exceed " + MAX_LENGTH_25 + " characters.", false));
	        		   logger.warn("The Lookup Key field cannot exceed " + MAX_LENGTH_25 + " characters.");
	        		   valid = false;
		        	}
	        	}
	        }
	        
	        // Only the branch chosen by the field key can clear this flag, so any other key
	        // returns true.
	        return valid;
	}
}
