package com.sysavio.watchpoint.pmm.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.metadatamanager.MetadataManagerStart;

import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Collections;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.junit.Test;

/**
 * An arrived asset handed to the PMM dispatcher in a MapAsset message is looked up by its file name among the
 * stored titles of the partner that the filter value names; an asset that no title holds is acked as needing
 * manual mapping. Runs on the started platform of PlatformStartTest, which skips it when PostgreSQL does not
 * answer.
 */
public class MapAssetTest extends StartedPlatform {

    @Test
    public void assetThatNoTitleHoldsNeedsManualMapping() throws Exception {
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("MapAsset"), new MessageKeyImpl("k1"),
                WorkflowMessage.MessageType.control);
        request.putValue("assetPath", "/content/arrived/unknown-" + System.nanoTime() + ".mpg");
        request.putValue("filterValue", "provider.example");
        request.putValue("sourceComponentName", "watchfolder");
        request.putValue("sourceId", "1");

        WorkflowMessage response = PMMDispatcherTest.send(request);

        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        assertEquals("Manual Mapping Required", response.getValue("status"));
        assertEquals("No matching titles found", response.getValue("message"));
    }

    @Test
    public void assetThatAStoredTitleHoldsIsMappedToIt() throws Exception {
        // the movie's files may use the lookup key of an arrived (original) file, as configured on the lookup key page
        ILookupKeyManager lookupKeys = (ILookupKeyManager) ServiceRegistry.getDefault().lookup(ILookupKeyManager.class);
        TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        transactionManager.begin();
        try {
            if (lookupKeys.getLookupKeysByAssetType("MOVIE").stream().noneMatch(key -> "ORIGINAL".equals(key.getName()))) {
                LookupKey key = new LookupKey();
                key.setName("ORIGINAL");
                key.setDescription("An arrived file");
                key.setAssetTypes(Collections.singleton("MOVIE"));
                lookupKeys.save(key);
            }
        } finally {
            transactionManager.commit();
        }
        String file = "movie-" + System.nanoTime() + ".mpg";
        Title title = TitleJobsTest.storeOfferTitle(MetadataManagerStart.PACKAGE.replace("<Video>",
                "<Content><Locator><Uri>" + file + "</Uri></Locator></Content><Video>"));
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("MapAsset"), new MessageKeyImpl("k2"),
                WorkflowMessage.MessageType.control);
        request.putValue("assetPath", "/content/arrived/" + file);
        request.putValue("filterValue", TitleJobsTest.sourcePartner().getProviderId());
        request.putValue("sourceComponentName", "watchfolder");
        request.putValue("sourceId", "1");

        WorkflowMessage response = PMMDispatcherTest.send(request);

        assertEquals(response.getValue("message"), "Map Successful", response.getValue("status"));
        assertTrue(String.valueOf(response.getValue("mappedTitles")).contains(String.valueOf(title.getId())));
    }
}
