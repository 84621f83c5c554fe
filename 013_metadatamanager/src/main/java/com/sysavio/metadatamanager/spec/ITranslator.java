package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.TranslationException;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Translates a metadata document between a specification and TTV; built by SpecificationBuilder
 * from the toTtvTranslator and fromTtvTranslator classes a plug-in names.
 */
public interface ITranslator {

	public Document translate(Document doc) throws TranslationException;

	/**
	 * Loader of the plug-in, used to resolve what the stylesheet imports.
	 */
	public void setClassLoader(ClassLoader loader);

	public void setXslStream(InputStream xslStream);
}
