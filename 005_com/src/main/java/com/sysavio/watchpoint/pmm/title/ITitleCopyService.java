package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * Copies titles and finds the copies of a title and the original of a copy.
 */
public interface ITitleCopyService extends Service {

    Title createTitleCopy(long titleId, boolean referenceOriginal) throws TitleCopyException;

    Title createTitleCopy(Title title, boolean referenceOriginal) throws TitleCopyException;

    Title overwriteTitleCopy(long titleCopyId) throws TitleCopyException;

    Collection<Title> getTitleCopies(long titleId);

    Collection<Long> getTitleCopyIds(long titleId);

    Title getOriginalTitle(long titleCopyId);

    Long getOriginalTitleId(long titleCopyId);
}
