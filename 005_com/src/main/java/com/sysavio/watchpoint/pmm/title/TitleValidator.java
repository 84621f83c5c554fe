/*
 * Validates a Title's asset tree and reports problems as TitleValidationMessage lists, throwing
 * TitleValidationException whenever a step yields an Error-type message. The three public entry
 * points combine the same checks in different orders. basicValidate runs every
 * ITitleValidationService found through ServiceLoader and then local file checks: required file
 * fields, duplicate original files, permitted lookup keys and unique lookup keys.
 * checkForRequiredFields compares asset fields with the title's content class, and
 * validateWithRules turns rules-engine messages into local ones. The lookup-key manager and
 * content class service are fetched from the ServiceRegistry on first use and cached in fields, so
 * later validations on the same instance reuse them.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.marvin.udt.ValidationMessage;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.ITitleValidationService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage.Type;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.RequiredFileFieldsConfig;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import org.apache.log4j.Logger;

public class TitleValidator {

    private final static Logger logger = Logger.getLogger(TitleValidator.class);

    /**
     * Codes stored as the category of each message created below, so callers can tell the kind of
     * failure apart from its text.
     */
    private final static String MISSING_REQUIRED_FIELDS = "MISSING_REQUIRED_FIELDS";
    private final static String MISSING_REQUIRED_FILE_FIELDS = "MISSING_REQUIRED_FILE_FIELDS";
    private final static String MULTIPLE_ORIGINAL_FILES = "MULTIPLE_ORIGINAL_FILES";
    private final static String RULES_VIOLATION = "RULES_VIOLATION";
    private final static String LOOKUP_KEY_VIOLATION = "LOOKUP_KEY_VIOLATION";
    private final static String LOOKUP_KEY_NOT_FOUND = "LOOKUP_KEY_NOT_FOUND";

    /**
     * Set on first use by getLookupKeyManager and kept for the lifetime of this validator
     * instance.
     */
    private ILookupKeyManager keyManager;
    /**
     * Set on first use by getContentClassService and kept for the lifetime of this validator
     * instance.
     */
    private IContentClassService ccService;

    /**
     * Validates title based on draft input flag. If draft is true no content class and rules validations are performed.
     * Otherwise required content class fields are checked first and rules are applied last.
     *
     * @throws TitleValidationException
     */
    public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
        // Non-draft titles are checked against the content class before anything else, so a
        // missing required field throws before any service, file or rule check runs.
        if (!draft) {
            List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();
            messages.addAll(checkForRequiredFields(title));
            if (hasErrors(messages)) {
                throw new TitleValidationException(messages);
            }
        }
        // This list is built fresh, discarding the one above. checkForRequiredFields creates only
        // error messages, so reaching this line means that list was empty and nothing is lost.
        // basicValidate passes isDraft=false to the services even when draft is true.
        List<TitleValidationMessage> messages = basicValidate(title);
        // Draft titles stop after the basic checks, so rules never run for them and warnings from
        // basicValidate are returned as they are.
        if (draft) {
            if (hasErrors(messages)) {
                throw new TitleValidationException(messages);
            } else {
                return messages;
            }
        }
        // Rule messages are appended after the basic ones, so warnings from both reach the caller
        // when no error is found.
        messages.addAll(validateWithRules(title));

        // check again for any errors produced by the rules
        if (hasErrors(messages)) {
            throw new TitleValidationException(messages);
        }

        return messages;
    }

    /**
     * Only errors from basicValidate throw here. Errors from the rules and the required content
     * class fields are appended and returned, so a caller of this overload must run hasErrors on
     * the result itself.
     */
    public List<TitleValidationMessage> validate(Title title) throws TitleValidationException {
        List<TitleValidationMessage> msgs = basicValidate(title);
        if (hasErrors(msgs)) {
            throw new TitleValidationException(msgs);
        }
        List<TitleValidationMessage> titleValidationMessages = validateWithRules(title);
        msgs.addAll(titleValidationMessages);
        msgs.addAll(checkForRequiredFields(title));
        return msgs;
    }

    /**
     * Validate Title with basicValidate and the required content class fields, without applying rules.
     * @throws TitleValidationException
     */
    public List<TitleValidationMessage> validateWithoutRules(Title title) throws TitleValidationException {
        // Two-stage check with no rules. Basic errors throw before the content class is loaded,
        // and content class errors throw with the basic warnings included in the same list.
        List<TitleValidationMessage> msgs = basicValidate(title);
        if (hasErrors(msgs)) {
            throw new TitleValidationException(msgs);
        }
        msgs.addAll(checkForRequiredFields(title));
        if(hasErrors(msgs)){
        	throw new TitleValidationException(msgs);
        }
        return msgs;
    }

    /**
     * Basic validate do not bring in rules and/or content class validations. Services that implement validation services
     * are called with parm isDraft=false, and local validate methods after that.
     */
    private List<TitleValidationMessage> basicValidate(Title title) {
        // Messages come out in a fixed order: service messages, missing file fields, duplicate
        // originals, unpermitted lookup keys, then repeated lookup keys.
        List<TitleValidationMessage> messages = validateWithServices(title, false);
        messages.addAll(checkForRequiredFileFields(title));
        messages.addAll(checkForDuplicateOriginalFiles(title));
        //a lookup key used by a file must be configured for the asset type of that file.
        messages.addAll(checkForValidLookupKeys(title));
        //lookup keys in an asset must be unique.
        messages.addAll(checkForUniqueLookupKeys(title));
        return messages;
    }

    private List<TitleValidationMessage> validateWithRules(Title title) {
        // A null result from the rules engine becomes an empty list in convertToLocalMessages.
        List<ValidationMessage> validationMessages = RulesEngineFacade.validate(title);
        return convertToLocalMessages(validationMessages);
    }

    private List<TitleValidationMessage> validateWithServices(Title title, boolean isDraft) {
        // The providers are located again on every call, and each provider's messages are appended
        // in the order the loader yields them.
        ServiceLoader<ITitleValidationService> services = ServiceLoader.load(ITitleValidationService.class);
        List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();
        for (ITitleValidationService s : services) {
            messages.addAll(s.validate(title, isDraft));
        }
        return messages;
    }

    /**
     * Requires lookup keys in an asset to be unique.
     */
    private List<TitleValidationMessage> checkForUniqueLookupKeys(Title title) {
        // Uniqueness is checked per asset; both sets are recreated for each asset, so the same key
        // on files of different assets is allowed. Example: keys A, B, A, A give lookupKeySet {A,
        // B} and duplicate set {A}, so one message for A.
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        /* get all assets */
        List<Asset> assets = title.getAsset().getAllAssets(false);
        for (Asset asset : assets) {
            List<File> descendantFiles = asset.getDirectDescendantFiles();
            Set<String> lookupKeySet = new HashSet<String>();
            Set<String> duplicateLookupKeySet = new HashSet<String>();

            for (File descendantFile : descendantFiles) {
                String lookupKey = getLookupKey(descendantFile);
                // Files without a lookup key, or with one that is only whitespace, take no part in
                // the uniqueness check.
                if (isBlank(lookupKey)) {
                    continue;
                }

                if (lookupKeySet.contains(lookupKey)) {
                    duplicateLookupKeySet.add(lookupKey);
                } else {
                    lookupKeySet.add(lookupKey);
                }
            }

            String assetType = asset.getAssetType();
            for (String duplicate : duplicateLookupKeySet) {
                String message = assetType + " asset in title has lookup key["
                        + duplicate + "] which is not unique.";
                TitleValidationMessage validationMessage = TitleValidationMessage
                        .createErrorAssetMessage(assetType, LOOKUP_KEY_VIOLATION, message);
                validationMessages.add(validationMessage);
            }
        }

        return validationMessages;
    }

    private List<TitleValidationMessage> checkForValidLookupKeys(Title title) {
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        /* get all assets */
        List<Asset> assets = title.getAsset().getAllAssets(false);
        for (Asset asset : assets) {
            List<File> descendantFiles = asset.getDirectDescendantFiles();
            // Assets with no direct files are skipped before the lookup-key manager is queried for
            // their type.
            if (descendantFiles.isEmpty()) {
                continue;
            }
            String assetType = asset.getAssetType();
            // Permitted keys are fetched once per asset type occurrence. Each file's key is then
            // matched against them by exact name.
            List<LookupKey> lookupKeysByType = getLookupKeyManager().getLookupKeysByAssetType(assetType);
            // A set, so several files using the same unknown key produce a single message for that
            // key.
            Set<String> invalidLookupKeys = new HashSet<String>();

            for (File descendantFile : descendantFiles) {
                String lookupKey = getLookupKey(descendantFile);
                if (isBlank(lookupKey)) {
                    continue;
                }

                if (!isPermittedLookupKey(lookupKeysByType, lookupKey)) {
                    invalidLookupKeys.add(lookupKey);
                }
            }

            for (String invalidLookupKey : invalidLookupKeys) {
                String message = assetType + " asset in title contains file that use lookup key["
                        + invalidLookupKey + "] which is not associated with the asset type.";
                TitleValidationMessage validationMessage = TitleValidationMessage
                        .createErrorAssetMessage(asset.getAssetType(), LOOKUP_KEY_NOT_FOUND, message);
                validationMessages.add(validationMessage);
            }
        }

        return validationMessages;
    }

    /**
     * Linear scan with exact, case-sensitive String.equals. An empty permitted list makes every
     * non-blank key invalid.
     */
    private boolean isPermittedLookupKey(List<LookupKey> lookupKeysList, String lookupKeyName) {
        boolean contains = false;
        for (LookupKey lookupKey : lookupKeysList) {
            if (lookupKey.getName().equals(lookupKeyName)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Check for missing required fields defined by the content class
     */
    private Collection<? extends TitleValidationMessage> checkForRequiredFields(Title title) {
        // getContentClass throws a RuntimeException for a null title, a null content class id, or
        // a class that cannot be loaded, so this check never passes silently in those cases. Null
        // metadata yields no messages.
        ContentClass cc = getContentClass(title);
        ContentClassMetadata ccMetadata = cc.getMetadata();
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        if (ccMetadata == null) {
            return validationMessages;
        }
        /* Refresh asset paths before matching them against the content class */
        Asset.setPaths(title.getAsset(), null);
        /* get all assets */
        List<Asset> assets = title.getAsset().getAllAssets(false);
        for (Asset asset : assets) {
            ContentClassAsset ccAsset = ccMetadata.getAsset(asset.getPath());
            // Assets that have no matching entry in the content class, or whose entry is disabled,
            // are not checked for required fields.
            if (ccAsset == null || ccAsset.isDisabled()) {
                continue;
            }
            Collection<ContentClassField> ccFields = ccAsset.getFieldList();
            // An asset with a null field list is skipped; assets after it are still checked.
            if (ccFields == null) {
                continue;
            }
            addMissingRequiredFieldsMessage(validationMessages, asset, ccFields);
        }
        return validationMessages;
    }

    /**
     * Resolves the title's content class and turns every failure into an unchecked
     * RuntimeException. A service exception is logged only at debug level before the generic
     * message is thrown.
     */
    private ContentClass getContentClass(Title title) {
        if (title == null) {
            throw new RuntimeException("Title is null");
        }

        Long ccId = title.getContentClassId();
        if (ccId == null) {
            throw new RuntimeException("Content class ID is null");
        }

        ContentClass cc = null;
        try {
            cc = getContentClassService().getContentClassById(ccId);
        } catch (Exception ex) {
            logger.debug("Exception", ex);
            throw new RuntimeException("Could not load content class with id = " + ccId);
        }

        if (cc == null) {
            throw new RuntimeException("Could not load content class with id = " + ccId);
        }

        return cc;
    }

    private void addMissingRequiredFieldsMessage(List<TitleValidationMessage> validationMessages, Asset asset,
                                                 Collection<ContentClassField> ccFields) {

        // Only enabled, required content class fields are checked. One message is created for each
        // such field that lacks a value on this asset.
        for (ContentClassField ccField : ccFields) {
            if (ccField.isDisabled() || !ccField.isRequired()) {
                continue;
            }

            Field field = asset.getField(ccField.getPath());
            // A value counts only if it still has a character after trim. For example, a value of
            // three spaces trims to length 0 and is reported as missing, the same test that
            // hasValue applies.
            if (field != null && field.getValue() != null && field.getValue().trim().length() >= 1) {
                continue;
            }
            String msg = "Field " + ccField.getPath() + " in asset " + asset.getPath() + " is required. ";
            TitleValidationMessage message = TitleValidationMessage
                    .createErrorAssetMessage(asset.getAssetType(), MISSING_REQUIRED_FIELDS, msg);
            // The message carries the content class field path so the caller can point at the
            // missing field.
            message.setFieldXPath(ccField.getPath());
            validationMessages.add(message);
        }
    }

    private Collection<? extends TitleValidationMessage> checkForRequiredFileFields(Title title) {
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();

        /* get always required field x paths */
        List<String> requiredFieldXPaths = null;

        try {
            // The list of always-required file field xpaths comes from a shared configuration
            // instance. A read failure is wrapped in a RuntimeException and aborts validation
            // rather than producing a message.
            requiredFieldXPaths = RequiredFileFieldsConfig.getInstance().getRequiredFields();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        /* get all assets */
        List<Asset> assets = title.getAsset().getAllAssets(false);
        for (Asset asset : assets) {
            logger.debug("Asset: " + asset);
            /* For each asset get all File descendants */
            List<File> descendantFiles = asset.getDirectDescendantFiles();
            // Every direct file of every asset is checked against every configured path. Example:
            // two files, three paths, each file missing one path gives two messages.
            for (File descendantFile : descendantFiles) {
                logger.debug("File: " + descendantFile);
                /* check required fields for each file */
                addMissingRequiredFileFieldsMessage(validationMessages, requiredFieldXPaths, asset, descendantFile);
            }
        }
        return validationMessages;
    }

    private void addMissingRequiredFileFieldsMessage(List<TitleValidationMessage> validationMessages,
                                                     List<String> requiredFieldXPaths, Asset asset, File descendantFile) {
        for (String requiredFieldXPath : requiredFieldXPaths) {
            // Only the first field matching the xpath is tested, so later matches with values do
            // not count.
            Field requiredField = descendantFile.getFirstField(requiredFieldXPath);
            if (hasValue(requiredField)) {
                continue;
            }
            /* build message and add to list */
            String assetType = asset.getAssetType();
            String msg = "Asset file[" + descendantFile.getId() + "] in " + assetType + " asset[" + asset.getId()
                    + "] in missing value for required field: " + requiredFieldXPath + ".";

            TitleValidationMessage message = TitleValidationMessage
                    .createErrorAssetMessage(asset.getAssetType(), MISSING_REQUIRED_FILE_FIELDS, msg);
            message.setFieldXPath(requiredFieldXPath);
            // Each message carries both the missing xpath and the file's display id, alongside the
            // file and asset ids in its text.
            message.setDisplayId(descendantFile.getDisplayId());
            validationMessages.add(message);
        }
    }

    /**
     * False for a null field, a null value, or a value that is empty or whitespace only.
     */
    private boolean hasValue(Field field) {
        if (field == null) {
            return false;
        } else if (field.getValue() == null) {
            return false;
        } else if (field.getValue().trim().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    private Collection<TitleValidationMessage> checkForDuplicateOriginalFiles(Title title) {
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        /* get all assets */
        List<Asset> assets = title.getAsset().getAllAssets(false);
        // Each asset adds at most one message about multiple original files.
        for (Asset asset : assets) {
            logger.debug("Asset: " + asset);

            addMultipleOriginalFilesMessage(validationMessages, asset);
        }
        return validationMessages;
    }

    private void addMultipleOriginalFilesMessage(List<TitleValidationMessage> validationMessages, Asset asset) {
        // Example: original flags true, false, true, true. The first true sets the flag, the
        // second adds the message and breaks, so the fourth file is never examined.
        boolean originalFileAlreadyExist = false;

        List<File> descendantFiles = asset.getDirectDescendantFiles();
        for (File descendantFile : descendantFiles) {
            if (descendantFile.isOriginal()) {
                if (!originalFileAlreadyExist) {
                    originalFileAlreadyExist = true;
                    continue;
                }
                /* more than one original file found - build message, add message, exit */
                String assetType = asset.getAssetType();
                String message = assetType + " asset in title has more than 1 original file.";

                TitleValidationMessage validationMessage = TitleValidationMessage
                        .createErrorAssetMessage(asset.getAssetType(), MULTIPLE_ORIGINAL_FILES, message);
                validationMessages.add(validationMessage);
                /* we already have an error message - don't need to check other files */
                break;
            }
        }
    }

    private List<TitleValidationMessage> convertToLocalMessages(Collection<ValidationMessage> messages) {
        List<TitleValidationMessage> localValidationMessages = new ArrayList<TitleValidationMessage>();
        if (messages != null) {
            for (ValidationMessage message : messages) {
                // Maps the rules-engine type to the local Type by constant name, so both enums
                // need matching names or valueOf throws IllegalArgumentException.
                Type msgType = Type.valueOf(message.getMessageType().name());
                int validationRuleSetId = message.getRuleSetId();

                // Messages with a negative rule set id are dropped entirely, whatever their type.
                if (validationRuleSetId < 0) {
                    /* must be a bad rule id - just do not add the rule */
                    continue;
                } else {
                    // The id is appended to the text. For example, message "X" with id 7 becomes
                    // "X(RuleSet: 7)". The email-notify flag is copied across.
                    String ruleSetIdString = String.format("(RuleSet: %d)", validationRuleSetId);
                    TitleValidationMessage tvm = TitleValidationMessage.createMessage(msgType, RULES_VIOLATION, message
                            .getMessage() + ruleSetIdString);
                    tvm.setIsEmailNotify(message.getIsEmailNotify());
                    localValidationMessages.add(tvm);
                }
            }
        }
        return localValidationMessages;
    }

    /**
     * Returns at the first Error-type message. An empty list, or one holding only non-Error types,
     * gives false.
     */
    public static boolean hasErrors(List<TitleValidationMessage> messages) {
        for (TitleValidationMessage message : messages) {
            if (message.getType() == Type.Error) {
                return true;
            }
        }
        return false;
    }

    private String getLookupKey(File file) {
        // A file's lookup key is the value of the first field matching this custom-field xpath.
        // The result is null when no such field exists, and may also be null when the field has no
        // value.
        Field lookupKeyField = file.getFirstField("/Fields/CustomFields/CustomField[@name=LookupKey]/@value");
        return lookupKeyField != null ? lookupKeyField.getValue() : null;
    }

    private boolean isBlank(String value) {
        return (value == null || value.trim().isEmpty());
    }

    /**
     * Looked up from the default registry only while the field is still null, then reused.
     */
    private ILookupKeyManager getLookupKeyManager() {
        if (keyManager == null) {
            keyManager = ServiceRegistry.getDefault().lookup(ILookupKeyManager.class);
        }

        return keyManager;
    }

    /**
     * Same lazy lookup as getLookupKeyManager, for the content class service used by
     * getContentClass.
     */
    private IContentClassService getContentClassService() {
        if (ccService == null) {
            ccService = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        }

        return ccService;
    }

}
