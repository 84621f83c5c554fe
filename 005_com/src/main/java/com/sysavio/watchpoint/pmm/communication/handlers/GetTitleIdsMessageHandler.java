/*
 * Turns a metadata XML file into a list of the ids of the titles it describes. The metadataPath
 * value is trimmed, and the file's content is fetched through the content server with retry and
 * parsed as UTF-8 XML. The parsed document goes to the registry's title service, and the ids of
 * the returned titles are joined in iteration order into titleIds of an ack message.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Collection;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

public class GetTitleIdsMessageHandler implements MessageHandler {

	private static final String METADATA_PATH = "metadataPath";
	private static final String TITLE_IDS = "titleIds";
	private static final String TITLE_ID_DELIMITER = ",";

	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
		// The response is built first but returned only if every later step succeeds; a failure in
		// fetching, parsing or lookup propagates as an exception instead.
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
		
		Util.validateRequired(message, METADATA_PATH);
		String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_PATH);
		String content = ContentServerUtil.getFileContentWithRetry(metadataFilePath);
		Document metadata = XmlUtil.borrowDocumentBuilder().parse(IOUtils.toInputStream(content, "UTF-8"));
		
		ServiceRegistry defaultServiceRegistry = ServiceRegistry.getDefault();
		ITitleService titleService = defaultServiceRegistry.lookup(ITitleService.class);
		
		Collection<Title> titles = titleService.getTitle(metadata);
		
		StringBuilder sb = new StringBuilder();
		// A delimiter goes before every id but the first, with no spaces: ids 12 and 57 give
		// "12,57", and an empty collection gives an empty string.
		for( Title t : titles ) {
			if( sb.length() > 0 ) sb.append(TITLE_ID_DELIMITER);
			sb.append(String.valueOf(t.getId()));
		}
		response.putValue(TITLE_IDS, sb.toString());
		return response;
	}

}
