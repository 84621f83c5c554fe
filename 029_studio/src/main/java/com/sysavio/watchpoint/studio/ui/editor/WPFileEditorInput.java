/*
 * File editor input that also carries a WatchPoint DTO and bases its identity on it. Inputs that
 * hold DTOs are equal when their DTOs are equal, whatever the file. Only inputs without a DTO fall
 * back to comparing files.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Extension to {@link FileEditorInput} for use with WP.
 */
public class WPFileEditorInput extends FileEditorInput
{
    
    IWatchPointDTO watchPointDTO;
    
    public WPFileEditorInput(IFile file, IWatchPointDTO watchPointDTO)
    {
        super(file);
        this.watchPointDTO = watchPointDTO;
    }
    
    /** @return the watchPointDTO. */
    public IWatchPointDTO getWatchPointDTO()
    {
        return this.watchPointDTO;
    }
    
    public int hashCode() 
    {
        // For example, a DTO hash of 10 gives 10 * 7 - 456 = -386, so inputs with equal DTOs hash
        // alike.
        return this.watchPointDTO == null ? super.hashCode() : this.watchPointDTO.hashCode() * 7 - 456;
    }
    
    public boolean equals(Object o) 
    {
        if (!(o instanceof WPFileEditorInput)) return false;
        WPFileEditorInput otherInput = (WPFileEditorInput)o;
        return this.watchPointDTO != null ? this.watchPointDTO.equals(otherInput.watchPointDTO) : otherInput.watchPointDTO == null && super.equals(o);
    }
    
}
