package com.sysavio.watchpoint.pmm.title.bind;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.bind.EntityUnmarshaller;

import java.io.IOException;
import java.io.InputStream;

import org.exolab.castor.mapping.Mapping;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Unmarshaller for Title XML objects to entities.
 */
public class TitleUnmarshaller {

	// Mapping resource path on the classpath
	private static final String MAPPING = "com/sysavio/watchpoint/pmm/entities/bind/mapping.xml";

	/*
	 * Default Constructor: made protected to facilitate subclassing.
	 */
	protected TitleUnmarshaller() {
	}

	/*
	 * Return a new instance of the object.
	 * @return TitleUnmarshaller A new instance of the object.
	 */
	public static TitleUnmarshaller newInstance() {
		return new TitleUnmarshaller();
	}

	/**
	 * Unmarshal the XML node into a Title object.
	 * @param node The XML node.
	 * @return Title The title.
	 */
	public Title unmarshal(Node node) {
		Title title = null;

		// The mapping resource is looked up through this class's own class loader, so it must be
		// visible to that loader.
		InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(MAPPING);
		// A missing mapping.xml fails here with a NullPointerException that carries no message.
		if (inputStream == null) {
			throw new NullPointerException();
		}

		try {
		Mapping mapping = new Mapping();
		InputSource inputSource = new InputSource(inputStream);
		// The same mapping file is used for both marshalling and unmarshalling, so the XML
		// produced by one is read back by the other.
		mapping.loadMapping(inputSource);

		EntityUnmarshaller<Title> unmarshaller = EntityUnmarshaller.newInstance();
		title = unmarshaller.unmarshal(node, mapping);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// nothing more can be done with the stream
			}
		}

		return title;
	}
	
}
