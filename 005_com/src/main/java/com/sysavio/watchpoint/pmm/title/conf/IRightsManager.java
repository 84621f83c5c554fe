package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Date;

/**
 * Checks that a title's rights allow it on a date (the licence window of its metadata); a title
 * outside its window is refused with an exception. The implementation is named by the metadata
 * plug-in (see RightsManagerFactory).
 */
public interface IRightsManager {

    void isLicensed(Title title, Date date);
}
