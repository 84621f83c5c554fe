/*
 * Registers a derived media file on one asset of a title and persists the updated title. The
 * handler loads the title for update, finds the asset by id among the title's group asset, and
 * clears any matching lookup key on that asset's direct files. It then builds a DERIVED File from
 * the message values and attaches it either under the original file, matched by URL, or directly
 * under the asset. A failure to read the title or to find the title, group asset, asset or
 * original file is raised as a MessageHandlerException with code "ERR-003". In each of those cases
 * the exception is thrown before update is called.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class RegisterFileMessageHandler implements MessageHandler {

    /**
     * These XPath-style strings serve as Field names for custom fields. LOOKUP_KEY_XPATH is used
     * both to find existing lookup keys and to store the new one.
     */
    private final static String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    private final static String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    private final static String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    private final static String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";

    private final static String HEIGHT = "height";
    private final static String WIDTH = "width";
    private final static String FILE_SIZE = "fileSize";
    private final static String MIME_TYPE = "mimeType";
    private final static String FILE_NAME = "fileName";
    private final static String DURATION = "duration";
    private final static String ASPECTRATIO = "aspectratio";
    private final static String BITRATE = "bitrate";
    private final static String RESOLUTION = "resolution";
    private final static String MATERIAL_ID = "materialId";
    private final static String ENCODE_PROFILE = "encodeProfile";
    private final static String ENCODE_FORMAT = "encodeFormat";
    private final static String ORIGINAL_FILE_PATH = "originalFilePath";
    private final static String TITLE_ID = "titleId";
    private final static String FILE_URI = "fileURI";
    private final static String ASSET_ID = "assetId";
    private final static String RESULT = "result";
    private final static String SUCCESS = "SUCCESS";
    private final static String LOOKUP_KEY = "lookupKey";

    private final static String CHECKSUM = "checksum";

    /**
     * Skips the field when the value is null or the name is null or blank. An empty-string value
     * is still added as a field.
     */
    private void addField(File file, String name, String value) {
        if (value == null || name == null || name.trim().isEmpty()) {
            return;
        }
        file.addField(new Field(name, value));
    }

    /**
     * The whole registration runs in one handleMessage call, and it replies only after update has
     * run without throwing.
     */
    @Transactional
    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
        Util.validateRequired(message, TITLE_ID, FILE_URI, ASSET_ID);

        // Both ids are required above. assetId is unboxed later to compare with each asset's id.
        Long titleId = Util.getLongValue(message, TITLE_ID);
        String fileURI = Util.getStringValueTrimmed(message, FILE_URI);
        Long assetId = Util.getLongValue(message, ASSET_ID);

        String originalFilePath = Util.getStringValueTrimmed(message, ORIGINAL_FILE_PATH);
        String encodeFormat = Util.getStringValueTrimmed(message, ENCODE_FORMAT);
        String encodeProfile = Util.getStringValueTrimmed(message, ENCODE_PROFILE);
        String materialId = Util.getStringValueTrimmed(message, MATERIAL_ID);
        String lookupKey = Util.getStringValueTrimmed(message, LOOKUP_KEY);
        String resolution = Util.getStringValueTrimmed(message, RESOLUTION);
        String bitrate = Util.getStringValueTrimmed(message, BITRATE);
        String aspectratio = Util.getStringValueTrimmed(message, ASPECTRATIO);
        String duration = Util.getStringValueTrimmed(message, DURATION);
        String fileName = Util.getStringValueTrimmed(message, FILE_NAME);
        String mimeType = Util.getStringValueTrimmed(message, MIME_TYPE);
        String fileSize = Util.getStringValueTrimmed(message, FILE_SIZE);
        String width = Util.getStringValueTrimmed(message, WIDTH);
        String height = Util.getStringValueTrimmed(message, HEIGHT);
        // The three source values are optional and only feed the TitleActionSource that is
        // recorded with the update.
        String sourceComponentName = Util.getStringValueTrimmed(message, "sourceComponentName");
        String sourceEntityName = Util.getStringValueTrimmed(message, "sourceEntityName");
        String sourceId = Util.getStringValueTrimmed(message, "sourceId");

        String checksum = Util.getStringValueTrimmed(message, CHECKSUM);

        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleManager service = registry.lookup(ITitleManager.class);

        Title title = null;
        try {
            // read the title from the persistence service.
            title = service.getForUpdate(titleId);
        } catch (Exception e) {
            String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e);
        }
        // A null title without an exception is reported separately, with the same code.
        if (title == null) {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        Asset groupAsset = title.getAsset();
        if (groupAsset == null) {
            String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        Asset targetAsset = null;
        // This is a linear search, and the first asset whose id equals assetId is used.
        for (Asset asset : groupAsset.getAllAssets(false)) {
            if (asset.getId() == assetId.longValue()) {
                targetAsset = asset;
                break;
            }
        }
        if (targetAsset == null) {
            String msg = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        // unset the current value of the Lookup Key field if any
        if (lookupKey != null && !lookupKey.equals("")) {
            for (File file : targetAsset.getDirectDescendantFiles()) {
                Field lookupKeyField = file.getFirstField(LOOKUP_KEY_XPATH);
                if (lookupKeyField != null) {
                    if (lookupKeyField.getTypedValue().equals(lookupKey)) {
                        // The field is kept with an empty value rather than removed from the file.
                        lookupKeyField.setValue("");
                    }
                }
            }
        }

        // Fields are added one by one through addField, so absent optional values produce no field
        // at all.
        File derivedFile = new File();
        derivedFile.setFileType(FileType.DERIVED);

        addField(derivedFile, FieldName.FILE_URL.toString(), fileURI);
        addField(derivedFile, ENCODE_FORMAT_XPATH, encodeFormat);
        addField(derivedFile, ENCODE_PROFILE_XPATH, encodeProfile);
        addField(derivedFile, MATERIAL_ID_XPATH, materialId);
        addField(derivedFile, LOOKUP_KEY_XPATH, lookupKey);
        addField(derivedFile, FieldName.RESOLUTION.toString(), resolution);
        addField(derivedFile, FieldName.BITRATE.toString(), bitrate);
        addField(derivedFile, FieldName.ASPECTRATIO.toString(), aspectratio);
        addField(derivedFile, FieldName.DURATION.toString(), duration);
        addField(derivedFile, FieldName.FILE_NAME.toString(), fileName);
        addField(derivedFile, FieldName.MIME_TYPE.toString(), mimeType);

        // When no size is supplied, fileURI is treated as a local path and its length is used.
        // java.io.File.length() returns 0 for a missing path, so "/missing.mp4" is stored as "0".
        if (fileSize == null || fileSize.equals("")) {
            fileSize = (new java.io.File(fileURI)).length() + "";
        }

        addField(derivedFile, FieldName.FILE_SIZE.toString(), fileSize);
        addField(derivedFile, FieldName.WIDTH.toString(), width);
        addField(derivedFile, FieldName.HEIGHT.toString(), height);
        addField(derivedFile, FieldName.FILE_CHECKSUM.toString(), checksum);

        // add the derived file as a child of the target file
        // or the item as needed
        if (originalFilePath != null) {
            File targetFile = null;

            for (File file : targetAsset.getDirectDescendantFiles()) {
                if (file.getURL().equals(originalFilePath)) {
                    targetFile = file;
                    break;
                }
            }
            if (targetFile != null) {
                targetFile.addChild(derivedFile);
            } else {
                String msg = "Did not find a file object for a given assetId and originalFilePath.";
                throw new MessageHandlerException("ERR-003", msg);
            }

        } else {
            // Without an original path, the derived file becomes a direct child of the asset.
            targetAsset.addChild(derivedFile);
        }

        // The source identifies the component, entity and id behind this change, and the whole
        // title is passed to update.
        ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
        // go persist the title and all of its children.
        service.update(title, false, source);

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack reuses the request's UID and key and reports SUCCESS as its result.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        response.putValue(RESULT, SUCCESS);
        return response;
    }

}
