/*
 * Marshals an entity to DOM using the bundled mapping.xml: each call loads the mapping from the
 * classpath and hands it to EntityMarshaller.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import java.io.IOException;
import java.io.InputStream;

import org.exolab.castor.mapping.Mapping;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Marshaller<E>{
	
	private static final String MAPPING="com/sysavio/watchpoint/pmm/entities/bind/mapping.xml";

	
	
	public Node marshal(E entity)
	{
	    Node node=null;
	    
	    ClassLoader loader = getClass().getClassLoader();
	    InputStream inputStream = loader.getResourceAsStream (MAPPING);
	    // A missing mapping resource is reported as a bare NullPointerException before any work is
	    // done.
	    if ( inputStream == null )
	    {
	    	throw new NullPointerException();
	    }
	    Mapping mapping = new Mapping ();
	    try
	    {
	    mapping.loadMapping ( new InputSource ( inputStream ) );
	    
		EntityMarshaller<E> entityMarshaller= EntityMarshaller.newInstance();
	    node=entityMarshaller.marshal(entity,mapping);
	    }
	    finally
	    {
	    	// Closes the stream whether or not loading or marshalling threw.
	    	try
	    	{
	    		inputStream.close();
	    	}
	    	catch ( IOException e )
	    	{
	    		// ignore close failure
	    	}
	    }
	    return node;
	}
	
}
