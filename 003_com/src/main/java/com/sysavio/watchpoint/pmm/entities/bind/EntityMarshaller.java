/*
 * Turns an entity into a new DOM Document with Castor and a mapping supplied by the caller,
 * rethrowing Castor errors as unchecked exceptions.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EntityMarshaller<T> {

	protected EntityMarshaller() { }
	
	/**
	 * This static factory is the only public way to get an instance, since the constructor is
	 * protected and the class holds no state.
	 */
	public static <T> EntityMarshaller<T> newInstance() {
		return new EntityMarshaller<T>();
	}
	
	public Node marshal(T entity, Mapping mapping) {
		Document out = null;
		try {
			// Each call builds a new empty Document as the marshalling target, so it returns a
			// separate tree that the marshaller fills.
			out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Marshaller marshaller = new Marshaller(out);
			marshaller.setMapping(mapping);
			marshaller.marshal(entity);
		} catch (MarshalException e) {
			throw new RuntimeException("Failed to marshal "+entity, e);
		} catch (ValidationException e) {
			throw new RuntimeException("Failed to marshal "+entity, e);
		} catch (ParserConfigurationException e) {
		} catch (MappingException e) {
			throw new RuntimeException("Invalid mapping file", e);
		}
		return out;
	}
}
