/*
 * Validates the stored metadata of one title against a named spec. The handler loads the title by
 * id and fetches its asset through the TTVSpecHandler bean from the Spring context. The spec
 * handler for the named spec turns that asset into an XML document, and the spec's first rule
 * validator runs on it. An unknown title, an unknown spec, no validator, or any validation error
 * each raise an ERR-001 handler exception; otherwise an ack carrying the request's UID and key is
 * returned.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

/**
 * Performs a validation on the metadata file for the given title and spec. 
 * This validation expects that an MDI record exists for the title. 
 * To validate a metadata file on disk, use {@link ValidateMetadataMessageHandler}.
 */
public class ValidateTitleMessageHandler implements MessageHandler {
	private static String 
		SPEC_NAME = "spec",
		TITLE_ID = "titleId",
		NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.",
		NO_TITLE_FOUND = "No title found with given id.",
		SPEC_HANDLER_NOT_FOUND = "No handler found for the given spec.",
		VALIDATION_FAILED = "Failed to validate the given metadata: ";
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
		// Both titleId and spec must be present before either is read; titleId is then parsed as a
		// long.
		Util.validateRequired(message, TITLE_ID, SPEC_NAME); 
		
		String spec = Util.getStringValueTrimmed(message, SPEC_NAME);
		long titleId = Util.getLongValue(message, TITLE_ID);
		
		ITitleManager titleService = ServiceRegistry.getDefault().lookup(ITitleManager.class);
		Title title = titleService.get(titleId); 
		// A missing title is rejected here, before title.getAsset() is called below.
		if (title == null) {
			throw new MessageHandlerException("ERR-001", NO_TITLE_FOUND);
		}
		
		// Get the ITTVDataModelHandler bean, so we can get the asset from MDI if needed.
		ApplicationContext springContext = ApplicationContextHelper.getInstance().getContext();
		ITTVDataModelHandler ttvSpecHandler = (ITTVDataModelHandler)springContext.getBean("TTVSpecHandler");
		
		// Get the metadata
		long assetId = title.getAsset().getId();
		// The asset is fetched before the spec name is checked, so a request naming an unknown
		// spec still loads the asset first.
		Asset asset = ttvSpecHandler.getAsset(assetId);
		
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(spec);
		if (specHandler == null) {
			throw new MessageHandlerException("ERR-001", SPEC_HANDLER_NOT_FOUND);
		}
		
		// The spec handler, not the stored asset, decides the XML layout that the validator will
		// see.
		Document metadataDocument = specHandler.convertAssetToXMLDocument(asset);
				
		// Take the first available validator for the given spec
		java.util.Iterator<?> validatorIterator = specHandler.getRuleValidators().values().iterator();
		// Only the first value in the validator map's iteration order is used; an empty map leaves
		// validator null and the request fails just below.
		IValidator validator = validatorIterator.hasNext() ? (IValidator) validatorIterator.next() : null;
		if (validator == null) {
			throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
		}	
			
		List<ValidationError> errors = validator.validate(metadataDocument);
		if (!errors.isEmpty()) {
			throw new MessageHandlerException("ERR-001", VALIDATION_FAILED + getErrorMsg(errors));
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		
		return response;
	}
	
	/**
	 * Joins each error's toString with a comma and a space, so errors A and B yield "A, B".
	 */
	private String getErrorMsg(List<ValidationError> errors) {
		StringBuilder sb = new StringBuilder();
		for (ValidationError error : errors) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(error.toString());
		}
		
		return sb.toString();
	}
}
