package com.sysavio.watchpoint.pmm.title;

import com.sysavio.workflow.core.service.Service;

import java.io.InputStream;

/**
 * Reads the thumbnail shown for a title.
 */
public interface ITitleThumbnailReader extends Service {

	InputStream getThumbnail(long titleId);
}
