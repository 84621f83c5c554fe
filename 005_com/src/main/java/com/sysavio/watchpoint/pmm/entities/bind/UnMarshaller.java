/*
 * Loads the same classpath mapping.xml as Marshaller on each call and passes it with the node to
 * EntityUnmarshaller to rebuild the entity.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import java.io.IOException;
import java.io.InputStream;

import org.exolab.castor.mapping.Mapping;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class UnMarshaller<E> {
	
	
	private static final String MAPPING="com/sysavio/watchpoint/pmm/entities/bind/mapping.xml";
	
	public E unmarshal(Node node)
	{
	    E entity=null;
	    
	    ClassLoader loader = getClass().getClassLoader();
	    InputStream inputStream = loader.getResourceAsStream (MAPPING);
	    // Without the mapping resource it throws NullPointerException at once.
	    if ( inputStream == null )
	    {
	    	throw new NullPointerException();
	    }
	    Mapping mapping = new Mapping ();
	    try
	    {
	    	mapping.loadMapping ( new InputSource ( inputStream ) );
	    	
	    	EntityUnmarshaller<E> entityUnmarshaller= EntityUnmarshaller.newInstance();
	    	entity=entityUnmarshaller.unmarshal(node,mapping);
	    }
	    finally
	    {
	    	// Runs after success or failure, so the stream is always closed; close errors are
	    	// dropped.
	    	try { inputStream.close(); } catch (IOException e) { }
	    }
	    return entity;
	}
}
