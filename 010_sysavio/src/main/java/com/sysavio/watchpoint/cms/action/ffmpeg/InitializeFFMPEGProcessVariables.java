/*
 * Builds the keyframe directory path for an asset from the assetId process variable and stores it
 * as the process variable dir.
 */
package com.sysavio.watchpoint.cms.action.ffmpeg;

import java.io.File;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class InitializeFFMPEGProcessVariables  implements ActionHandler {

	/** the UID */
	private static final long serialVersionUID = -5476552838428097291L;
	
	/** the logger */
	private static final Logger logger = Logger.getLogger(InitializeFFMPEGProcessVariables.class);
	
	public void execute(ExecutionContext ec) throws Exception {
		String dir = null;
		
		String assetID = (String)ec.getVariable(FFMPEGVariables.ASSET_ID);
		// On Unix, assetId A1 gives /content/keyframes/A1/keyframes/.
		dir = FFMPEGVariables.DIR_PATH + assetID + File.separator + FFMPEGVariables.KEYFRAMES_PATH_NAME;
		ec.setVariable("dir", dir);
	}
}
