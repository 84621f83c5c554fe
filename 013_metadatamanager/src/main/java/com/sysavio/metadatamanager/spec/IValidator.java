package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.validation.ValidationError;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Validates a metadata document; an empty list means the document is valid.
 */
public interface IValidator {

	public List<ValidationError> validate(Document doc);
}
