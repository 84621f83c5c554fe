/*
 * Merges metadata from an XML file on disk into the asset tree of an existing, active title. The
 * title is loaded for update, and the file path from the message is parsed into a DOM document. A
 * spec handler chosen for that document merges it under the title's root asset. The title then
 * takes the first merged asset as its root and is updated with an action source built from the
 * message. If the update fails validation, the title is saved as a draft instead and a
 * validation-failure status is sent.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

public class MergeTitleMessageHandler implements MessageHandler
{
    /**
     * Keys checked as required; the three source keys below only name the action source recorded
     * with the update.
     */
    private static String TITLE_ID = "titleId";
    private static String METADATA_FILE_PATH = "metadataFilePath";

    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
    private static final String SOURCE_ENTITY_NAME    = "sourceEntityName";
    private static final String SOURCEID              = "sourceId";
    private static final String VALIDATION_SUCCEDED   = "validationSucceeded";

	@Override
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage srcMessage)
			throws Exception 
	{
        Util.validateRequired(srcMessage, TITLE_ID, METADATA_FILE_PATH);

        ITitleManager        titleManager    = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        ITitleStatusService  statusService   = new TitleStatusService();

        ITitleService titleService = ServiceRegistry.getDefault().lookup(ITitleService.class);
        Title t = titleManager.getForUpdate(Util.getLongValue(srcMessage, TITLE_ID));

        // Inactive titles are refused before the metadata file is opened or parsed.
        if(t.getIsActive() == false){
        	throw new RuntimeException("Cannot merge metadata with an inactive title.");
        }

        Long rootAssetId = t.getAsset().getId();

        File file = new File(Util.getStringValueTrimmed(srcMessage, METADATA_FILE_PATH));

    	DocumentBuilder db = XmlUtil.createDocumentBuilder();
        Document doc = db.parse(file);

        List<Asset> mergedAssets = new ArrayList<Asset>();
        try {
			// The handler is chosen from the parsed document itself; a MetadataException is
			// rethrown unchecked with the original as its cause.
			mergedAssets = SpecHandlerFactory.getInstance(doc).mergeWithoutSave(rootAssetId, doc);
		}
        catch (MetadataException e) {
			throw new RuntimeException("Failed to merge metadata with existing title: ", e);
		}

        // The first asset of the merge result replaces the title's root asset.
        t.setAsset(mergedAssets.get(0));

        boolean validationSuccess = true;

        String componentName = Util.getStringValueTrimmed(srcMessage, SOURCE_COMPONENT_NAME);
        String entityName = Util.getStringValueTrimmed(srcMessage, SOURCE_ENTITY_NAME);
        String sourceId = Util.getStringValueTrimmed(srcMessage, SOURCEID);
        ITitleActionSource source = new TitleActionSource(componentName, entityName, sourceId);
        try{
        	titleManager.update(t, false, source);
        }
        catch(TitleValidationException e){
			// On a validation failure the title is validated again with true passed and saved as a
			// draft. A failure status carrying the exception's message is then sent, and the ack
			// is still returned normally.
			titleManager.validate(t, true);
        	titleService.saveAsDraft(t);

        	statusService.sendStatus(t, ProgressStatusHelper.VALIDATION_FAILURE, e.getMessage(),
                    false, componentName, entityName, sourceId);

        	validationSuccess = false;
        }


        IMessageUID     uid      = srcMessage.getMessageUID();
        IMessageKey     key      = srcMessage.getKey();

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        // Sent as the text "true" or "false"; other exceptions propagate, so no ack is produced
        // for them.
        response.putValue(VALIDATION_SUCCEDED, String.valueOf(validationSuccess));


		return response;
	}

}
