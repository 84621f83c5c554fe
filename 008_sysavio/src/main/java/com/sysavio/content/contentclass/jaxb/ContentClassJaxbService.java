package com.sysavio.content.contentclass.jaxb;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassType;
import com.sysavio.content.contentclass.jaxb.model.MetadataType;
import com.sysavio.content.contentclass.jaxb.model.ObjectFactory;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * A service for marshalling and unmarshalling JAXB model proxy objects to XML.
 *
 */
public class ContentClassJaxbService {

    /**
     * Package holding the generated model classes and ObjectFactory that JAXBContext loads.
     */
    private final String JAXB_CONTEXT_PATH = "com.sysavio.content.contentclass.jaxb.model";
    private static Logger logger = Logger.getLogger(ContentClassJaxbService.class);

    /**
     * Returns null for a null content class rather than marshalling nothing.
     */
    public String marshalContentClass(ContentClass cc, boolean formattedOutput) throws ContentClassPersistenceException {
    	if (cc == null) {
    		return null;
    	}
    	StringWriter stringWriter = new StringWriter();
    	marshalContentClass(cc, stringWriter, formattedOutput);
    	return stringWriter.toString();
    }
    
    public void marshalContentClass(ContentClass cc, Writer writer) throws ContentClassPersistenceException {
    	marshalContentClass(cc, writer, false);
    }
    
