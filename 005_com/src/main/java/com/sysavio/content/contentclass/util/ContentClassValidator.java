/*
 * Checks a content class before it is stored and signals every rule failure with an
 * IllegalStateException. validate looks up and sets the class's type, rejects a reference title on
 * a class that is not a title group, and rejects creating a new class unless its type is Content.
 * For an existing class, it replaces the id of each allowed content class with the id stored under
 * that name. It then compares the incoming allowed list with the stored one, so that added and
 * removed entries can each be checked. Every step reaches the persistence service through
 * getContentClassService.
 */
package com.sysavio.content.contentclass.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * 
 * Validator for adding or removing allowed content classes.
 * 
 */
public class ContentClassValidator{

    private ContentClassValidator() {
    }
    
    /**
     * The log4j logger is wrapped in a TitleWoContextLogger before use.
     */
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ContentClassValidator.class));
    
    /**
     * Stays null until the first call to getContentClassService, and is reused after that.
     */
    private static IContentClassService contentClassService;
    
    /**
     * This method changes its argument: the content class type is set on cc, and the ids of its
     * allowed content classes are overwritten.
     */
    public static void validate(ContentClass cc) throws ContentClassPersistenceException {       
       if (cc == null) {
           throw new IllegalStateException("The input content class xml is not valid.");
       }
       
       // The ordinal of the Type enum is the key used to fetch the stored type.
       ContentClassType contentClassType = getContentClassService().getContentClassType(cc.getType().ordinal());
       cc.setContentClassType(contentClassType);
       
       if (invalidContentClass(cc)) {
           throw new IllegalStateException("Non-title-group type content class should not contain reference title.");
       }
       
       ContentClass existedContentClass = getContentClassService().getContentClassByName(cc.getName());
       // A class counts as new only when its id is 0 and no stored class has its name. An id of 0
       // with a name that is already taken is handled as an update.
       if (cc.getId() == 0 && existedContentClass == null) {
           if (cc.getType() != ContentClass.Type.Content)
           {
               throw new IllegalStateException("Creating a customized non-content type content class is not supported.");
           }
           // Adding new content class, no allowed content classes needs to be validated.
           return;   
       }
       ContentClassMetadata metadata = cc.getMetadata();
       if (metadata == null) {
           return;
       }
       
       ReferenceTitle referenceTitle = metadata.getReferenceTitle();
       if (referenceTitle == null) {
           return;
       }
       
       List<ContentClass> allowedContentClasses = referenceTitle.getAllowedContentClasses();
       // The lambda cannot throw the checked persistence exception, so that exception is wrapped
       // in an IllegalStateException. The first name that fails stops the loop.
       allowedContentClasses.stream().forEach(contentClass -> {
           // Query the id from DB by name and set it on the allowed content class.
           try {
               Long contentClassId = getContentClassService().getContentClassIdByName(contentClass.getName());
               if (contentClassId == null) {
                   throw new IllegalStateException(String.format("The input allowed content class: %s doesn't exist.", contentClass.getName()));
               }
               contentClass.setId(contentClassId);
           }
           catch (ContentClassPersistenceException e) {
               throw new IllegalStateException(String.format("Error occur when getting content class id by name: %s.", contentClass.getName()));
           }
       });
       
       // The existing class is found by name first and otherwise by id. Without metadata or a
       // reference title it has no allowed content classes yet.
       if (cc.getId() != 0 && existedContentClass == null) { // not found by name, look it up by id.
           existedContentClass = getContentClassService().getContentClassById(cc.getId());
       }
       ContentClassMetadata existedMetadata = existedContentClass.getMetadata();
       List<ContentClass> existedAllowedContentClasses = existedMetadata == null || existedMetadata.getReferenceTitle() == null
               ? new ArrayList<>() : existedMetadata.getReferenceTitle().getAllowedContentClasses();
       
       // Both difference lists depend on ContentClass.equals. For example, stored [A, B] and
       // incoming [B, C] give adding [C] and removing [A].
       List<ContentClass> addingContentClassList = allowedContentClasses.stream()
               .filter(contentClass -> !existedAllowedContentClasses.contains(contentClass)).collect(Collectors.toList());
       
       LOGGER.debug(String.format("Get adding content class list: %s", addingContentClassList));
       validateAddingAllowedContentClasses(existedContentClass, addingContentClassList);
       
       List<ContentClass> removingContentClassList = existedAllowedContentClasses.stream()
               .filter(contentClass -> !allowedContentClasses.contains(contentClass)).collect(Collectors.toList());
       LOGGER.debug(String.format("Get removing content class list: %s", removingContentClassList));
       validateRemovingAllowedContentClasses(existedContentClass, removingContentClassList);
    }

    /**
     * Returns true only when the metadata has a reference title and the class is not a title
     * group. Missing metadata always passes.
     */
    private static boolean invalidContentClass(ContentClass cc) {

        ContentClassMetadata metadata = cc.getMetadata();
        if (metadata == null) {
            // Validation passed.
            return false;
        }
        
        // Validation failed if the metadata contains reference title section and the content class is not title group type.
        return !cc.isTitleGroup() && metadata.getReferenceTitle() != null;
    }

    /**
     * Removal is refused for the first entry where the service reports a title association between
     * the existing class id and the removed class id.
     */
    public static void validateRemovingAllowedContentClasses(ContentClass existedContentClass, 
            List<ContentClass> removingContentClassList) throws ContentClassPersistenceException {
        // An empty list returns before any service call.
        if (removingContentClassList.isEmpty()) {
            // Validation passed.
            return;
        }
        
        for (ContentClass removingContentClass : removingContentClassList) {
            if (getContentClassService().isTitleAssociatedBetweenContentClasses(existedContentClass.getId(), removingContentClass.getId())) {
                throw new IllegalStateException(String.format("Can't remove allowed content class: %s from content class: %s due to the title association exists.",
                        removingContentClass.getName(), existedContentClass.getName()));
            }
        }
        
    }

    /**
     * The only rule checked is that a class cannot list itself as allowed, compared with equals.
     */
    public static void validateAddingAllowedContentClasses(ContentClass existedContentClass, List<ContentClass> addingContentClassList) {
        if (addingContentClassList.isEmpty()) {
            // Validation passed.
            return;
        }
            
        for (ContentClass addingContentClass : addingContentClassList) {
            if (existedContentClass.equals(addingContentClass)) {
                throw new IllegalStateException(String.format("Can't add content class: %s to itself as allowed content class.",
                        addingContentClass.getName()));
            }
        }
    }
    
    /**
     * The service is looked up through InjectionUtil under a fixed name on first use, then cached
     * in the static field.
     */
    private static IContentClassService getContentClassService() {
        if (contentClassService == null) {
            contentClassService = (IContentClassService) InjectionUtil.injectInstance("cms/ContentClassService/local",
                    IContentClassService.class);
        }
        return contentClassService;
    }
    
}
