/*
 * Drives each workflow handler with messages built here through WPCLConverter, and reads its
 * output back the same way. Each test checks the parameters, message type and command the handler
 * sets. The response handlers turn replies into a command carrying ack or nack. The request
 * handlers build a SOAP envelope or fill an XML template from message values.
 */
package com.sysavio.workflow.adaptor.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.adaptor.conf.ParameterConfiguration;
import com.sysavio.workflow.message.HTTPAttachment;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each handler on a message made here. */
public class HandlersTest {
	/**
	 * A fresh folder per test holds the template files that SubmitJobTransformer reads.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final WPCLConverter converter = new WPCLConverter();

	/**
	 * Builds a message with UID XP01 and key rk from name, value pairs.
	 */
	private IMessage message(WorkflowMessage.MessageType type, String... values) throws Exception {
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("XP01"), new MessageKeyImpl("rk"), type);
		for (int i = 0; i < values.length; i += 2) {
			message.putValue(values[i], values[i + 1]);
		}
		return converter.convert(message);
	}

	/**
	 * One key, value entry of a List inside a WFSMessage parameter list.
	 */
	private static String item(String key, String value) {
		return "<ListItem><Parameter Name=\"key\"><Value>" + key + "</Value></Parameter>"
				+ "<Parameter Name=\"value\"><Value>" + value + "</Value></Parameter></ListItem>";
	}

	@Test
	public void amsAssetDetailsFlattensTheListsOfAnAck() throws Exception {
		// An ack whose list holds Title and Description entries. The handler lifts each entry to a
		// plain value, and a name not in the list, such as HDContent, reads as empty.
		String xml = "<WFSMessage UID=\"AMS1\" RequestKey=\"rk\" Type=\"ack\"><MessageBody><ParameterList>"
				+ "<List>" + item("Title", "Heat") + item("Description", "A film") + "</List>"
				+ "</ParameterList></MessageBody></WFSMessage>";
		// COMMAND sets the command name of the output.
		AMSAssetDetailsResponseHandler handler = new AMSAssetDetailsResponseHandler(
				new ParameterConfiguration().set("COMMAND", "task-complete"));
		IMessage result = handler.process(new HTTPMessage(new HTTPPayload(xml), new HTTPAttachment("bytes", "text/plain")));
		WorkflowMessage out = converter.convert(result);
		assertEquals("Heat", out.getValue("Title"));
		assertEquals("A film", out.getValue("Description"));
		assertEquals("", out.getValue("HDContent"));
		assertEquals("task-complete", out.getCommand().getName());
		// The list itself is gone from the payload, while the attachment passes through with its
		// content type.
		assertFalse(result.getPayload().getContent().contains("<List>"));
		assertEquals("text/plain", result.getAttachment().getContentType());
	}

	@Test
	public void deleteFilesSplitsThePathListIntoASoapEnvelopeAndUnwrapsTheReply() throws Exception {
		DeleteFilesHandler handler = new DeleteFilesHandler(new ParameterConfiguration());
		// PathList is split on the comma and trimmed: '/a/1.mpg, /a/2.mpg' gives Path1 '/a/1.mpg'
		// and Path2 '/a/2.mpg'.
		IMessage request = handler.process(message(WorkflowMessage.MessageType.control, "PathList", "/a/1.mpg, /a/2.mpg"));
		String soap = request.getPayload().getContent();
		assertTrue(soap, soap.contains("Envelope") && soap.contains("Body"));
		// postProcess is given the SOAP request itself and unwraps the envelope back to the
		// parameters, with PathList no longer among them.
		IMessage unwrapped = handler.postProcess(request);
		WorkflowMessage out = converter.convert(unwrapped);
		assertEquals("/a/1.mpg", out.getValue("Path1"));
		assertEquals("/a/2.mpg", out.getValue("Path2"));
		assertFalse(out.getParameters().containsKey("PathList"));
	}

	@Test
	public void submitJobFillsTheTemplateWithProfileAndOutputDirectory() throws Exception {
		File template = folder.newFile("submit-job.xml");
		Files.write(template.toPath(), "<job><source>${source}</source><profile-dir/></job>".getBytes("UTF-8"));
		// profile-dir is filled with PROFILE_DIR, job-profile and JOB_PROFILE_EXT, giving
		// '/profiles/' + 'hd' + '.xml'. The format ' mp4 ' is trimmed into an mp4-output-dir
		// element holding dest-dir, appended at the end of job. ${source} is replaced by the
		// source value.
		SubmitJobTransformer handler = new SubmitJobTransformer(new ParameterConfiguration()
				.set(XMLTemplateHandler.TEMPLATE, template.getPath()).set("PROFILE_DIR", "/profiles/")
				.set("JOB_PROFILE_EXT", ".xml").set("PROFILE_DIR_ELEMENT", "profile-dir"));
		String job = handler.process(message(WorkflowMessage.MessageType.control, "source", "/in/a.mpg",
				"job-profile", "hd", "dest-dir", "/out", "format", " mp4 ")).getPayload().getContent();
		assertEquals("<job><source>/in/a.mpg</source><profile-dir>/profiles/hd.xml</profile-dir><mp4-output-dir>/out</mp4-output-dir></job>", job);
	}

	@Test(expected = HandlerException.class)
	public void submitJobWithoutProfileFails() throws Exception {
		// The message has no job-profile value, so process throws HandlerException.
		File template = folder.newFile("t.xml");
		Files.write(template.toPath(), "<job><profile-dir/></job>".getBytes("UTF-8"));
		new SubmitJobTransformer(new ParameterConfiguration().set(XMLTemplateHandler.TEMPLATE, template.getPath()))
				.process(message(WorkflowMessage.MessageType.control, "format", "mp4"));
	}

	@Test
	public void xportEncodeCompleteBecomesTaskCompleteAndNacksAFailure() throws Exception {
		XPortEncodeCompleteTransformer handler = new XPortEncodeCompleteTransformer();
		// Success false turns the ack into a nack on task-complete, and ErrorMessage is moved to
		// error-message.
		WorkflowMessage out = converter.convert(handler.process(
				message(WorkflowMessage.MessageType.ack, "Success", "false", "ErrorMessage", "disk full")));
		assertEquals("task-complete", out.getCommand().getName());
		assertEquals(WorkflowMessage.MessageType.nack, out.getType());
		assertEquals("disk full", out.getValue("error-message"));
		assertFalse(out.getParameters().containsKey("ErrorMessage"));

		// Success given as TRUE in capitals still yields an ack.
		out = converter.convert(handler.process(message(WorkflowMessage.MessageType.ack, "Success", "TRUE")));
		assertEquals(WorkflowMessage.MessageType.ack, out.getType());
	}

	@Test
	public void xportPackagerCallbackNacksTheConfiguredFailureValue() throws Exception {
		// The parameter named by XPORT_PACKAGER_RESPONSE_PARAMETER is compared with
		// XPORT_PACKAGER_RESPONSE_VALUE, ignoring case. So failed matches FAILED and gives a nack,
		// DONE does not match, and a message without Status stays an ack.
		XportPackagerCallbackHandler handler = new XportPackagerCallbackHandler(new ParameterConfiguration()
				.set("COMMAND", "package-complete").set("XPORT_PACKAGER_RESPONSE_PARAMETER", "Status")
				.set("XPORT_PACKAGER_RESPONSE_VALUE", "FAILED"));
		WorkflowMessage out = converter.convert(handler.process(message(WorkflowMessage.MessageType.ack, "Status", "failed")));
		assertEquals("package-complete", out.getCommand().getName());
		assertEquals(WorkflowMessage.MessageType.nack, out.getType());
		out = converter.convert(handler.process(message(WorkflowMessage.MessageType.ack, "Status", "DONE")));
		assertEquals(WorkflowMessage.MessageType.ack, out.getType());
		out = converter.convert(handler.process(message(WorkflowMessage.MessageType.ack)));
		assertEquals(WorkflowMessage.MessageType.ack, out.getType());
	}
}
