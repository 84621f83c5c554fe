/*
 * After a custom field or field group is deleted, strips its paths from stored content class
 * metadata, then from content class partner metadata. Each pass loads a light list first, then
 * reloads every entry with its metadata. It edits the asset whose path matches the deleted field's
 * group, and saves only the entries that have that asset. Persistence failures are logged and
 * rethrown as CustomFieldDeleteCallbackException, which stops the loop at that entry. The partner
 * pass runs only if every content class was handled without an error.
 */
package com.sysavio.content.contentclass;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
 * Clears a deleted custom field or field group out of the metadata of every content class and every
 * content class partner.
 */
public class ContentClassCustomFieldDeleteCallback implements ICustomFieldDeleteCallback {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentClassCustomFieldDeleteCallback.class));

    /**
     * Left empty: nothing has to be checked or prepared before the deletion, and all cleanup
     * happens in the after hooks.
     */
    @Override
    public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {

    }

    @Override
    public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {

        // The service is looked up on every call rather than kept in a field, so this callback
        // holds no state between deletions.
        IContentClassService service = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
        List<ContentClass> list = null;
        try {
            // This list is only a source of ids; the metadata that gets edited comes from the
            // per-id reload below.
            list = service.getAllContentClassesWithoutMetadata();
        } catch (ContentClassPersistenceException e) {
            logger.error(e);
            throw new CustomFieldDeleteCallbackException("Cannot delete Custom Field '" + customField.getName() + "' for asset '" + customField.getGroup().getAssetPath() + ": " + e.getMessage());
        }

        if (list != null) {
            for (ContentClass tmpCc : list) {
                try {
                    // Reloads the full class, metadata included, because the listed entries were
                    // fetched without it.
                    ContentClass cc = service.getContentClassById(tmpCc.getId());
                    if (cc != null) {
                        ContentClassMetadata meta = cc.getMetadata();
                        if (meta != null) {
                            // Only the asset at the deleted field's group path is touched. A class
                            // without that asset is neither changed nor saved.
                            ContentClassAsset ccAsset = meta.getAsset(customField.getGroup().getAssetPath());
                            if (ccAsset != null) {
                                // Both the field's own path and its parent field path are removed,
                                // and the partner pass below receives the same two paths.
                                ccAsset.removeField(customField.getFieldPath());
                                ccAsset.removeField(customField.getParentFieldPath());
                                // The whole content class is saved again with its reduced
                                // metadata.
                                service.saveContentClass(cc);
                            }
                        }
                    }
                } catch (ContentClassPersistenceException e) {
                    // The try sits inside the loop, but the rethrow still ends the loop. Classes
                    // after the failing one are skipped, and so is the partner pass.
                    logger.error(e);
                    throw new CustomFieldDeleteCallbackException("Cannot delete Custom Field '" + customField.getName() + "' for asset '" + customField.getGroup().getAssetPath() + ": " + e.getMessage());
                }
            }
        }

        // Reached only when every content class was handled, since any earlier failure has already
        // thrown.
        deletePartnerCC(service, customField.getGroup().getAssetPath(), "Custom Field '" + customField.getName() + "'",
                customField.getFieldPath(), customField.getParentFieldPath());
    }

    /**
     * Does the same cleanup for partner-specific metadata, reloading each entry by content class
     * id and partner id: the field paths are removed from the asset at assetPath. The first
     * failure aborts the rest.
     */
    private void deletePartnerCC(IContentClassService service, String assetPath, String deleted, String... fieldPaths) throws CustomFieldDeleteCallbackException {
        List<ContentClassPartner> list = null;
        try {
            list = service.getAllContentClassPartnersWithoutMetadata();
            if (list != null) {
                for (ContentClassPartner tmpCcp : list) {
                    ContentClassPartner ccp = service.getContentClassPartnerMetadata(tmpCcp.getContentClassId(), tmpCcp.getPartnerId());
                    if (ccp != null) {
                        ContentClassMetadata meta = ccp.getMetadata();
                        if (meta != null) {
                            ContentClassAsset ccAsset = meta.getAsset(assetPath);
                            if (ccAsset != null) {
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
            logger.error(e);
            throw new CustomFieldDeleteCallbackException("Cannot delete " + deleted + " for asset '" + assetPath + ": " + e.getMessage());
        }
    }

    /**
     * Works like the single-field case, except that a group is removed by one path, its group
     * xpath.
     */
    @Override
    public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException {

        IContentClassService service = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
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
                    ContentClass cc = service.getContentClassById(tmpCc.getId());
                    if (cc != null) {
                        ContentClassMetadata meta = cc.getMetadata();
                        if (meta != null) {
                            ContentClassAsset ccAsset = meta.getAsset(customFieldGroup.getAssetPath());
                            if (ccAsset != null) {
                                // A single path covers the group, so unlike the field case no
                                // parent path is removed.
                                ccAsset.removeField(customFieldGroup.getGroupXpath());
                                service.saveContentClass(cc);
                            }
                        }
                    }
                } catch (ContentClassPersistenceException e) {
                    logger.error(e);
                    throw new CustomFieldDeleteCallbackException("Cannot delete Custom Field Group '" + customFieldGroup.getName() + "' for asset '" + customFieldGroup.getAssetPath() + ": " + e.getMessage());
                }
            }
        }

        // The partner pass gets the group xpath as its only field path.
        deletePartnerCC(service, customFieldGroup.getAssetPath(), "Custom Field Group '" + customFieldGroup.getName() + "'",
                customFieldGroup.getGroupXpath());
    }
}
