/*
 * Handles a workflow message by loading a title, converting its asset to XML with a specification
 * handler chosen by alias, and writing that XML to a file path named in the message. Steps run in
 * order: check the required keys, fetch the title, resolve the spec, reload an earlier revision
 * for draft titles, convert, save, then acknowledge. Lookup and data problems it detects raise
 * MessageHandlerException with ERR-003, and file-writing problems raise ERR-001.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class GenerateMetadataMessageHandler implements MessageHandler {
	
	private static final String RESULT = "result";
	private static final String SUCCESS = "SUCCESS";
	private static final String OUTPUT_METADATA_FILE_PATH = "outputMetadataFilePath";
	private static final String SPEC = "spec";
	private static final String TITLE_ID = "titleId";

	@Transactional
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) 
			throws Exception {
		
		// Method level validation of required parameters.
		Util.validateRequired(message, TITLE_ID, SPEC, OUTPUT_METADATA_FILE_PATH);
		
		// Get the Title ID.
		Long titleId = Util.getLongValue(message, TITLE_ID);
		
		// Get the TitleManager service module
		ServiceRegistry registry = ServiceRegistry.getDefault();
		// The title manager comes from the default service registry on each call rather than being
		// held by the handler.
		ITitleManager service =
				registry.lookup(ITitleManager.class);
		
		// Try and read the Title from persistence.
		Title title = null;
		// Any read failure is wrapped so the caller gets a handler error carrying the original
		// cause.
		try 
		{
			title = service.get(titleId);
		}
		catch (Exception e) 
		{
			String msg = "Failed to read the Title from the persistence service, error: " 
					+ e.getMessage();
			throw new MessageHandlerException("ERR-003", msg, e);
		}
		
		// A missing title is reported separately from a failed read, with no cause attached.
		if (title == null)
		{
			String msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		// The alias is trimmed before lookup, so surrounding whitespace in the message does not
		// prevent a match.
		String spec = Util.getStringValueTrimmed(message, SPEC);
		ISpecHandler specHandler = getSpecificationByAlias(spec);
		if (specHandler == null)
		{
			String msg = "Could not find specification with matching alias: " + spec;
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		// A draft title uses the previously committed revision of its metadata.
		if (title.getStatus().equals(TitleStatus.DRAFT))
		{
			try
			{
				// For example, a latest revision of 3 reads revision 2, while a latest revision of
				// 1 gives 0 and is rejected below.
				int revision = title.getAsset().getLatestRevisionNumber() - 1;
				if (revision <= 0)
				{
					String msg = "Title metadata has yet to be committed.";
					throw new MessageHandlerException("ERR-003", msg);
				}
				// Replaces the draft title with the revision-specific copy, whose asset is
				// converted below.
				title = service.get(titleId, Integer.toString(revision));
			}
			catch (TitlePersistenceException tpe)
			{
				// A persistence error on the revision read is reported as uncommitted metadata,
				// and its cause is not attached.
				String msg = "Title metadata has yet to be committed.";
				throw new MessageHandlerException("ERR-003", msg);
			}
		}
		
		// The title here is either the current one or the earlier committed revision chosen above.
		Document doc = specHandler.convertAssetToXMLDocument(title.getAsset());
		String outputMetadataFilePath = 
				Util.getStringValueTrimmed(message, OUTPUT_METADATA_FILE_PATH);
		// The file is created or overwritten at the trimmed path taken from the message.
		File outputFile = new File(outputMetadataFilePath);
		saveXMLDocument(doc, outputFile);
		
		// Package up the original ID and key into a new message and 
		// send that back with ACK status.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, 
				WorkflowMessage.MessageType.ack);
		// Reached only after the file is written, because every earlier failure leaves by an
		// exception.
		response.putValue(RESULT, SUCCESS);
		return response;
	}
	
	/**
	 * Returns whatever the factory yields for the alias; a null result is handled by the caller.
	 */
	private ISpecHandler getSpecificationByAlias(String alias)
	{
		ISpecHandler handler = SpecHandlerFactory.getInstance(alias);
		
		return handler;
	}
	
	/**
	 * Save the XML document to a File. 
	 * @param document
	 * @param xmlFile
	 */
	private void saveXMLDocument(Document document, File xmlFile)
		throws MessageHandlerException
	{
		// Held outside the try so the finally block can close it after a successful or failed
		// transform.
		OutputStream outputStream = null;
		try 
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			// Indentation is switched on so the saved file is human-readable.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets four-space indentation through a property key recognised by Apache-based
			// transformers.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// Keeps the encoding declared in the source document; when none is declared, the
			// transformer's default applies.
			String xmlEncoding = document.getXmlEncoding();
			if (xmlEncoding != null)
			{
				transformer.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
			}
			outputStream = new FileOutputStream(xmlFile);
			transformer.transform(new DOMSource(document), 
					new StreamResult(outputStream));
		}
		catch (Exception e) 
		{
			String message = "Failed to write XML document to file: " 
					+ xmlFile;
			throw new MessageHandlerException(
					"ERR-001", message, e);
		}
		finally
		{
			// Null when the transformer setup or opening the file failed, so there is nothing to
			// close.
			if (outputStream != null)
			{
				try 
				{
					outputStream.close();
				}
				catch (Exception ex) 
				{
					String message = 
							"Failed to close the output stream for the file: " 
							+ xmlFile;
					throw new MessageHandlerException(
							"ERR-001", message, ex);
				}
			}
		}
	}
}
