/*
 * Builds an object from a DOM node using a supplied Castor mapping, and rethrows Castor errors as
 * RuntimeException with the original cause.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Node;

public class EntityUnmarshaller<T> {
	
	protected EntityUnmarshaller()
	{
		
	}

	/**
	 * Static factory; T is inferred at the call site.
	 */
	public static <T> EntityUnmarshaller<T> newInstance()
	{
		return new EntityUnmarshaller<T>();
	}

	public T unmarshal(Node node,Mapping mapping)
	{
		T entity = null;
		Unmarshaller unmarshaller = new Unmarshaller();
		
		try {
			unmarshaller.setMapping(mapping);
			// Unchecked cast: generics are erased, so a wrong result type fails only where the
			// caller uses the value as T.
			entity = (T) unmarshaller.unmarshal(node);
		} catch ( MarshalException e ) {
			throw new RuntimeException( "Failed to unmarshal", e );
		} catch ( ValidationException e ) {
			throw new RuntimeException( "Failed to unmarshal", e );
		} catch ( MappingException e ) {
			throw new RuntimeException( "Invalid mapping file", e );
		}
		return entity;
	}
}
