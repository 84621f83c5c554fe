/*
 * Service contract, named by SERVICE_NAME, that sends one ResizeImageMsg describing a thumbnail
 * resize request.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.sysavio.workflow.core.service.Service;

public interface IThumbnailGeneratorProducer extends Service {
    public final static String SERVICE_NAME = "thumbnail.generator.service";

    public void sendThumbnailGeneratorMessage(ResizeImageMsg resizeImageMsg);
}
