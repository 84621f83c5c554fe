package com.sysavio.watchpoint.studio.service;

import java.util.List;
import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

/**
 * Thrown when an element cannot be deleted because other elements refer to it; carries the referring elements.
 */
public class ReferenceDeletionException extends ServiceException {

	private static final long serialVersionUID = 1L;

	private final List<IWatchPointDTO> references;

	public ReferenceDeletionException(ServiceErrorCode errorCode, List<IWatchPointDTO> references) {
		super(errorCode);
		this.references = references;
	}

	public List<IWatchPointDTO> getReferences() {
		return references;
	}
}

