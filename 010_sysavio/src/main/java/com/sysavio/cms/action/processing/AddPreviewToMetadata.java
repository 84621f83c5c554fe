package com.sysavio.cms.action.processing;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * This is an implementation of the ActionHandler interface that adds a
 * preview asset to the ADI metadata file.
 * <p>
 * The following steps are involved with this step:
 * <p>
 * <ol>
 * <li>Add a new Asset / Metadata / AMS node under the ADI Asset</li>
 * <li>Set the AMS Asset_Class to <i>preview</i></li>
 * <li>Set the AMS Asset_ID to &lt;provider&gt;&lt;unique-asset-id&gt;</li>
 * <li>Set the AMS Product and Provider to those of the package</li>
 * <li>Set the Content to the preview file name</li>
 * <li>Set the App_Data Type to <i>preview</i></li>
 * <li>Set the App_Data Content_CheckSum to the checksum for the preview
 * file</li>
 * <li>Set the App_Data Content_FileSize to the file size for the preview
 * file</li>
 * </ol>
 */
public class AddPreviewToMetadata implements ActionHandler {

    public AddPreviewToMetadata() {
        super();
    }

    @Override
    public void execute(ExecutionContext context) throws Exception {
    	// Each execution uses a new helper instance, so no field state carries over between
    	// tokens.
    	new AddPosterOrPreviewToMetadata().addPreview(context);
    }
}
