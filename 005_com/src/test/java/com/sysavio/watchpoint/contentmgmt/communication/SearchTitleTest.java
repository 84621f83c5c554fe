/*
 * Sends a SearchTitle message through the content-management dispatcher and checks both what
 * reaches the title search and what comes back. Before each test the message service and a proxy
 * for the title search service are registered, and after each test both are removed. The proxy
 * records the field list it receives in asked and returns the ids 12, 7 and 30. The test reads
 * titleIds and matchingTitleCount from the ack, then inspects the recorded fields.
 */
package com.sysavio.watchpoint.contentmgmt.communication;

import static org.junit.Assert.assertEquals;

import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchField;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A SearchTitle message reaches its handler through the content-management dispatcher, its fields
 * become metadata search fields of the title search, and the ids found come back in the ack.
 */
public class SearchTitleTest {

    /**
     * The proxy writes it when getTitleIds is called, and the test reads it after send returns; it
     * stays null if the search is never reached.
     */
    private final AtomicReference<List<SearchFieldNode>> asked = new AtomicReference<List<SearchFieldNode>>();

    @Before
    @SuppressWarnings("unchecked")
    public void registerServices() {
        ServiceUtil.addService(new CMMessageService());
        // Only getTitleIds is answered; every other method of the stub returns null.
        Object search = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ITitleSearchService.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getTitleIds")) {
                        asked.set((List<SearchFieldNode>) args[0]);
                        return Arrays.asList(12L, 7L, 30L);
                    }
                    return null;
                });
        // The cast relies on ITitleSearchService being a Service subtype, because the proxy
        // implements only that interface.
        ServiceRegistry.getDefault().register(ITitleSearchService.class.getName(), (Service) search);
    }

    @After
    public void removeServices() {
        ServiceUtil.removeService(CMMessageService.class);
        ServiceRegistry.getDefault().unregister(ITitleSearchService.class.getName());
    }

    @Test
    public void searchFieldsOfTheMessageFindTheTitleIds() throws Exception {
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("SearchTitle"), new MessageKeyImpl("k2"),
                WorkflowMessage.MessageType.control);
        // Each field is given by numbered Xpath, AssetType and Value keys. Field2 is left out, and
        // the assertions expect both field1 and field3 to arrive, so a gap in the numbering must
        // not end the list.
        request.putValue("field1Xpath", "/Fields/TitleBrief");
        request.putValue("field1AssetType", "Package/Title");
        request.putValue("field1Value", "News");
        request.putValue("field3Xpath", "/Fields/Run_Time");
        request.putValue("field3AssetType", "Package/Movie");
        request.putValue("field3Value", "01:30:00");

        String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(request));
        IMessage reply = new CMDispatcher(null, null).send(new MessageImpl(new StringPayload(xml)));
        WorkflowMessage response = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(reply.getPayload().getContent()));

        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        // The ids come back comma-joined in the order the search returned them, and the count is
        // their number as text: three ids give "3".
        assertEquals("12,7,30", response.getValue("titleIds"));
        assertEquals("3", response.getValue("matchingTitleCount"));
        List<SearchFieldNode> fields = asked.get();
        assertEquals(2, fields.size());
        AssetSearchField brief = (AssetSearchField) fields.get(0);
        assertEquals("/Fields/TitleBrief", brief.getName());
        assertEquals("Package/Title", brief.getSectionName());
        // Xpath becomes the field name, AssetType the section name, and Value a one-element value
        // list searched as a string.
        assertEquals(Arrays.asList("News"), brief.getValues());
        assertEquals(SearchType.STRING, brief.getSearchType());
        assertEquals("Package/Movie", ((AssetSearchField) fields.get(1)).getSectionName());
    }
}
