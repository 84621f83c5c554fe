/*
 * Editor input that holds a file and a WatchPoint DTO like its parent, but offers nothing for the
 * workbench to persist and restore.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IPersistableElement;

/**
 * This class is used for input files that aren't persistable to the workspace.
 */
public class NonPersistableFileEditorInput extends WPFileEditorInput
{
    
    public NonPersistableFileEditorInput(IFile file, IWatchPointDTO watchPointDTO)
    {
        super(file, watchPointDTO);
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }
    
    public boolean equals(Object o) 
    {
        // Because the other object must also be this subclass, a plain WPFileEditorInput never
        // equals one of these, even when both hold the same DTO.
        if (!(o instanceof NonPersistableFileEditorInput)) return false;
        return super.equals(o);
    }
    
}
