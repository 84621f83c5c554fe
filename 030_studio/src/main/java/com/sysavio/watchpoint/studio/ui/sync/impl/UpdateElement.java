package com.sysavio.watchpoint.studio.ui.sync.impl;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IUpdateElement;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * A difference that replaces a local element by the remote one: it keeps the local model beside the remote model
 * and the remote element.
 */
public class UpdateElement extends Diff implements IUpdateElement {

	private final IWatchPointDTO localModel;

	public UpdateElement(IWatchPointDTO localModel, IWatchPointDTO remoteModel, SemanticElement remoteElement, DiffKind kind) {
		super(remoteModel, remoteElement, kind);
		this.localModel = localModel;
	}

	public IWatchPointDTO getLocalModel() {
		return localModel;
	}
}
