package com.sysavio.content.metadata;

import com.sysavio.workflow.core.service.Service;

/**
 * Translates metadata field names: a field alias to its XPath, and an XPath between metadata
 * formats.
 */
public interface IMetadataService extends Service {

    String findFieldXPathByAlias(String fieldAlias);

    String translateXPath(String xpath);
}
