/* Stand-in for the workflow engine's XML helper of this package (outside product, not served): called members only. */
package com.sysavio.workflow.message.util;

import org.w3c.dom.Node;

/** The same helper as {@link com.sysavio.workflow.util.XMLDocumentUtility}, under this package's name. */
public final class XMLDocumentUtility {
	private XMLDocumentUtility() {
	}

	public static String convertToString(Node node) throws Exception {
		return com.sysavio.workflow.util.XMLDocumentUtility.convertToString(node);
	}
}
