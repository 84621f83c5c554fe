/*
 * Reads and writes Specification objects as XML with JAXB, building a new JAXBContext for the
 * sibling jaxb package on each call. Both unmarshal overloads cast the root object to
 * Specification, so a document whose root maps to another class fails with ClassCastException;
 * JAXB failures propagate as JAXBException.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.File;
import java.io.Reader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class SpecificationJaxbService {
	
	public Specification unmarshal(Reader reader) throws JAXBException {
		// The context path is this class's package name plus ".jaxb".
		JAXBContext context = JAXBContext.newInstance(SpecificationJaxbService.class.getPackage().getName() + ".jaxb");
		Unmarshaller um =  context.createUnmarshaller();	
		return (Specification) um.unmarshal(reader);
	}
	
	public Specification unmarshal(String fileName) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(SpecificationJaxbService.class.getPackage().getName() + ".jaxb");
		Unmarshaller um =  context.createUnmarshaller();	
		// A relative fileName resolves against the process working directory.
		return (Specification) um.unmarshal(new File(fileName));
	}
	
	public void marshal(Specification spec, String fileName) throws JAXBException {
		File file = new File(fileName);      
		JAXBContext jaxbContext = JAXBContext.newInstance(SpecificationJaxbService.class.getPackage().getName() + ".jaxb");
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        // Output is indented, and the root element gets a noNamespaceSchemaLocation of
        // Specification.xsd.
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        jaxbMarshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "Specification.xsd");
        jaxbMarshaller.marshal(spec, file);
	}
}
