/*
 * Compiles an XSL stylesheet into one Transformer when the stream is set, and applies it to DOM
 * documents. Each result goes into a fresh document built with a document builder borrowed from
 * XmlUtil's pool. The factory is created on the first setXslStream call and reused, so
 * setClassLoader must come first for the loader to reach the factory and its ResourceResolver.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class XslTranslator implements ITranslator {

	private final Logger logger = Logger.getLogger(getClass());
	private TransformerFactory tf;
	private InputStream xslStream;
	private Transformer transformer;
	private ClassLoader classLoader;

	@Override
	public void setXslStream(InputStream xslStream) {

		this.xslStream = xslStream;

		try {
            tf = getTransformerFactory();

			// The stream is read here; any failure, including a stylesheet that does not compile,
			// surfaces as an unchecked RuntimeException.
			transformer = tf.newTransformer(new StreamSource(this.xslStream));

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Document translate(Document doc) throws TranslationException {
		logger.debug("In Translate");
        // Declared outside the try so that the finally block can hand the builder back.
        DocumentBuilder dBuilder = null;
		try {
            dBuilder = XmlUtil.borrowDocumentBuilder();
			Document docOut = dBuilder.newDocument();
			DOMResult result = new DOMResult(docOut);
			// Each call writes into its own new document, and only the transformer is reused
			// across calls.
			transformer.transform(new DOMSource(doc), result);
			return docOut;

		} catch (TransformerException e) {
			throw new RuntimeException(e);
		} finally {
            // Runs on both success and failure, so the borrowed builder goes back to the pool.
            XmlUtil.returnDocumentBuilder(dBuilder);
        }
	}

	@Override
	public void setClassLoader(ClassLoader loader) {
		classLoader = loader;
	}

	private TransformerFactory getTransformerFactory() {
		// Built only once; later calls return the cached factory along with its resolver.
		if (tf == null) {
			tf = XmlUtil.createTransformerFactory(classLoader);
			tf.setURIResolver(new ResourceResolver(classLoader));
		}
		return tf;
	}
}
