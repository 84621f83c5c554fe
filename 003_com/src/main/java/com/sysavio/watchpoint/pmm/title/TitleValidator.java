/*
 * Validates a Title by collecting TitleValidationMessage objects from several independent checks.
 * These are pluggable ITitleValidationService implementations, required file fields from
 * RequiredFileFieldsConfig, at most one original file per asset, lookup keys that must be
 * permitted for the asset type and unique within an asset, required fields from the title's
 * content class, and the rules engine. The three public entry points run these checks in different
 * combinations and orders. At set points they throw TitleValidationException if any collected
 * message is an Error, and otherwise return the collected messages. The lookup-key manager and
 * content-class service are fetched from ServiceRegistry on first use and kept in fields.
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
	private static final Logger logger = Logger.getLogger(TitleValidator.class);

	/**
	 * Message codes attached to each error so callers can tell which check produced it.
	 */
	private static final String MISSING_REQUIRED_FIELDS = "MISSING_REQUIRED_FIELDS";
    private static final String MISSING_REQUIRED_FILE_FIELDS = "MISSING_REQUIRED_FILE_FIELDS";
	private static final String MULTIPLE_ORIGINAL_FILES = "MULTIPLE_ORIGINAL_FILES";
	private static final String RULES_VIOLATION = "RULES_VIOLATION";
    private static final String LOOKUP_KEY_VIOLATION = "LOOKUP_KEY_VIOLATION";
    private static final String LOOKUP_KEY_NOT_FOUND = "LOOKUP_KEY_NOT_FOUND";

    /**
     * Both fields start null and are filled lazily by their getters; code should read them through
     * those getters, not directly.
     */
    private ILookupKeyManager keyManager;
    private IContentClassService ccService;

	
	/**
	 * When draft is false, content-class required fields are checked first and the call stops on
	 * any error there; basic checks and then the rules engine follow. When draft is true, only the
	 * basic checks run. Each path throws on the first batch that contains an Error, so the
	 * returned list never contains an Error message.
	 */
	public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
		if (!draft) {
			List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();
			messages.addAll(checkForRequiredFields(title));
			if (hasErrors(messages))
				throw new TitleValidationException(messages);
		}
		
		// The basic checks run in both modes; drafts skip only the content-class and rules-engine
		// stages.
		List<TitleValidationMessage> messages = basicValidate(title);
		
		if (draft) {
			if (hasErrors(messages))
				throw new TitleValidationException(messages);
		} else {
			messages.addAll(validateWithRules(title));
			if (hasErrors(messages))
				throw new TitleValidationException(messages);
		}
		
		return messages;
	}
	
	/**
	 * Only basic-check errors are thrown here; rules-engine and required-field results, including
	 * errors, are appended and returned. Callers must therefore run hasErrors on the result
	 * themselves.
	 */
	public List<TitleValidationMessage> validate(Title title) throws TitleValidationException {
                
        List<TitleValidationMessage> msgs = basicValidate(title);
                
        //If any error at this stage, stop
        if (hasErrors(msgs)) {
            throw new TitleValidationException(msgs);
        }

        List<TitleValidationMessage> titleValidationMessages = validateWithRules(title);
        msgs.addAll(titleValidationMessages);
		msgs.addAll(checkForRequiredFields(title));
                
        return msgs;
	}

	
	/**
	 * Same as the non-draft path of validate(title, draft) but without the rules engine, and basic
	 * checks run before required fields. Anything returned has passed both hasErrors checks.
	 */
	public List<TitleValidationMessage> validateWithoutRules(Title title) throws TitleValidationException {
		List<TitleValidationMessage> msgs = basicValidate(title);
		
		//If any error at this stage, stop
		if (hasErrors(msgs)) {
			throw new TitleValidationException(msgs);
		}

		msgs.addAll(checkForRequiredFields(title));
		if (hasErrors(msgs)) {
			throw new TitleValidationException(msgs);
		}
                
		return msgs;
	}

	
	/**
	 * Order of the checks here only affects message order; every check always runs, even if an
	 * earlier one has already found errors.
	 */
	private List<TitleValidationMessage> basicValidate(Title title) {
		
        List<TitleValidationMessage> messages = validateWithServices(title, false);
        messages.addAll(checkForRequiredFileFields(title));
		messages.addAll(checkForDuplicateOriginalFiles(title));
        messages.addAll(checkForValidLookupKeys(title));
		messages.addAll(checkForUniqueLookupKeys(title));

		return messages;
	}
	
	
	private List<TitleValidationMessage> validateWithRules(Title title) {
		List<ValidationMessage> validationMessages = RulesEngineFacade.validate(title);
		return convertToLocalMessages(validationMessages);
	}
	

	/**
	 * ServiceLoader discovers implementations listed on the classpath at each call, so services
	 * are re-instantiated on every validation. Their messages are concatenated in loader iteration
	 * order.
	 */
	private List<TitleValidationMessage> validateWithServices(Title title, boolean isDraft) {
	    ServiceLoader<ITitleValidationService> services = ServiceLoader.load(ITitleValidationService.class);
	    List<TitleValidationMessage> messages = new ArrayList<>();
	    for(ITitleValidationService s : services) {
	        messages.addAll(s.validate(title, isDraft));
	    }
	    return messages;
	}

	/**
	 * Uniqueness is per asset: the same key on files of two different assets is allowed. A key is
	 * reported once however often it repeats, e.g. keys A, A, A, B on one asset's files give a
	 * single message for A.
	 */
	private List<TitleValidationMessage> checkForUniqueLookupKeys(Title title) {
		List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
		List<Asset> assets = title.getAsset().getAllAssets(false);

		for(Asset asset : assets) {
            List<File> descendantFiles = asset.getDirectDescendantFiles();
			// Fresh sets per asset keep keys from one asset from counting against another.
			Set<String> lookupKeySet = new HashSet<String>();
			Set<String> duplicateLookupKeySet = new HashSet<String>();

			for (File descendantFile : descendantFiles) {
				String lookupKey = getLookupKey(descendantFile);

				// Files without a lookup key, or with a whitespace-only one, are ignored by both
				// lookup-key checks.
				if (isBlank(lookupKey))
					continue;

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
						.createErrorAssetMessage(assetType, LOOKUP_KEY_VIOLATION,
								message);
				validationMessages.add(validationMessage);
			}
		}
		
		return validationMessages;
	}
	
	/**
	 * Each non-blank lookup key on an asset's direct files must match a LookupKey name that the
	 * manager returns for that asset's type. For example, if type X permits only K1, files with
	 * K1, K2 and K2 yield one message for K2.
	 */
	private List<TitleValidationMessage> checkForValidLookupKeys(Title title) {
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        List<Asset> assets = title.getAsset().getAllAssets(false);

        for(Asset asset : assets) {
            List<File> descendantFiles = asset.getDirectDescendantFiles();

            // Assets with no files skip the manager lookup entirely.
            if(descendantFiles.isEmpty()) {
                continue;
            }

            String assetType = asset.getAssetType();
            List<LookupKey> lookupKeysByType = getLookupKeyManager().getLookupKeysByAssetType(assetType);
            Set<String> invalidLookupKeys = new HashSet<String>();

            for (File descendantFile : descendantFiles) {
                String lookupKey = getLookupKey(descendantFile);

                if (isBlank(lookupKey))
                    continue;

                if(!isPermittedLookupKey(lookupKeysByType, lookupKey)) {
                    invalidLookupKeys.add(lookupKey);
                }
            }

            for (String invalidLookupKey : invalidLookupKeys) {
                String message = assetType + " asset in title contains file that use lookup key["
                                 + invalidLookupKey + "] which is not associated with the asset type.";
                TitleValidationMessage validationMessage = TitleValidationMessage
                        .createErrorAssetMessage(asset.getAssetType(), LOOKUP_KEY_NOT_FOUND,
                                                 message);
                validationMessages.add(validationMessage);
            }
        }

        return validationMessages;
	}

    /**
     * Linear scan with exact, case-sensitive name comparison; an empty list permits nothing.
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
	 * Required fields come from the content class metadata, matched per asset by path. If the
	 * title has no content class metadata, no messages are produced.
	 */
	private Collection<? extends TitleValidationMessage> checkForRequiredFields(
			Title title) {
		// Failure to load the content class raises a RuntimeException, not a
		// TitleValidationException.
		ContentClass cc = getContentClass(title);
		ContentClassMetadata ccMetadata = cc.getMetadata();
		List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
		
		if (ccMetadata == null) {
			return validationMessages;
		}
		
		// Paths on the asset tree are set from the root before asset.getPath() is used as the
		// metadata lookup key below.
		Asset.setPaths(title.getAsset(), null);
		List<Asset> assets = title.getAsset().getAllAssets(false);
		
		for(Asset asset : assets) {
			ContentClassAsset ccAsset = ccMetadata.getAsset(asset.getPath());
			// Assets that have no content-class entry, or whose entry is disabled, get no
			// required-field checks.
			if (ccAsset != null && !ccAsset.isDisabled()) {
				Collection<ContentClassField> ccFields = ccAsset.getFieldList();
				// An asset with a null field list is skipped; assets after it are still checked.
				if (ccFields == null) {
					continue;
				}
				addMissingRequiredFieldsMessage(validationMessages, asset, ccFields);
			}
		}
		
		return validationMessages;
	}

	/**
	 * Every failure (null title, null id, service exception, or no class found) becomes an
	 * unchecked RuntimeException. The service's own exception is only logged at debug level and is
	 * not attached as the cause.
	 */
	private ContentClass getContentClass(Title title) {
		
		if (title == null)
			throw new RuntimeException("Title is null");
		
		Long ccId = title.getContentClassId();
		if (ccId == null) throw new RuntimeException("Content class ID is null");
		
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

	private void addMissingRequiredFieldsMessage(
			List<TitleValidationMessage> validationMessages, Asset asset,
			Collection<ContentClassField> ccFields) {
		for (ContentClassField ccField : ccFields) {
			// Disabled fields are never enforced, even if marked required.
			if(!ccField.isDisabled() && ccField.isRequired()) {
				Field field = asset.getField(ccField.getPath());
				// A value of only whitespace counts as missing, e.g. "  " trims to length 0.
				if(field == null || field.getValue() == null || field.getValue().trim().length() < 1) {
					String msg = "Field " + ccField.getPath() + " in asset " + asset.getPath() + " is required. ";
					TitleValidationMessage message = TitleValidationMessage.createErrorAssetMessage(asset.getAssetType(), MISSING_REQUIRED_FIELDS, msg);
					// The field path is stored on the message so callers can point at the
					// offending field.
					message.setFieldXPath(ccField.getPath());
					validationMessages.add(message);
				}
			}
		}
	}

	/**
	 * Every configured XPath is checked on every direct file of every asset. For example, 2 files
	 * each lacking both of 2 required paths produce 4 messages. A failure to read the config
	 * becomes a RuntimeException.
	 */
	private Collection<? extends TitleValidationMessage> checkForRequiredFileFields(Title title) {
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
		List<String> requiredFieldXPaths = null;
        try {
            requiredFieldXPaths = RequiredFileFieldsConfig.getInstance().getRequiredFields();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        List<Asset> assets = title.getAsset().getAllAssets(false);

        for(Asset asset : assets) {
            logger.debug("Asset: " + asset);
            List<File> descendantFiles = asset.getDirectDescendantFiles();
            for (File descendantFile : descendantFiles) {
				logger.debug("File: " + descendantFile);
                addMissingRequiredFileFieldsMessage(validationMessages, requiredFieldXPaths, asset, descendantFile);
            }
        }
		
		return validationMessages;
	}

    private void addMissingRequiredFileFieldsMessage(
			List<TitleValidationMessage> validationMessages,
			List<String> requiredFieldXPaths, Asset asset, File descendantFile) {

		for(String requiredFieldXPath : requiredFieldXPaths) {
			// Only the first field matching the XPath is inspected; later matches are ignored.
			Field requiredField = descendantFile.getFirstField(requiredFieldXPath);
			if(!hasValue(requiredField)) {
                String assetType = asset.getAssetType();
                String msg = "Asset file[" + descendantFile.getId() + "] in " + assetType +
                                " asset[" + asset.getId() + "] in missing value for required field: " +
                        requiredFieldXPath + ".";
				TitleValidationMessage message = TitleValidationMessage.createErrorAssetMessage(asset.getAssetType(), MISSING_REQUIRED_FILE_FIELDS, msg);
				message.setFieldXPath(requiredFieldXPath);
                // The file's display id is attached so the message can be tied to a specific file,
                // not just the asset.
                message.setDisplayId(descendantFile.getDisplayId());
				validationMessages.add(message);
			}
		}
	}

	/**
	 * Same emptiness rule as the content-class check: null field, null value, or whitespace-only
	 * value all count as missing.
	 */
	private boolean hasValue(Field field) {
		if (field == null)
			return false;
		
		if (field.getValue() == null)
			return false;
		
		if (field.getValue().trim().length() <= 0)
			return false;
		
		return true;
	}

	private Collection<TitleValidationMessage> checkForDuplicateOriginalFiles(Title title) {
		List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
		List<Asset> assets = title.getAsset().getAllAssets(false);

		for(Asset asset : assets) {
			logger.debug("Asset: " + asset);
			addMultipleOriginalFilesMessage(validationMessages, asset);
		}
		
		return validationMessages;
	}

	/**
	 * At most one message per asset: the loop stops at the second original file. For example,
	 * three originals still give one message.
	 */
	private void addMultipleOriginalFilesMessage(
			List<TitleValidationMessage> validationMessages, Asset asset) {
		boolean originalFileAlreadyExist = false;
		List<File> descendantFiles = asset.getDirectDescendantFiles();
		for(File descendantFile : descendantFiles) {
			if (descendantFile.isOriginal()) {
				if (!originalFileAlreadyExist) {
					originalFileAlreadyExist = true;
				} else {
                    String assetType = asset.getAssetType();
                    String message = assetType + " asset in title has more than 1 original file.";
					TitleValidationMessage validationMessage = TitleValidationMessage.createErrorAssetMessage(asset.getAssetType(), MULTIPLE_ORIGINAL_FILES, message);
					validationMessages.add(validationMessage);
					break;
				}
			}
		}
	}
	
	/**
	 * Rules-engine messages keep their type via an enum-name match, so ValidationMessage types
	 * must have same-named TitleValidationMessage.Type constants, or valueOf throws
	 * IllegalArgumentException. A null input yields an empty list.
	 */
	private List<TitleValidationMessage> convertToLocalMessages(
			Collection<ValidationMessage> messages) {
		List<TitleValidationMessage> localValidationMessages = new ArrayList<TitleValidationMessage>();
		
		if (messages != null) {
			
			for (ValidationMessage message : messages) {
				TitleValidationMessage.Type msgType = TitleValidationMessage.Type.valueOf(message.getMessageType().name());
				
				int validationRuleSetId = message.getRuleSetId();
				// skip messages from rule sets with a negative id
				if(validationRuleSetId < 0) {
					continue;
				}
				// The rule set id is appended with no separating space, e.g. a message "Bad
				// rating" from rule set 12 becomes "Bad rating(RuleSet: 12)".
				String ruleSetIdString = String.format("(RuleSet: %d)", validationRuleSetId);
				
				TitleValidationMessage tvm = TitleValidationMessage.createMessage(
						msgType, RULES_VIOLATION, message.getMessage() + ruleSetIdString);
				// The email-notify flag is carried over so rules-engine notifications survive the
				// conversion.
				tvm.setIsEmailNotify(message.getIsEmailNotify());
				localValidationMessages.add(tvm);
			}
			
		}
		
		return localValidationMessages;
	}

	
	/**
	 * Only Error-typed messages count; warnings or other types never trigger an exception, and an
	 * empty list returns false.
	 */
	public static boolean hasErrors(List<TitleValidationMessage> messages) {
		for (TitleValidationMessage message : messages) {
			if (message.getType() == TitleValidationMessage.Type.Error) 
				return true;
		}
		return false;
	}

	
	private String getLookupKey(File file) {
		// The lookup key is read from the custom field named LookupKey; null is returned when the
		// file has no such field.
		Field lookupKeyField = file.getFirstField("/Fields/CustomFields/CustomField[@name=LookupKey]/@value");
		return lookupKeyField != null ? lookupKeyField.getValue() : null;
	}

	
	private boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	
	/**
	 * Looked up once from the default registry and cached; later calls reuse the same instance.
	 */
	private ILookupKeyManager getLookupKeyManager() {
		if( keyManager == null )
			keyManager = (ILookupKeyManager) ServiceRegistry.getDefault().
			lookup(ILookupKeyManager.class);
		return keyManager;
	}
	
	private IContentClassService getContentClassService() {
		if (ccService == null)
			ccService = (IContentClassService) ServiceRegistry.getDefault().
				lookup(IContentClassService.class);
		return ccService;
	}
}
