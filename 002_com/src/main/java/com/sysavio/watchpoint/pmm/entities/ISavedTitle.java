package com.sysavio.watchpoint.pmm.entities;

import java.util.List;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

/**
 * The result of saving a title: the title as stored and the validation messages the save produced.
 */
public interface ISavedTitle {

    Title getTitle();

    List<TitleValidationMessage> getValidationMessages();

    /**
     * The error messages of the save as an exception, or null when the save produced no error.
     */
    TitleValidationException getValidationError();
}
