package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Told before and after a title is deleted. TitleManager finds the implementations with
 * java.util.ServiceLoader (META-INF/services).
 */
public interface ITitleDeleteCallback {

    void onBeforeDelete(Title title) throws TitleDeleteException;

    void onDelete(Title title) throws TitleDeleteException;
}
