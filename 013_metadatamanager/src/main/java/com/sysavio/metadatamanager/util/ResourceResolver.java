package com.sysavio.metadatamanager.util;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves what a stylesheet imports or includes as a resource of a class loader (a plug-in's, or
 * the application's when none is given).
 */
public class ResourceResolver implements URIResolver {

	private final ClassLoader classLoader;

	public ResourceResolver() {
		this(ResourceResolver.class.getClassLoader());
	}

	public ResourceResolver(ClassLoader classLoader) {
		this.classLoader = classLoader != null ? classLoader : ResourceResolver.class.getClassLoader();
	}

	/**
	 * Null when the class loader has no such resource, so the processor resolves it itself.
	 */
	@Override
	public Source resolve(String href, String base) throws TransformerException {
		InputStream is = classLoader.getResourceAsStream(href);
		if (is == null) {
			return null;
		}
		StreamSource source = new StreamSource(is);
		source.setSystemId(href);
		return source;
	}
}
