/*
 * Removes a deleted custom field, or a deleted custom field group, from the stored content class
 * configuration. Each after-delete hook first walks every content class, then hands the same asset
 * path and field paths to deletePartnerCC for the per-partner records. Each record is changed only
 * where its metadata has an asset matching the field's asset path, and is then saved. A
 * persistence failure is logged and rethrown as CustomFieldDeleteCallbackException, which ends the
 * walk; records already saved stay saved.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Callback class for handling the Content Class when a Custom Field is deleted.
 *
 */
public class ContentClassCustomFieldDeleteCallback implements ICustomFieldDeleteCallback {

    /**
     * Logger to handle all log messages.
     */
    private static Logger logger = Logger.getLogger(ContentClassCustomFieldDeleteCallback.class);

    /**
     * Nothing is checked or cleaned before the delete, so this hook never blocks it.
     */
    @Override
    public void beforeCustomFieldDelete(final CustomField customField) throws CustomFieldDeleteCallbackException {
        // Nothing to do...
    }

    @Override
    public void afterCustomFieldDelete(final CustomField customField) throws CustomFieldDeleteCallbackException {
        // The service is looked up by name on each call rather than held in a field.
        IContentClassService service = (IContentClassService) InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
        List<ContentClass> list = null;
        // The list entries carry no metadata, so each class is reloaded by id below before its
        // fields can be edited.
        try {
            // First handle Content Classes
            list = service.getAllContentClassesWithoutMetadata();
        } catch (ContentClassPersistenceException e) {
            logger.error(e);
            throw new CustomFieldDeleteCallbackException("Cannot delete Custom Field '" + customField.getName() + "' for asset '" + customField.getGroup().getAssetPath() + ": " + e.getMessage());
        }

        if (list != null) {
            for (ContentClass tmpCc : list) {
                try {
                    // A null from the reload skips that class instead of failing.
                    ContentClass cc = service.getContentClassById(tmpCc.getId());
                    if (cc != null) {
                        ContentClassMetadata meta = cc.getMetadata();
                        if (meta != null) {
                            ContentClassAsset ccAsset = meta.getAsset(customField.getGroup().getAssetPath());
                            if (ccAsset != null) {
                                // The field's own path and its parent path are both removed, and
                                // then the class is saved once.
                                ccAsset.removeField(customField.getFieldPath());
                                ccAsset.removeField(customField.getParentFieldPath());
                                // Only classes whose metadata has this asset are saved, so classes
                                // without it are not rewritten.
                                service.saveContentClass(cc);
                            }
                        }
                    }
                } catch (ContentClassPersistenceException e) {
                    logger.error(e);
                    // Throwing here ends the loop, so later content classes are left unchanged and
                    // the partner step at the end never runs.
                    throw new CustomFieldDeleteCallbackException("Cannot delete Custom Field '" + customField.getName() + "' for asset '"
                            + customField.getGroup().getAssetPath() + ": " + e.getMessage());
                }
            }
        }

        // This is reached only when every content class was handled without a persistence error;
        // the same two paths go to the partner records.
        deletePartnerCC(service, customField.getGroup().getAssetPath(), "Custom Field '" + customField.getName() + "'",
                customField.getFieldPath(), customField.getParentFieldPath());
    }

    /*
     * Delete the Content Class per Partner's metadata for a Custom Field or Custom Field Group.
     *
     * @param service The Content Class service.
     * @param assetPath The asset whose fields are removed.
     * @param deleted What is deleted, for the error message.
     * @param fieldPaths The field paths to remove.
     * @throws CustomFieldDeleteCallbackException if persistence error occurs.
     */
    private void deletePartnerCC(IContentClassService service, String assetPath, String deleted, String... fieldPaths) throws CustomFieldDeleteCallbackException {
        // Stays unassigned if the fetch throws, but the catch always rethrows, so it is never read
        // in that case.
        List<ContentClassPartner> list;

        try {
            list = service.getAllContentClassPartnersWithoutMetadata();
            if (list != null) {
                for (ContentClassPartner tmpCcp : list) {
                    // Partner entries are also listed without metadata and are reloaded by content
                    // class id and partner id together.
                    ContentClassPartner ccp = service.getContentClassPartnerMetadata(tmpCcp.getContentClassId(), tmpCcp.getPartnerId());
                    if (ccp != null) {
                        ContentClassMetadata meta = ccp.getMetadata();
                        if (meta != null) {
                            ContentClassAsset ccAsset = meta.getAsset(assetPath);
                            if (ccAsset != null) {
                                // Every given path is removed before a single save per partner:
                                // two paths for a field, one for a group.
                                for (String fieldPath : fieldPaths) {
                                    ccAsset.removeField(fieldPath);
                                }
                                service.saveContentClassPartner(ccp);
                            }
                        }
                    }
                }
            }
        } catch (ContentClassPersistenceException e) {
            // One catch covers the fetch and the whole loop, so the first failure stops all
            // remaining partners.
            logger.error(e);
            throw new CustomFieldDeleteCallbackException("Cannot delete " + deleted + " for asset '" + assetPath + ": " + e.getMessage());
        }
    }

    /**
     * Does the same two-step cleanup as the field hook, but removes only the group's XPath.
     */
    @Override
    public void afterCustomFieldGroupDelete(final CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException {
        IContentClassService service = (IContentClassService) InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
        List<ContentClass> list = null;
        try {
            list = service.getAllContentClassesWithoutMetadata();
        } catch (ContentClassPersistenceException e) {
            logger.error(e);
            throw new CustomFieldDeleteCallbackException("Cannot delete Custom Field '" + customFieldGroup.getName() + "' for asset '" + customFieldGroup.getAssetPath() + ": " + e.getMessage());
        }

        if (list != null) {
            for (ContentClass tmpCc : list) {
                try {
                    // As with fields, the list entries lack metadata, so each class is reloaded;
                    // null results are skipped.
                    ContentClass cc = service.getContentClassById(tmpCc.getId());
                    if (cc != null) {
                        ContentClassMetadata meta = cc.getMetadata();
                        if (meta != null) {
                            ContentClassAsset ccAsset = meta.getAsset(customFieldGroup.getAssetPath());
                            if (ccAsset != null) {
                                // Only the group XPath is removed; the paths of fields inside the
                                // group are not removed one by one here.
                                ccAsset.removeField(customFieldGroup.getGroupXpath());
                                service.saveContentClass(cc);
                            }
                        }
                    }
                } catch (ContentClassPersistenceException e) {
                    logger.error(e);
                    // Thrown from inside the loop, so classes after the failing one and all
                    // partner records keep the group.
                    throw new CustomFieldDeleteCallbackException("Cannot delete Custom Field Group '" + customFieldGroup.getName() + "' for asset '" + customFieldGroup.getAssetPath() + ": "
                            + e.getMessage());
                }
            }
        }

        // Partner cleanup runs last, with the group XPath as its single path.
        deletePartnerCC(service, customFieldGroup.getAssetPath(), "Custom Field Group '" + customFieldGroup.getName() + "'",
                customFieldGroup.getGroupXpath());
    }
}
