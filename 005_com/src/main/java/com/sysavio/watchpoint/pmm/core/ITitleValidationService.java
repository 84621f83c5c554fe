package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * An additional validation of titles, found with java.util.ServiceLoader
 * (META-INF/services/com.sysavio.watchpoint.pmm.core.ITitleValidationService).
 */
public interface ITitleValidationService {

    List<TitleValidationMessage> validate(Title title, boolean isDraft);
}
