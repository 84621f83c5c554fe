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
 * This class is a convenience class for marshaling, unmarshaling and manipulation of JAXB annotated classes.
 *
 */
public class ContentClassJaxbService
{
	/**
	 * Classpath for JAXB marshaling/unmarshaling.
	 */
	private final String JAXB_CONTEXT_PATH = "com.sysavio.content.contentclass.jaxb.model";
	
	/**
	 * Log4j Logger.
	 */
	private static Logger logger = Logger.getLogger(ContentClassJaxbService.class);

	/**
     * Marshals a ContentClass object out to a String (XML representation of the object/data).
     *
     * @param cc The ContentClass object that is to be marshaled from.
     * @param formatOutput <code>true</code> to format the XML
     * @return The ContentClass in XML.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public String marshalContentClass(ContentClass cc, boolean formatOutput) throws ContentClassPersistenceException
    {
    	// A null content class yields null rather than an empty document. The Writer overloads
    	// make no such check.
    	if (cc == null)
    	{
    		return (null);
    	}
    	
    	// The XML is built in memory and returned only after marshalling completes. On failure the
    	// exception propagates and no partial text is returned.
    	StringWriter writer = new StringWriter();
        marshalContentClass(cc, writer, formatOutput);
        return (writer.toString());
    }
    
    /**
     * Marshals a ContentClass out to a Writer (XML representation of the object/data).
     *
     * @param cc The ContentClass object that is to be marshaled from.
     * @param writer The Writer to marshal the ContentClass object to.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public void marshalContentClass(ContentClass cc, Writer writer) throws ContentClassPersistenceException
    {
    	// Output from this overload is always unformatted.
    	marshalContentClass(cc, writer, false);
    }

    /**
     * Marshals a ContentClass out to a Writer (XML representation of the object/data).
     *
     * @param cc The ContentClass object that is to be marshaled from.
     * @param writer The Writer to marshal the ContentClass object to.
     * @param formatOutput <code>true</code> to format the XML
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public void marshalContentClass(ContentClass cc, Writer writer, boolean formatOutput) throws ContentClassPersistenceException
    {
        try
        {
        	ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
        	ContentClassType type = jaxbFactory.createContentClassType(cc);
            
    		ObjectFactory factory = new ObjectFactory();
        	// The ObjectFactory wrapper supplies the root element, so the document root is the
        	// content class element and can be read back by unmarshalContentClass.
        	JAXBElement<ContentClassType> root = factory.createContentClass(type);
        	
    		// Each call builds its own marshaller, and with it a new JAXBContext (see
    		// createMarshaller). No marshaller is kept between calls.
    		Marshaller mar = createMarshaller(formatOutput);
            mar.marshal(root, writer);
        }
        catch (Exception ex)
        {
            // Every failure, including runtime exceptions from the factory, is logged and rethrown
            // as ContentClassPersistenceException, so callers see a single checked type.
            String msg = "Unable to marshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }
    
    /**
     * Marshals a ContentClass with its ContentClass Partner objects (combined) out to a Writer (XML representation of the object/data).
     *
     * @param cc The ContentClass object to marshal from.
     * @param partners List of ContentClassPartner objects to marshal from.
     * @param writer The Writer to write the marshal result to.
     * @param formatOutput <code>true</code> to format the XML.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public void marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners, Writer writer, boolean formatOutput) throws ContentClassPersistenceException
    {
        try
        {
        	ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();

        	// The partners are placed inside the same ContentClassType, so one document carries
        	// both the class and its partners. The result is read back by
        	// unmarshalContentClassWithPartners.
        	ContentClassType type = jaxbFactory.createContentClassTypeWithPartners(cc, partners);
            
    		ObjectFactory factory = new ObjectFactory();
        	JAXBElement<ContentClassType> root = factory.createContentClass(type);
        	
    		Marshaller mar = createMarshaller(formatOutput);
            mar.marshal(root, writer);
        }
        catch (Exception ex)
        {
            String msg = "Unable to marshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }
    
    /**
     * Marshals a ContentClass, with combined partner metadata out to a String (XML representation of the object/data).
     *
     * @param cc The ContentClass object that is to be marshaled from.
     * @param partners List of ContentClassPartner objects to marshal from.
     * @param formatOutput <code>true</code> to format the XML
     * @return The ContentClass in XML.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners, boolean formatOutput) throws ContentClassPersistenceException
    {
    	// A null content class yields null without marshalling, even when partners are supplied.
    	if (cc == null)
    	{
    		return (null);
    	}
    	
    	StringWriter writer = new StringWriter();
        marshalContentClassWithPartners(cc, partners, writer, formatOutput);
        return (writer.toString());
    }
    
    /**
     * Unmarshals a ContentClass/Partner combined out from a Reader (XML representation of the object/data).
     *
     * @param reader The Reader that is to be unmarshaled from.
     * @param partners List to add the ContentClassPartners to. If <code>null</code> then the ContentClassPartner objects will not be created.
     * @return The unmarshaled ContentClass.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public ContentClass unmarshalContentClassWithPartners(Reader reader, List<ContentClassPartner> partners) throws ContentClassPersistenceException
    {
        try
        {
        	Unmarshaller umar = createUnmarshaller();
            // The unchecked cast expects a content class root element. Another root fails with
            // ClassCastException here or at getValue, and the catch below wraps it. Parsing goes
            // through createXmlStreamReader, so DTDs and external entities are not processed.
            JAXBElement<ContentClassType> root = (JAXBElement) umar.unmarshal(createXmlStreamReader(reader));
            ContentClassType type = root.getValue();
            
        	ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
        	
            ContentClass cc = jaxbFactory.createContentClass(type);
            // If no content class is produced, the caller's partners list is left untouched.
            if (cc == null)
            {
            	return (null);
            }
            
            List<ContentClassPartnerType> pTypeList = null;
            if (type.getPartners() != null)
            {
            	pTypeList = type.getPartners().getPartner();
            }
            
            // A null list means partners are not wanted. A document without a partners element
            // also leaves the caller's list unchanged, so any earlier entries remain in it.
            if (partners == null || pTypeList == null)
            {
            	// not interested in/nothing to set
            	return (cc);
            }
            
            // Earlier contents are dropped only when the document actually carries partners. The
            // list is then refilled in document order.
            partners.clear();
            for (ContentClassPartnerType pType : pTypeList)
            {
            	ContentClassPartner ccp = jaxbFactory.createContentClassPartner(pType);
            	// Each partner is tied to the content class by the parsed class name, not by any
            	// name in the partner element.
            	ccp.setContentClassName(cc.getName());
            	partners.add(ccp);
            }

            return (cc);
        }
        catch (Exception ex)
        {
            String msg = "Unable to unmarshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }
    
    /**
     * Unmarshals a ContentClass/Partner combined out from a String (XML representation of the object/data).
     *
     * @param xml The String that is to be unmarshaled from.
     * @param partners List to add the ContentClassPartners to. If <code>null</code> then the ContentClassPartner objects will not be created.
     * @return The unmarshaled ContentClass.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException
    {
    	// Null XML yields null without creating a parser.
    	if (xml == null)
    	{
    		return (null);
    	}
    	StringReader reader = new StringReader(xml);
    	
    	return (unmarshalContentClassWithPartners(reader, partners));
    }
    
    /**
     * Marshals a ContentClassMetadata object out to a Writer (XML representation of the object/data).
     *
     * @param metadata The ContentClassMetadata object that is to be marshaled out.
     * @param writer The Writer to marshal the metadata object to.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public void marshalContentClassMetadata(ContentClassMetadata metadata, Writer writer) throws ContentClassPersistenceException
    {
    	// Output from this overload is always unformatted.
    	marshalContentClassMetadata(metadata, writer, false);
    }
    
    /**
     * Marshals a ContentClassMetadata object out to a Writer (XML representation of the object/data).
     *
     * @param ccMetadata The ContentClassMetadata object that is to be marshaled out.
     * @param writer The Writer to marshal the metadata object to.
     * @param formatOutput <code>true</code> to format the XML
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public void marshalContentClassMetadata(ContentClassMetadata ccMetadata, Writer writer, boolean formatOutput) throws ContentClassPersistenceException
    {
        try
        {
        	ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
        	MetadataType metadata = jaxbFactory.createMetadataType(ccMetadata);
        	
    		ObjectFactory factory = new ObjectFactory();
        	// Here the metadata element is the root, so this output must be read with
        	// unmarshalContentClassMetadata, not unmarshalContentClass.
        	JAXBElement<MetadataType> root = factory.createMetadata(metadata);
        	
    		Marshaller mar = createMarshaller(formatOutput);
            mar.marshal(root, writer);
        }
        catch (Exception ex)
        {
            String msg = "Unable to marshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }
    
    /**
     * Marshals a ContentClassMetadata object out to a String (XML representation of the object/data).
     *
     * @param ccMetadata The ContentClassMetadata object that is to be marshaled out.
     * @param formatOutput <code>true</code> to format the XML
     * @return The ccMetadata in XML.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public String marshalContentClassMetadata(ContentClassMetadata ccMetadata, boolean formatOutput) throws ContentClassPersistenceException
    {
    	// Null metadata yields null rather than an empty document.
    	if (ccMetadata == null)
    	{
    		return (null);
    	}
    	
    	StringWriter writer = new StringWriter();
        marshalContentClassMetadata(ccMetadata, writer, formatOutput);

        return (writer.toString());
    }
    
    /**
     * Marshals a ContentClassMetadata object out to a String (XML representation of the object/data).
     *
     * @param ccMetadata The ContentClassMetadata object that is to be marshaled out.
     * @return The ccMetadata in XML.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public String marshalContentClassMetadata(ContentClassMetadata ccMetadata) throws ContentClassPersistenceException 
    {
    	// Output from this overload is always unformatted.
    	return (marshalContentClassMetadata(ccMetadata, false));
    }

    /**
     * Unmarshals a ContentClass from a Reader (XML representation of the object/data).
     *
     * @param reader The Reader that is to be unmarshaled from.
     * @return The unmarshaled ContentClass.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public ContentClass unmarshalContentClass(Reader reader) throws ContentClassPersistenceException
    {
        try
        {
        	Unmarshaller umar = createUnmarshaller();
            // The cast expects a content class root element. A metadata document fails with
            // ClassCastException, which the catch below wraps.
            JAXBElement<ContentClassType> root = (JAXBElement) umar.unmarshal(createXmlStreamReader(reader));
            ContentClassType metadata = root.getValue();
        	ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            return jaxbFactory.createContentClass(metadata);
        }
        catch (Exception ex)
        {
            // Only this method puts the cause's message into the thrown exception. A null cause
            // message is appended as the text "null".
            String msg = new StringBuilder("Unable to unmarshal content class: ").append(ex.getMessage()).toString();
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }

    /**
     * Unmarshals a ContentClass from a String (XML representation of the object/data).
     *
     * @param xml The String that is to be unmarshaled from.
     * @return The unmarshaled ContentClass.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException
    {
    	if (xml == null)
    	{
    		return (null);
    	}
    	
    	StringReader reader = new StringReader(xml);
    	
    	return (unmarshalContentClass(reader));
    }

    /**
     * Unmarshals a ContentClassMetadata object from a Reader (XML representation of the object/data).
     *
     * @param reader The Reader that is to be unmarshaled from.
     * @return The unmarshaled ContentClassMetadata object
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public ContentClassMetadata unmarshalContentClassMetadata(Reader reader) throws ContentClassPersistenceException
    {
        try
        {
        	Unmarshaller umar = createUnmarshaller();
            // The cast expects a metadata root element. A content class document fails with
            // ClassCastException, which the catch below wraps.
            JAXBElement<MetadataType> root = (JAXBElement) umar.unmarshal(createXmlStreamReader(reader));
            MetadataType metadata = root.getValue();
        	ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            return jaxbFactory.createContentClassMetadata(metadata);
        }
        catch (Exception ex)
        {
            String msg = "Unable to unmarshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }

    /**
     * Unmarshals a ContentClassMetadata object from a String (XML representation of the object/data).
     *
     * @param xml The String that is to be unmarshaled from.
     * @return The unmarshaled ContentClassMetadata object.
     * @throws ContentClassPersistenceException Thrown on errors.
     */
    public ContentClassMetadata unmarshalContentClassMetadata(String xml) throws ContentClassPersistenceException
    {
    	if (xml == null)
    	{
    		return (null);
    	}
    	
    	StringReader reader = new StringReader(xml);
    	
    	return (unmarshalContentClassMetadata(reader));
    }

