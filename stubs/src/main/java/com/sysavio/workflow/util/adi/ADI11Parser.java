/* Stand-in for the workflow engine's ADI 1.1 metadata parser (outside product): reads an ADI document with the JDK DOM and XPath. */
package com.sysavio.workflow.util.adi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ADI11Parser {
    private static final String PACKAGE_AMS = "/ADI/Metadata/AMS";
    private static final String CONTENT_ASSETS = "//Asset/Asset";

    private final XPath xpath = XPathFactory.newInstance().newXPath();
    private Document document;

    public static ADI11Parser newInstance() {
        return new ADI11Parser();
    }

    /** Parses the ADI document; the DTD it names is not loaded. */
    public void load(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            document = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot parse ADI document", e);
        }
    }

    public NodeList getNodes(String expression) throws XPathExpressionException {
        return (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
    }

    private String value(String expression) {
        try {
            String v = xpath.evaluate(expression, document);
            return v == null || v.isEmpty() ? null : v;
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException(expression, e);
        }
    }

    public String getProviderID() {
        return value(PACKAGE_AMS + "/@Provider_ID");
    }

    public String getPackageAssetID() {
        return value(PACKAGE_AMS + "/@Asset_ID");
    }

    public String getPackageDescription() {
        return value(PACKAGE_AMS + "/@Description");
    }

    /** The Run_Time App_Data of the title asset. */
    public String getRunTime() {
        return value("/ADI/Asset/Metadata/App_Data[@Name='Run_Time']/@Value");
    }

    /** The content assets (those inside the title asset), in document order. */
    public List<Asset> extractAssets() {
        List<Asset> assets = new ArrayList<>();
        try {
            NodeList nodes = getNodes(CONTENT_ASSETS);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element ams = (Element) xpath.evaluate("Metadata/AMS", nodes.item(i), XPathConstants.NODE);
                if (ams != null) {
                    assets.add(new Asset(ams.getAttribute("Asset_Class"), ams.getAttribute("Asset_ID")));
                }
            }
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException(e);
        }
        return assets;
    }
}
