package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.workflow.core.service.Service;

/**
 * Registration returns the title the file was matched to. A failure is reported as
 * TitleServiceException rather than a null result.
 */
public interface ITitleFileManager extends Service {

    /**
     * Register a file to a title.
     *
     * @param request Request object containing all desired fields.
     * @return The title it was found for.
     * @throws TitleServiceException If it cannot manage the file for the title.
     */
    public ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException;
}
