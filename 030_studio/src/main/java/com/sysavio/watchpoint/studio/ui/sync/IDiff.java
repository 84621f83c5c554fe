package com.sysavio.watchpoint.studio.ui.sync;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import org.jbpm.gd.common.model.SemanticElement;

/**
 *  
 * Interface to provide access to model first order differences for use by commands.
 * 
 *
 */
public interface IDiff {
	
	/**
	 * Gets the local model DTO.
	 *
	 * @return the data transfer object to support commands involving persistence 
	 */
	public IWatchPointDTO getModel();
	
	/**
	 * Gets the element.
	 *
	 * @return the semantic element describing local location of the change
	 */
	public SemanticElement getElement();

	/**
	 * Get the attribute data object that was changed
	 * 
	 * @return the object to be used by the command
	 */
	public String getAttribute();
	
	/**
	 * Returns the type of difference found in the model
	 * 
	 * @return DiffKind - one of {none, add, change, remove}
	 */
	public DiffKind getKind();
}
