/*
 * Reads and writes content classes, partner overrides and standalone metadata as XML, either
 * through streams or as strings. Each public method converts between entities and JAXB objects
 * through a new ContentClassJaxbFactory. It wraps the root through ObjectFactory when writing or
 * takes it from the unmarshaller when reading, and runs JAXB over the model package. Every parse
 * goes through createSecureSource, and every failure is logged and rethrown as
 * ContentClassPersistenceException. The String overloads return null for null input and otherwise
 * delegate to the Reader or Writer forms; calls share no state.
 */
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
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ContentClassJaxbService {

    /**
     * Package of the model classes; JAXBContext.newInstance needs that package to hold an
     * ObjectFactory or a jaxb.index listing.
     */
    private final String JAXB_CONTEXT_PATH = "com.sysavio.content.contentclass.jaxb.model";

    private static Logger logger = Logger
            .getLogger(ContentClassJaxbService.class);

    public ContentClassJaxbService() {
    }

    /**
     * A null class returns null here, while the Writer overloads have no such check: they fail
     * inside the factory, and the NullPointerException is wrapped.
     */
    public String marshalContentClass(final ContentClass cc,
            final boolean formatOutput)
            throws ContentClassPersistenceException {
        if (cc == null) {
            return null;
        }

        StringWriter writer = new StringWriter();
        marshalContentClass(cc, writer, formatOutput);
        return writer.toString();
    }

    /**
     * Writes unformatted XML.
     */
    public void marshalContentClass(final ContentClass cc, final Writer writer)
            throws ContentClassPersistenceException {
        marshalContentClass(cc, writer, false);
    }
    
    /**
     * Marshal content class without partner overrides
     * 
     * @param cc
     * @param writer
     * @param formatOutput
     * @throws ContentClassPersistenceException
     */
    public void marshalContentClass(final ContentClass cc, final Writer writer,
            final boolean formatOutput)
            throws ContentClassPersistenceException { 

        // Catching Exception also turns runtime failures in the factory, such as a null type or
        // usage, into ContentClassPersistenceException.
        try {
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            ContentClassType type = jaxbFactory.createContentClassType(cc);
            
            ObjectFactory factory = new ObjectFactory();
            // ObjectFactory wraps the type in the contentClass root element so the marshaller
            // knows which element name to write.
            JAXBElement<ContentClassType> root = factory
                    .createContentClass(type);

            Marshaller mar = createMarshaller(formatOutput);
            mar.marshal(root, writer);
        } catch (Exception ex) {
            String msg = "Unable to marshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }

    /**
     * Adds a partners element built from the list; a null or empty list gives the same XML as
     * marshalContentClass.
     */
    public void marshalContentClassWithPartners(final ContentClass cc, List<ContentClassPartner> partners, 
            final Writer writer, final boolean formatOutput)
            throws ContentClassPersistenceException {
        
        try {
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            ContentClassType type = jaxbFactory.createContentClassTypeWithPartners(cc, partners);
                    
            ObjectFactory factory = new ObjectFactory();
            JAXBElement<ContentClassType> root = factory
                    .createContentClass(type);

            Marshaller mar = createMarshaller(formatOutput);
            mar.marshal(root, writer);
        } catch (Exception ex) {
            String msg = "Unable to marshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }    
    }
    
    public String marshalContentClassWithPartners(final ContentClass cc, List<ContentClassPartner> partners,
            final boolean formatOutput)
            throws ContentClassPersistenceException {
        if (cc == null) {
            return null;
        }

        StringWriter writer = new StringWriter();
        marshalContentClassWithPartners(cc, partners, writer, formatOutput);
        return writer.toString();
    }
    
    /** Unmarshal content class, with partner overrides
     * 
     * @param reader
     * @param partners
     * @return
     * @throws ContentClassPersistenceException
     */
    public ContentClass unmarshalContentClassWithPartners(final Reader reader, List<ContentClassPartner> partners)
            throws ContentClassPersistenceException {
        // partners is an output list: it is cleared and refilled only when it is non-null and the
        // XML has a partners element, and otherwise keeps its contents. Each partner gets the
        // class's name, since its element does not carry one.
        try {            
            Unmarshaller umar = createUnmarshaller();
            
            // The unchecked cast is checked only at runtime: a document with another root, such as
            // a metadata document, fails with ClassCastException here or at getValue, and that
            // exception is wrapped below.
            JAXBElement<ContentClassType> root = (JAXBElement<ContentClassType>) umar
                    .unmarshal(createSecureSource(reader));
            ContentClassType type = root.getValue();

            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            ContentClass cc = jaxbFactory.createContentClass(type);
            // createContentClass returns null only when the root carries no value.
            if (cc == null) {
                return null;
            }
            
            List<ContentClassPartnerType> pTypeList = null;
            if (type.getPartners() != null) {
                pTypeList = type.getPartners().getPartner();
            }

            if (partners != null && pTypeList != null) {
                partners.clear();
                for (ContentClassPartnerType pType : pTypeList) {
                    ContentClassPartner ccp = jaxbFactory.createContentClassPartner(pType);
                    ccp.setContentClassName(cc.getName());
                    partners.add(ccp);
                }
            }
           
            return cc;
            
        } catch (Exception ex) {
            String msg = "Unable to unmarshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }
    
    public ContentClass unmarshalContentClassWithPartners(final String xml, List<ContentClassPartner> partners)
            throws ContentClassPersistenceException {     
        if (xml == null) {
            return null;
        }
        
        StringReader reader = new StringReader(xml);
        return unmarshalContentClassWithPartners(reader, partners);
    }
    
    /**
     * Writes unformatted XML.
     */
    public void marshalContentClassMetadata(final ContentClassMetadata metadata,
            final Writer writer) throws ContentClassPersistenceException {
        marshalContentClassMetadata(metadata, writer, false);
    }

    public void marshalContentClassMetadata(final ContentClassMetadata ccMetadata,
            final Writer writer, final boolean formatOutput)
            throws ContentClassPersistenceException {

        try {
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            MetadataType metadata = jaxbFactory.createMetadataType(ccMetadata);
            
            ObjectFactory factory = new ObjectFactory();
            JAXBElement<MetadataType> root = factory
                    .createMetadata(metadata);

            Marshaller mar = createMarshaller(formatOutput);
            mar.marshal(root, writer);
        } catch (Exception ex) {
            String msg = "Unable to marshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }

    public String marshalContentClassMetadata(final ContentClassMetadata ccMetadata,
            final boolean formatOutput)
            throws ContentClassPersistenceException {
        // Only this String form returns null for null metadata; empty metadata is not null and
        // still goes through the Writer form.
        if (ccMetadata == null) {
            return null;
        }
        
        StringWriter writer = new StringWriter();
        marshalContentClassMetadata(ccMetadata, writer, formatOutput);
        return writer.toString();
    }

    public String marshalContentClassMetadata(final ContentClassMetadata ccMetadata)
        throws ContentClassPersistenceException {
        
        return marshalContentClassMetadata(ccMetadata, false);
    }

    /**
     * Ignores any partners element in the document; unmarshalContentClassWithPartners reads those.
     */
    public ContentClass unmarshalContentClass(final Reader reader) 
            throws ContentClassPersistenceException {
        try {
            Unmarshaller umar = createUnmarshaller();

            JAXBElement<ContentClassType> root = (JAXBElement<ContentClassType>) umar
                    .unmarshal(createSecureSource(reader));
            ContentClassType metadata = root.getValue();

            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            return jaxbFactory.createContentClass(metadata);

        } catch (Exception ex) {
            // Unlike the other unmarshal methods, this message also carries the cause's own text.
            String msg = "Unable to unmarshal content class: " + ex.getMessage();
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }   

    public ContentClass unmarshalContentClass(final String xml)
            throws ContentClassPersistenceException {
        
        if (xml == null) {
            return null;
        }
                
        StringReader reader = new StringReader(xml);
        return unmarshalContentClass(reader);
    }
    
    /**
     * Expects a document whose root is the metadata element, as written by
     * marshalContentClassMetadata; the metadata version is not checked.
     */
    public ContentClassMetadata unmarshalContentClassMetadata(final Reader reader) 
            throws ContentClassPersistenceException {

        try {
            Unmarshaller umar = createUnmarshaller();

            JAXBElement<MetadataType> root = (JAXBElement<MetadataType>) umar
                    .unmarshal(createSecureSource(reader));
            MetadataType metadata = root.getValue();
            
            ContentClassJaxbFactory jaxbFactory = new ContentClassJaxbFactory();
            return jaxbFactory.createContentClassMetadata(metadata);
        } catch (Exception ex) {
            String msg = "Unable to unmarshal content class";
            logger.error(msg, ex);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }   

    public ContentClassMetadata unmarshalContentClassMetadata(final String xml)
            throws ContentClassPersistenceException {
        
        if (xml == null) {
            return null;
        }
                
        StringReader reader = new StringReader(xml);
        return unmarshalContentClassMetadata(reader);
    }
    
    /**
     * Builds a fresh JAXBContext on every call and caches nothing between calls; without
     * formatOutput the marshaller keeps JAXB's default unformatted output.
     */
    private Marshaller createMarshaller(final boolean formatOutput)
            throws JAXBException {
        JAXBContext jc = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
        Marshaller mar;
        mar = jc.createMarshaller();
        if (formatOutput) {
            mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        }
        return mar;
    }

    /**
     * No schema is set on the unmarshaller, so documents are not validated against one.
     */
    private Unmarshaller createUnmarshaller() throws JAXBException {
    	JAXBContext jc = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
        return jc.createUnmarshaller();
    }

    // Parses input with external entities and external DTDs disabled
    private Source createSecureSource(final Reader reader)
            throws ParserConfigurationException, SAXException {
        // Namespace awareness lets JAXB match the parsed elements' namespaces to the model's
        // bindings.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // setFeature throws if the parser does not recognize a feature name, and the calling
        // unmarshal methods turn that into ContentClassPersistenceException.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // A new parser is made on every call, and the returned source reads from the caller's
        // reader.
        XMLReader xmlReader = spf.newSAXParser().getXMLReader();
        return new SAXSource(xmlReader, new InputSource(reader));
    }
}