    /**
     * Creates a JAXB Marshaller.
     *
     * @param formatOutput <code>true</code> to format the XML
     * @return The marshaller.
     * @throws JAXBException Thrown on errors.
     */
    private Marshaller createMarshaller(boolean formatOutput) throws JAXBException
    {
		// The context path names the generated model package, which must hold an ObjectFactory or
		// jaxb.index for newInstance to succeed.
		JAXBContext jc = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
		Marshaller mar = jc.createMarshaller();
		// Without this property, the XML is written with no line breaks or indentation.
		if (formatOutput)
            mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return mar;
    }
    
    /**
     * Creates a JAXB Unmarshaller.
     *
     * @return The unmarshaller.
     * @throws JAXBException Thrown on errors.
     */
    private Unmarshaller createUnmarshaller() throws JAXBException
    {
 		// A new context is built for each unmarshaller from the same package as the marshaller, so
 		// both sides use the same model classes.
 		JAXBContext jc = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
 		return jc.createUnmarshaller();
    }

    /**
     * Creates an XML stream reader that does not process DTDs or external entities.
     *
     * @param reader The Reader to read the XML from.
     * @return The stream reader.
     * @throws XMLStreamException Thrown on errors.
     */
    private XMLStreamReader createXmlStreamReader(Reader reader) throws XMLStreamException
    {
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Both properties are set before the reader is created, so every reader from this factory
		// skips DTD processing and does not resolve external entities named in the document.
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// The given Reader is wrapped but never closed here, so closing it is left to the caller.
		return inputFactory.createXMLStreamReader(reader);
    }
}