    /**
     * Marshal a ContentClass to an XML text representation.
     * @param cc   The ContentClass to marshal out.
     * @param writer   Writer for writing the marshalled content class.
     * @param formattedOutput   Set to true if is output should be formatted; false otherwise.
     * @throws ContentClassPersistenceException   For marhaller or writer errors.
     */
    public void marshalContentClass(ContentClass cc, Writer writer, boolean formattedOutput) throws ContentClassPersistenceException {
        try {
            // Create a content class jaxb model object from the content class entity.
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            ContentClassType ccType = jaxbFactory.createContentClassType(cc);
            // Wrap the content class jaxb model object within an ObjectFactory element.
            ObjectFactory factory = new ObjectFactory();
            // The type alone has no root element name; wrapping it lets the marshaller write a
            // root element.
            JAXBElement<ContentClassType> element = factory.createContentClass(ccType);
            // Create the marshaller for the ObjectFactory and marshal out the result.
            Marshaller marshaller = createMarshaller(formattedOutput);
            marshaller.marshal(element, writer);
        } catch (Exception e) {
            String message = "Unable to marshal content class";
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }
    
    /**
     * Marshal a given content class and its list of partners to an XML text representation.
     * @param cc   The content class to marshal out.
     * @param list   The list of ContentClassPartners to include.
     * @param writer   Writer for writing the marshalled content class.
     * @param formattedOutput   Set to true if is output should be formatted; false otherwise.
     * @throws ContentClassPersistenceException   When there is an error in marhalling or writing.
     */
    public void marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> list, Writer writer, boolean formattedOutput) throws ContentClassPersistenceException {
        try {
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            // Partners with empty metadata are still written, only without a metadata element.
            ContentClassType ccType = jaxbFactory.createContentClassTypeWithPartners(cc, list);
            ObjectFactory factory = new ObjectFactory();
            JAXBElement<ContentClassType> element = factory.createContentClass(ccType);
            // Create the marshaller for the ObjectFactory and marshal out the result.
            Marshaller marshaller = createMarshaller(formattedOutput);
            marshaller.marshal(element, writer);
        } catch (Exception e) {
            String message = "Unable to marshal content class";
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

    /**
     * Marshal a given content class and its list of partners to an XML text representation.
     * @param cc   The content class to marshal out.
     * @param list   The list of ContentClassPartners to include.
     * @param formattedOutput   Set to true if is output should be formatted; false otherwise.
     * @return   String of the marshalled content class and list of partners.
     * @throws ContentClassPersistenceException   When there is an error in marhalling or writing.
     */
    public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> list, boolean formattedOutput) throws ContentClassPersistenceException {
    	if (cc == null) {
    		return null;
    	}
    	StringWriter writer = new StringWriter();
    	marshalContentClassWithPartners(cc, list, writer, formattedOutput);
    	return writer.toString();
    }
    
    /**
     * Unmarshal the given text to a ContentClass.
     * @param reader   Reader for reading the text to unmarshal.
     * @param list   The list to hold ContentClassPartners extracted from the xml content.
     * @return   The constructed ContentClass.
     * @throws ContentClassPersistenceException   For marhaller or reader errors.
     */
    public ContentClass unmarshalContentClassWithPartners(Reader reader, List<ContentClassPartner> list) throws ContentClassPersistenceException {
        try {
            // Unmarshal the given string into a ContentClassType.
            Unmarshaller unmarshaller = createUnmarshaller();
            // The cast is unchecked; XML whose root is a different model element makes getValue
            // return another type and fails with ClassCastException, which the catch converts.
            JAXBElement<ContentClassType> element = (JAXBElement<ContentClassType>) unmarshaller.unmarshal(createXmlStreamReader(reader));
            ContentClassType ccType = element.getValue();
            // Convert the ContentClassType into a ContentClass.
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            ContentClass cc = jaxbFactory.createContentClass(ccType);
            // Construct a list of ContentClassPartners constructed from the ContentClassType.
            List<ContentClassPartnerType> partnerList = null;
            // Partner data is read only when a content class was produced.
            if (cc != null && ccType.getPartners() != null) {
                partnerList = ccType.getPartners().getPartner();
            }
            if (cc != null) {
	            // The caller's list is cleared and refilled only when the XML has a partners
	            // element; otherwise its contents are left untouched.
	            if (list != null && partnerList != null) {
	                list.clear();
	                for (ContentClassPartnerType ccPartnerType : partnerList) {
	                    ContentClassPartner partner = jaxbFactory.createContentClassPartner(ccPartnerType);
	                    // Partner entries carry the parent class name because the partner XML only
	                    // names the partner.
	                    partner.setContentClassName(cc.getName());
	                    list.add(partner);
	                }
	            }
	            return cc;
            }
            return null;
        } catch (Exception e) {
            String message = "Unable to unmarshal content class";
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

    /**
     * Unmarshal the given text to a ContentClass.
     * @param xml   XML text representing a content class.
     * @param list   The list to hold ContentClassPartners extracted from the xml content.
     * @return   The constructed ContentClass.
     * @throws ContentClassPersistenceException   When there is error in unmarshalling.
     */
    public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> list) throws ContentClassPersistenceException {
    	// A null string returns null without touching the list.
    	if (xml == null) {
    		return null;
    	}
    	StringReader reader = new StringReader(xml);
    	return unmarshalContentClassWithPartners(reader, list);
    }
    
    /**
     * Marshal a ContentClassMetadata entity to an XML text representation.
     * @param metadata   The ContentClassMetadata to marshal out.
     * @param writer   Writer for writing the marshalled metadata.
     * @throws ContentClassPersistenceException   For marhaller or writer errors.
     */
    public void marshalContentClassMetadata(ContentClassMetadata metadata, Writer writer) throws ContentClassPersistenceException {
    	marshalContentClassMetadata(metadata, writer, false);
    }
    
    public void marshalContentClassMetadata(ContentClassMetadata metadata, Writer writer, boolean formattedOutput) throws ContentClassPersistenceException {
        try {
            // Create a metadata jaxb model object from the metadata entity.
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            // Empty metadata gives a null MetadataType; whether the wrapped null element marshals
            // is up to the JAXB implementation, and any error becomes
            // ContentClassPersistenceException.
            MetadataType metaType = jaxbFactory.createMetadataType(metadata);
            // Wrap the metadata jaxb model object within an ObjectFactory element.
            ObjectFactory factory = new ObjectFactory();
            JAXBElement<MetadataType> element = factory.createMetadata(metaType);
            // Create the marshaller for the ObjectFactory and marshal out the result.
            Marshaller marshaller = createMarshaller(formattedOutput);
            marshaller.marshal(element, writer);
        } catch (Exception e) {
            String message = "Unable to marshal content class";
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

    /**
     * Marshal a ContentClassMetadata entity to an XML text representation.
     * @param metadata   The ContentClassMetadata to marshal out.
     * @return   The XML text representing the ContentClassMetadata.
     * @throws ContentClassPersistenceException   For marhaller or writer errors.
     */
    public String marshalContentClassMetadata(ContentClassMetadata metadata, boolean formattedOutput) throws ContentClassPersistenceException {
    	// Only null short-circuits; empty metadata still goes to the marshaller.
    	if (metadata == null) {
    		return null;
    	}
    	StringWriter writer = new StringWriter();
    	marshalContentClassMetadata(metadata, writer, formattedOutput);
    	return writer.toString();
    }
    
    /**
     * Marshal a ContentClassMetadata entity to an XML text representation.
     * @param metadata   The ContentClassMetadata to marshal out.
     * @return   The XML text representing the ContentClassMetadata.
     * @throws ContentClassPersistenceException   For marhaller or writer errors.
     */
    public String marshalContentClassMetadata(ContentClassMetadata metadata) throws ContentClassPersistenceException {
    	return marshalContentClassMetadata(metadata, false);
    }
    
    /**
     * Unmarshal ContentClass XML from a given Reader container.
     * @param reader   The reader for a ContentClass XML text.
     * @return   The constructed ContentClass.
     * @throws ContentClassPersistenceException   For unmarshaller or reader errors.
     */
    public ContentClass unmarshalContentClass(Reader reader) throws ContentClassPersistenceException {
        try {
            // Unmarshal the given string into a ContentClassType.
            Unmarshaller unmarshaller = createUnmarshaller();
            JAXBElement<ContentClassType> element = (JAXBElement<ContentClassType>) unmarshaller.unmarshal(createXmlStreamReader(reader));
            ContentClassType ccType = element.getValue();
            // Convert the ContentClassType into a ContentClass.
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            return jaxbFactory.createContentClass(ccType);
        } catch (Exception e) {
            String message = "Unable to unmarshal content class";
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

    /**
     * Unmarshal ContentClass XML from a given String container.
     * @param xml   The String container for a ContentClass XML text.
     * @return   The constructed ContentClass.
     * @throws ContentClassPersistenceException   For unmarshaller or reader errors.
     */
    public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
    	if (xml == null)
    		return null;
    	Reader reader = new StringReader(xml);
    	return unmarshalContentClass(reader);
    }
    
    /**
     * Unmarshal ContentClassMetadata XML from a given Reader container.
     * @param reader   The reader for the metadata XML text.
     * @return   The ContentClassMetadata.
     * @throws ContentClassPersistenceException   For unmarshaller or reader errors.
     */
    public ContentClassMetadata unmarshalContentClassMetadata(Reader reader) throws ContentClassPersistenceException {
        try {
            // Unmarshal the given string into a MetadataType.
            Unmarshaller unmarshaller = createUnmarshaller();
            // Reading metadata from full content class XML fails at this cast and is reported as
            // an unmarshal error.
            JAXBElement<MetadataType> element = (JAXBElement<MetadataType>) unmarshaller.unmarshal(createXmlStreamReader(reader));
            MetadataType metaType = element.getValue();
            // Convert the MetadataType into a ContentClassMetadata.
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            return jaxbFactory.createContentClassMetadata(metaType);
        } catch (Exception e) {
            String message = "Unable to unmarshal content class";
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

    /**
     * Unmarshal ContentClassMetadata XML from a given String container.
     * @param xml   The String container for the metadata XML text.
     * @return   The ContentClassMetadata.
     * @throws ContentClassPersistenceException   For unmarshaller or reader errors.
     */
    public ContentClassMetadata unmarshalContentClassMetadata(String xml) throws ContentClassPersistenceException {
    	// Null input yields null, which the Hibernate factory relies on for rows without metadata.
    	if (xml == null)
    		return null;
    	Reader reader = new StringReader(xml);
    	return unmarshalContentClassMetadata(reader);
    }
    
    /**
     * A new JAXBContext is built on every call.
     */
    private Marshaller createMarshaller(boolean formattedOutput) throws JAXBException {
		// Create a jaxb marshaller for the content class model
		JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
		Marshaller marshaller = jaxbContext.createMarshaller();
		// Formatting is set only when requested; otherwise the marshaller default applies.
		if (formattedOutput) {
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		}
    	return marshaller;
	}

    private Unmarshaller createUnmarshaller() throws JAXBException {
    	// Create a jaxb unmarshaller for the content class model
		JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
		return jaxbContext.createUnmarshaller();
    }

    /**
     * Parsing goes through StAX so the DTD and external entity settings apply to every unmarshal
     * path in this class.
     */
    private XMLStreamReader createXmlStreamReader(Reader reader) throws XMLStreamException {
    	// Reject DTDs and external entities in the incoming XML
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// With DTD support off, a document carrying a DOCTYPE is not expanded; parse errors from
		// it surface through the callers' catch blocks.
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return inputFactory.createXMLStreamReader(reader);
    }
    
}
