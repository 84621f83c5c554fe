/*
 * Generates the plug-in descriptor DOM for a fixed encoder resource type and checks it with XPath,
 * then round-trips it through the writable form. Both tests share the fixture; the first reads
 * identity parameters, message uids and protocols from the generated document. The second
 * serialises the descriptor as UTF-8, reloads and serialises it again, and compares the two texts.
 */
package com.sysavio.watchpoint.studio.util;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The plug-in descriptor written for a resource type: its identity and its messages.
 */
public class ResourceTypePluginFileGeneratorTest {

	private static Message message(String name, String uid, String protocol) {
		Message message = new Message();
		message.setName(name);
		message.setUid(uid);
		message.setProtocol(protocol);
		return message;
	}

	/**
	 * Adds the messages out of uid order, 01EN02 before 01EN01, so the sort shows in the output;
	 * only encode uses a protocol, ftp, other than the default http.
	 */
	private static ResourceType encoder() {
		ResourceType resourceType = new ResourceType();
		resourceType.setName("Encoder");
		resourceType.setSystemId("EN");
		resourceType.setCreateDate(new Date());
		resourceType.setConnectionType(new ConnectionType(0L, "URL"));
		resourceType.setAdaptorType(AdaptorType.DEFAULT);
		resourceType.setDefaultProtocol("http");
		resourceType.addMessage(message("status", "01EN02.k1", "http"));
		resourceType.addMessage(message("encode", "01EN01.k1", "ftp"));
		return resourceType;
	}

	@Test
	public void writesTheMessagesSortedByUidWithProtocolsOnlyWhereTheyDifferFromTheDefault() throws Exception {
		Document document = ResourceTypePluginFileGenerator.generatePluginDocument(encoder());

		XPath xpath = XPathFactory.newInstance().newXPath();
		assertEquals("EN", xpath.evaluate("//extension/parameter[@id='systemId']/@value", document));
		assertEquals("Encoder", xpath.evaluate("//extension/parameter[@id='name']/@value", document));
		NodeList uids = (NodeList) xpath.evaluate("//parameter[@id='message']/parameter[@id='uid']/@value", document,
				XPathConstants.NODESET);
		assertEquals(2, uids.getLength());
		// 01EN01.k1 comes first although it was added second, which shows the sort by uid.
		assertEquals("01EN01.k1", uids.item(0).getNodeValue());
		assertEquals("01EN02.k1", uids.item(1).getNodeValue());
		assertEquals("ftp", xpath.evaluate(
				"//parameter[@id='message'][parameter[@id='uid']/@value='01EN01.k1']/parameter[@id='protocol']/@value", document));
		// status uses http, the default protocol, so it gets no protocol parameter; XPath count
		// returns a double, hence 0.0.
		assertEquals(0.0, xpath.evaluate(
				"count(//parameter[@id='message'][parameter[@id='uid']/@value='01EN02.k1']/parameter[@id='protocol'])", document,
				XPathConstants.NUMBER));
	}

	@Test
	public void aDescriptorReadBackAndWrittenAgainKeepsItsLines() throws Exception {
		String written = ResourceTypePluginFileGenerator.createWritablePluginDocument(
				ResourceTypePluginFileGenerator.generatePluginDocument(encoder()), new File("")).toString("UTF-8");

		// as the resource-type export does when it raises the version
		String rewritten = ResourceTypePluginFileGenerator.createWritablePluginDocument(XMLDocumentUtility.loadFile(
				new ByteArrayInputStream(written.getBytes("UTF-8")), false), new File("")).toString("UTF-8");

		// Equal text shows that reading the descriptor back and writing it again adds or drops no
		// lines.
		assertEquals(written, rewritten);
	}
}
