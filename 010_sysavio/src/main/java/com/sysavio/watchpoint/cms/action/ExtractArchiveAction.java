/*
 * Extracts the archive at archivePath into targetFolderPath as a template method:
 * prepareForExtract, open the archive, the pre-extract hook, copy all entries, the post-extract
 * hook, then close. The three hooks are empty here and protected so subclasses can add steps.
 * prepareForExtract runs before either path is read, so an override can set them.
 */
package com.sysavio.watchpoint.cms.action;

import com.sysavio.watchpoint.cms.util.ArchiveUtility;

import de.schlichtherle.io.File;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class ExtractArchiveAction implements ActionHandler {
    
    /** Generated. */
    private static final long serialVersionUID = 588772173852715206L;
    protected String archivePath;
    protected String targetFolderPath;
    
    public void execute(ExecutionContext executionContext) throws Exception {
        this.extractArchive(executionContext);
    }
    
    protected void extractArchive(ExecutionContext context)
        throws ActionException {
        this.prepareForExtract(context);
        File archiveFile = null;
        try {
            archiveFile = ArchiveUtility.openArchive(this.archivePath);
            File targetFolder = new File(this.targetFolderPath);
            performPreExtractTasks(context, archiveFile, targetFolder);
            // copyAllTo reporting false raises ActionException; the post-extract hook is then
            // skipped, but the finally block still closes the archive.
            if (!archiveFile.copyAllTo(targetFolder)) {
                String message = "Failed to extract contents of archive file: " + archiveFile + " to location: " + targetFolder;
                throw new ActionException(message);
            }
            performPostExtractTasks(context, archiveFile, targetFolder);
        } finally {
            // archiveFile stays null if openArchive throws, so nothing is closed in that case.
            if (archiveFile != null) {
                ArchiveUtility.closeArchive(archiveFile);
            }
        }
    }
    
    protected void prepareForExtract(ExecutionContext context) throws ActionException {
        // Method intentionally empty
    }
    
    protected void performPostExtractTasks(ExecutionContext context, File archiveFile, File targetFolder) throws ActionException {
        // Method intentionally empty
    }

    protected void performPreExtractTasks(ExecutionContext context, File archiveFile, File targetFolder) throws ActionException {
        // Method intentionally empty
    }
}
