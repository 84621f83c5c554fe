/*
 * Stand-in for the WST XML UI's new-XML-file generator, which no registry serves at a version that fits: only the
 * member the studio calls, handing the work on to the content model manager of WST XML core (served).
 */
package org.eclipse.wst.xml.ui.internal.wizards;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.ContentModelManager;

public class NewXMLGenerator {

	/**
	 * The content model (elements and their declarations) of the schema at the URI; a problem reading it is
	 * described in errorInfo (title, message) and gives null.
	 */
	public static CMDocument createCMDocument(String uri, String[] errorInfo) {
		CMDocument document = null;
		try {
			document = ContentModelManager.getInstance().createCMDocument(uri, "xsd");
		} catch (RuntimeException e) {
			if (errorInfo != null && errorInfo.length > 1) {
				errorInfo[0] = "Invalid schema";
				errorInfo[1] = e.getMessage();
			}
		}
		if (document == null && errorInfo != null && errorInfo.length > 1 && errorInfo[0] == null) {
			errorInfo[0] = "Invalid schema";
			errorInfo[1] = "No grammar could be read from " + uri;
		}
		return document;
	}
}
