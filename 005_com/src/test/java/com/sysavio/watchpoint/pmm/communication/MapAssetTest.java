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

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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

    /** Files of the given asset types may use the lookup key of an arrived (original) file, as the lookup keys tool loads it from lookupKeys.txt. */
    public static void allowOriginalFiles(String... assetTypes) throws Exception {
        ILookupKeyManager lookupKeys = ServiceRegistry.getDefault().lookup(ILookupKeyManager.class);
        TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        transactionManager.begin();
        try {
            LookupKey key = lookupKeys.getLookupKeys().stream().filter(k -> "ORIGINAL".equals(k.getName())).findFirst().orElse(null);
            if (key == null) {
                key = new LookupKey();
                key.setName("ORIGINAL");
                key.setDescription("An arrived file");
                key.setAssetTypes(new HashSet<String>());
            }
            if (!key.getAssetTypes().containsAll(Arrays.asList(assetTypes))) {
                Set<String> types = new HashSet<String>(key.getAssetTypes());
                types.addAll(Arrays.asList(assetTypes));
                key.setAssetTypes(types);
                lookupKeys.save(key);
            }
        } finally {
            transactionManager.commit();
        }
    }

    @Test
    public void assetThatAStoredTitleHoldsIsMappedToIt() throws Exception {
        allowOriginalFiles("MOVIE");
        String file = "movie-" + System.nanoTime() + ".mpg";
        Title title = TitleJobsTest.storeOfferTitle(MetadataManagerStart.PACKAGE.replace("<Video>",
                "<Content><Locator><Uri>" + file + "</Uri></Locator></Content><Video>"));
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("MapAsset"), new MessageKeyImpl("k2"),
                WorkflowMessage.MessageType.control);
        // the content server reports the size of the arrived file, so the file is there
        Path arrived = Files.write(Files.createTempDirectory("arrived").resolve(file), new byte[] {1});
        request.putValue("assetPath", arrived.toString());
        request.putValue("filterValue", TitleJobsTest.sourcePartner().getProviderId());
        request.putValue("sourceComponentName", "watchfolder");
        request.putValue("sourceId", "1");

        WorkflowMessage response = PMMDispatcherTest.send(request);

        assertEquals(response.getValue("message"), "Map Successful", response.getValue("status"));
        assertTrue(String.valueOf(response.getValue("mappedTitles")).contains(String.valueOf(title.getId())));
    }
}
