/*
 * Checks an XML metadata file, found at a path given in the request, against the first rule
 * validator of the spec that the file belongs to. The file is parsed into a DOM,
 * SpecHandlerFactory picks the spec handler from that DOM, and the same DOM is passed to the
 * validator. A missing validator or any validation error ends in an ERR-001 handler exception
 * listing the errors; otherwise an ack with the request's UID and key is returned.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Validates a metadata file on filesystem. 
 * This validation does NOT require a MDI run to be present.
 */
public class ValidateMetadataMessageHandler implements MessageHandler {
	private static String 
		METADATA_FILE_PATH = "filepath",
		VALIDATION_FAILED = "Failed to validate the given metadata: ", 
		NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
		Util.validateRequired(message, METADATA_FILE_PATH); 
		// The path is trimmed, so spaces around the filepath parameter do not reach the file
		// lookup.
		String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_FILE_PATH);
		
		Document metadataDOM = createDocument(metadataFilePath);
		
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDOM);
		// Take the first available validator for the given spec
		IValidator validator = specHandler.getRuleValidators().isEmpty() ? null
				: specHandler.getRuleValidators().values().iterator().next();
		// Which validator counts as first depends on the iteration order of the map from
		// getRuleValidators, and an empty map makes the request fail here.
		if (validator == null) {
			throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
		}	
			
		List<ValidationError> errors = validator.validate(metadataDOM);
		if (!errors.isEmpty()) {
			throw new MessageHandlerException("ERR-001", VALIDATION_FAILED + getErrorMsg(errors));
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		
		return response;
	}
	
	/**
	 * Joins each error's toString with a comma and a space, so errors A and B give "A, B".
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
	
	private Document createDocument(String filePath) {
		Document document = null;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With external DTD loading turned off, the parser does not fetch a DTD declared by
			// the file.
			factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.parse(new File(filePath));
		} catch (Exception e) {
			// Any parse or setup failure, including an unreadable file, becomes an unchecked
			// exception rather than an ERR-001 handler error.
			throw new RuntimeException("Unable to parse the metadata file: " + filePath, e);
		}
		
		return document;
	}
}
