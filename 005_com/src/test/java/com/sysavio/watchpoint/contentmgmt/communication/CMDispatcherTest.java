/*
 * Sends a marshalled workflow message through the content-management dispatcher and unmarshals its
 * reply. A ValidateMetadata control message with key k1 and no values goes in as an XML string
 * payload. The reply is expected to be a nack that keeps the key and reports the missing filepath
 * parameter. The message service is registered once before the class and removed after it.
 */
package com.sysavio.watchpoint.contentmgmt.communication;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A workflow message handed to the content-management dispatcher reaches the handler that
 * messageconfigurationCM.xml names for its UID, and the handler's refusal comes back as a nack.
 */
public class CMDispatcherTest {

    @BeforeClass
    public static void registerService() {
        ServiceUtil.addService(new CMMessageService());
    }

    @AfterClass
    public static void removeService() {
        ServiceUtil.removeService(CMMessageService.class);
    }

    @Test
    public void validateMetadataWithoutAFileIsRefusedByItsHandler() throws Exception {
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("ValidateMetadata"), new MessageKeyImpl("k1"),
                WorkflowMessage.MessageType.control);

        // The message is marshalled to XML and sent as a string payload; the reply's payload
        // string is then parsed and unmarshalled back into a message.
        String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(request));
        IMessage reply = new CMDispatcher(null, null).send(new MessageImpl(new StringPayload(xml)));
        WorkflowMessage response = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(reply.getPayload().getContent()));

        assertEquals(WorkflowMessage.MessageType.nack, response.getType());
        assertEquals("k1", response.getKey().getKey());
        // The request sets no values, so filepath is absent.
        assertEquals("Parameter filepath is not found or does not have value", response.getValue("error-message"));
    }
}
