package com.sysavio.watchpoint.studio.ui.sync;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

/**
 * The Interface IUpdateElement.
 */
public interface IUpdateElement extends IDiff {
	
	/**
	 * Gets the local model DTO.
	 *
	 * @return the data transfer object to support commands involving persistence 
	 */
	public IWatchPointDTO getLocalModel();
}
