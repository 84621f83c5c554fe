package com.sysavio.watchpoint.pmm.title.bind;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.bind.EntityMarshaller;

import java.io.IOException;
import java.io.InputStream;

import org.exolab.castor.mapping.Mapping;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Marshaller for Title to XML.
 */
public class TitleMarshaller {

	// Mapping resource path on the classpath
	private static final String MAPPING = "com/sysavio/watchpoint/pmm/entities/bind/mapping.xml";
	
	/*
	 * Default Constructor: for subclassing.
	 */
	protected TitleMarshaller() {
	}
	
	/**
	 * Return a new instance of the object.
	 * @return TitleMarshaller A new instance of the object.
	 */
	public static TitleMarshaller newInstance() {
		return new TitleMarshaller();
	}
	
	/**
	 * Marshall the title to an XML <code>Node</code>.
	 * @param title The title.
	 * @return Node The XML node.
	 */
	public Node marshal(Title title) {
		Node node = null;

		// The mapping file is read from the classpath on every call, so each marshal pays for
		// loading and parsing it again.
		InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(MAPPING);
		// A missing mapping resource surfaces as a bare NullPointerException with no message.
		if (inputStream == null) {
			throw new NullPointerException();
		}

		Mapping mapping = new Mapping();
		InputSource source = new InputSource(inputStream);
		try {
			mapping.loadMapping(source);

			// The Castor mapping must be loaded before the entity marshaller can use it. Castor
			// reads the stream only then, so it is closed after marshalling.
			EntityMarshaller<Title> marshaller = EntityMarshaller.newInstance();
			node = marshaller.marshal(title, mapping);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// The mapping is already read; a failed close leaves nothing to recover.
			}
		}

		return node;
	}
	
}
