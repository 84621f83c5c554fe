/*
 * Checks how the PMM dispatcher answers workflow messages. Each test builds a WorkflowMessage, and
 * send marshals it to XML text, passes it through a new PMMDispatcher and unmarshals the reply so
 * the test can read its type and values. The class setup registers the message service and the
 * singleton partner cache, which all tests share, with one partner under key 42. The GetContextId
 * tests check that a partner's cache key comes back as its context id. Another test checks that an
 * unknown UID is nacked. The same send helper is used by the other communication tests.
 */
package com.sysavio.watchpoint.pmm.communication;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.util.ContainerCache;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;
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
 * A workflow message handed to the PMM dispatcher, as the workflow engine does, is answered by the
 * handler that messageconfigurationPMM.xml names for its UID.
 */
public class PMMDispatcherTest {

    @BeforeClass
    public static void registerServices() {
        // ServiceUtil keeps this instance until removeServices takes it out by its class.
        ServiceUtil.addService(new PMMMessageService());
        // The partner cache as ContainerCacheActivator registers it, holding one partner.
        ServiceRegistry.getDefault().register("Container Cache", ContainerCache.getInstance());
        Partner partner = new Partner();
        partner.setLookupKey("provider.example");
        // The key 42 is what contextIdOfAPartnerLookupKey expects back, as the string "42", for
        // the lookup key "provider.example".
        ContainerCache.getInstance().add(42L, partner);
    }

    @AfterClass
    public static void removeServices() {
        ServiceUtil.removeService(PMMMessageService.class);
        ServiceRegistry.getDefault().unregister("Container Cache");
    }

    @Test
    public void contextIdOfAPartnerLookupKey() throws Exception {
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("GetContextId"), new MessageKeyImpl("k1"),
                WorkflowMessage.MessageType.control);
        request.putValue("lookupKey", "provider.example");

        WorkflowMessage response = send(request);

        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        assertEquals("42", response.getValue("contextId"));
    }

    @Test
    public void contextIdOfAPartnerCachedAfterAService() throws Exception {
        Partner partner = new Partner();
        partner.setLookupKey("second.example");
        // A Service entry sits in the cache next to the second partner, so the lookup has to get
        // past an entry that is not a Partner and still return 43.
        ContainerCache.getInstance().add(8L, new Service());
        ContainerCache.getInstance().add(43L, partner);
        try {
            WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("GetContextId"), new MessageKeyImpl("k3"),
                    WorkflowMessage.MessageType.control);
            request.putValue("lookupKey", "second.example");

            assertEquals("43", send(request).getValue("contextId"));
        } finally {
            // Both entries are removed even when the assertion fails, so the shared singleton
            // cache holds only the class setup's partner for the other tests.
            ContainerCache.getInstance().remove(8L);
            ContainerCache.getInstance().remove(43L);
        }
    }

    @Test
    public void messageWithoutAHandlerIsRefused() throws Exception {
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("NoSuchMessage"), new MessageKeyImpl("k2"),
                WorkflowMessage.MessageType.control);

        WorkflowMessage response = send(request);

        assertEquals(WorkflowMessage.MessageType.nack, response.getType());
        // ERR-001 is the error code that a UID with no configured handler draws.
        assertEquals("ERR-001", response.getValue("error-code"));
    }

    static WorkflowMessage send(WorkflowMessage request) throws Exception {
        // The dispatcher takes its input as a StringPayload, so the message is turned into XML
        // text as the workflow engine sends it.
        String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(request));
        // Both constructor arguments are null and a new dispatcher is built for each request, so
        // no dispatcher state carries over between calls.
        IMessage reply = new PMMDispatcher(null, null).send(new MessageImpl(new StringPayload(xml)));
        // The reply payload is parsed back into a DOM and unmarshalled, so callers compare typed
        // values rather than raw XML.
        return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(reply.getPayload().getContent()));
    }
}
