/*
 * Builds a SOAP request from a workflow message. The message is converted to a WorkflowMessage,
 * and when it carries a title id that message is filled in with a provider id and priority from
 * the title and partner services. It is then turned back into text, any XML declaration is
 * removed, and the text is placed in the body of a fixed envelope. The title manager is injected
 * by name and the partner manager is fetched from the service registry each time one is needed,
 * and no state is kept between calls. updateConvertedWorkflowMessage applies the same filling-in
 * to a message that is already converted.
 */
package com.sysavio.watchpoint.routing;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;

public class SoapMessageHelper
{
    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    private static final String PRIORITY = "priority";
    private static final String PROVIDER_ID = "providerId";
    private static final String TITLE_ID = "titleId";
    /**
     * The placeholder token is replaced with the payload text exactly as it is, so that text must
     * be well-formed XML with no declaration of its own.
     */
    private static final String ENVELOPE_TEMPLATE =
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
                    " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
                    " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                            "<soapenv:Header/>" +
                            "<soapenv:Body>" +
                            "WFS_MESSAGE" +
                            "</soapenv:Body>" +
                    "</soapenv:Envelope>";


    public SOAPMessage generateSOAPMessage(IMessage msg) throws Exception {

        SOAPMessage message = MessageFactory.newInstance().createMessage();
        // Sets an empty SOAPAction MIME header, which SOAP 1.1 over HTTP expects to be present.
        message.getMimeHeaders().addHeader("SOAPAction", "");

        WorkflowMessage wfsmsg = new WPCLConverter().convert(msg);

        String msgContent = generateMsgContent(msg, wfsmsg);

        String envelopeInstance = ENVELOPE_TEMPLATE.replace("WFS_MESSAGE", msgContent);


        SOAPPart soapPart = message.getSOAPPart();
        // Handed over as UTF-8 bytes: the SAAJ implementation cannot read its envelope from a Reader.
        soapPart.setContent(new StreamSource(new ByteArrayInputStream(envelopeInstance.getBytes(StandardCharsets.UTF_8))));
        return message;
    }

    private String generateMsgContent(IMessage msg, WorkflowMessage wfsmsg) throws Exception {

        String titleId = wfsmsg.getPayload().getValue(TITLE_ID);

        String msgContent;
        // With a blank or absent title id, the original payload text is used without any
        // conversion back. Otherwise wfsmsg is changed in place and serialised again, so the added
        // fields appear in the content.
        if (titleId == null || titleId.trim().length() <= 0) {
           msgContent = msg.getPayload().getContent();
        } else {

            updateWorkflowMessageByTitleId(wfsmsg, titleId);

            IMessage request = new WPCLConverter().convert(wfsmsg);
            msgContent = request.getPayload().getContent();
        }

        // Strip the XML declaration, if any, so the content can be embedded in the envelope
        int declarationEnd = msgContent.trim().startsWith("<?xml") ? msgContent.indexOf("?>") : -1;
        // Cuts everything up to and including the first "?>" only when the content starts with a
        // declaration.
        if (declarationEnd >= 0) {
            // Example: for "<?xml version=\"1.0\"?><a/>", indexOf returns 19 and substring(21)
            // leaves "<a/>". Any leading whitespace is trimmed only for the test, and indexOf
            // still finds the marker in the untrimmed text.
            msgContent = msgContent.substring(declarationEnd + 2);
        }

        return msgContent;
    }


    /**
     * Provider id is resolved from title to partner id to partner only when it is blank. A
     * non-numeric title id makes Long.valueOf throw NumberFormatException. The provider id is
     * always written back, even when it was already set.
     */
    private void updateWorkflowMessageByTitleId(WorkflowMessage wfsmsg, String titleId) {

        String providerId = wfsmsg.getPayload().getValue(PROVIDER_ID);

        if (providerId == null || providerId.trim().isEmpty()) {
            // Figure out the provider id through the title id.

            Long partnerId = getTitleManager().get(Long.valueOf(titleId)).getPartnerId();
            providerId = getPartnerManager().getPartner(partnerId).getProviderId();
        }
        wfsmsg.getPayload().putValue(PROVIDER_ID, providerId);

        // An existing priority parameter is kept. The title manager is fetched a second time here.
        if (wfsmsg.getCommand().getParameterValue(PRIORITY) == null) {
            String priority = getTitleManager().getPriority(Long.valueOf(titleId));

            wfsmsg.getCommand().addParameter(PRIORITY, priority);
        }
    }

    /**
     * Changes the given message in place and does nothing when the title id is blank.
     */
    public void updateConvertedWorkflowMessage(WorkflowMessage wfsmsg) {
        String titleId = wfsmsg.getPayload().getValue(TITLE_ID);

        // As in generateMsgContent, a blank title id skips the title lookup.
        if (StringUtils.isNotBlank(titleId)) {
            updateWorkflowMessageByTitleId(wfsmsg, titleId);
        }
    }

    private ITitleManager getTitleManager() {
        ITitleManager service = null;

        try {
            // Failures are rethrown with the service name so that the lookup target shows in the
            // error.
            service = (ITitleManager)InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE);

        } catch (RuntimeException re) {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg, re);
        }

        return service;
    }


    private IPartnerManagement getPartnerManager() {
        // Unlike the title manager, this lookup is not wrapped, and its result is used directly.
        return ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }
}
