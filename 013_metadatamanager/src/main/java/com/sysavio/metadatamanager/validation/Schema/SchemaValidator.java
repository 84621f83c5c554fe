/*
 * Validates a document against an XML schema found on the class path. On each call the schema is
 * looked up, first through the thread's context class loader and then through this class's own
 * loader, and compiled with the W3C schema factory. An error handler turns every error and fatal
 * error into an ERR-01 ValidationError with an empty location and no fields; warnings are only
 * logged. Failing to find or compile the schema, or to write out the document, is rethrown as a
 * RuntimeException naming the validator.
 */
package com.sysavio.metadatamanager.validation.Schema;

import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Validates a document against an XML schema loaded from the class path; each schema error becomes
 * one ValidationError with code ERR-01.
 */
public class SchemaValidator implements IValidator {

	private static final Logger logger = Logger.getLogger(SchemaValidator.class);

	private static final String SCHEMA_ERROR = "ERR-01";

	private final String name;

	private final String schemaResource;

	public SchemaValidator(String name, String schemaResource) {
		this.name = name;
		this.schemaResource = schemaResource;
	}

	@Override
	public List<ValidationError> validate(Document doc) {
		// The list is final so the anonymous error handler can add to it while the validator runs.
		final List<ValidationError> errors = new ArrayList<ValidationError>();
		try {
			// The context loader is tried first, so a schema visible to it wins over one of the
			// same name on the application's loader.
			URL schemaUrl = Thread.currentThread().getContextClassLoader().getResource(schemaResource);
			if (schemaUrl == null) {
				schemaUrl = SchemaValidator.class.getClassLoader().getResource(schemaResource);
			}
			if (schemaUrl == null) {
				throw new IllegalStateException("Schema " + schemaResource + " not found for " + name);
			}
			// The schema is compiled anew on every call; nothing is kept between documents.
			Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
			Validator validator = schema.newValidator();
			validator.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
					logger.debug(e.getMessage());
				}

				public void error(SAXParseException e) {
					// The SAX exception gives no xpath here, so the location is empty and the
					// fields null, which ValidationError stores as an empty list.
					errors.add(new ValidationError(SCHEMA_ERROR, "", null, e.getMessage()));
				}

				public void fatalError(SAXParseException e) {
					errors.add(new ValidationError(SCHEMA_ERROR, "", null, e.getMessage()));
				}
			});
			// Validated from its text, since documents built without namespaces (as the binders
			// build them) give the validator no element names to match.
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			validator.validate(new StreamSource(new StringReader(xml.toString())));
		} catch (Exception e) {
			// Any failure here, including one while reading the document text, becomes a
			// RuntimeException, and the errors gathered so far are not returned.
			throw new RuntimeException(name + " failed to validate", e);
		}
		return errors;
	}
}
