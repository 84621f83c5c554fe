/*
 * Turns an object into a new DOM document using a supplied Castor mapping, and rethrows Castor
 * marshalling and mapping errors as RuntimeException with the original cause.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EntityMarshaller<T> {
	
	protected EntityMarshaller()
	{
		
	}

	/**
	 * Static factory; the type parameter is inferred from the assignment target.
	 */
	public static <T> EntityMarshaller<T> newInstance()
	{
		return new EntityMarshaller<T>();
	}

	public Node marshal(T src,Mapping mapping)
	{
		Document document = null;
		try
		{		
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	
			// Each call builds a fresh empty document, and the Castor marshaller below writes the
			// object into it.
			document = factory.newDocumentBuilder().newDocument();
			
			org.exolab.castor.xml.Marshaller marshaller = new org.exolab.castor.xml.Marshaller( document );
			marshaller.setMapping( mapping );
			marshaller.marshal( src );
		}
		catch ( MarshalException e )
		{
			throw new RuntimeException( "Failed to marshal " + src, e );
		}
		catch ( ValidationException e )
		{
			throw new RuntimeException( "Failed to marshal " + src, e );
		}
		catch ( ParserConfigurationException e )
		{
		// ignore
		}
		catch ( MappingException e )
		{
			throw new RuntimeException( "Invalid mapping file", e );
		}
		return document;
	}
}
