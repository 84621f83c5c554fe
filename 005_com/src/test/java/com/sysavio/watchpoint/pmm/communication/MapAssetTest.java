package com.sysavio.watchpoint.pmm.communication;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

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
}
