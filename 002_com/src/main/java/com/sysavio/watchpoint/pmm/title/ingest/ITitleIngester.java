/*
 * Declares a service that turns a metadata XML file, or a package folder with image files, into a
 * saved title. It also sends an ingested event for a title given by id or as an object, and
 * validates a title into a list of messages. Both ingest methods can fail with either an ingest or
 * a validation exception.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

public interface ITitleIngester extends Service {

    ISavedTitle ingestMetadata(String metadataXMlFilePath, String contentClassId, String partnerId, ITitleActionSource titleActionSource) throws TitleIngestException, TitleValidationException;

    ISavedTitle ingestPackage(String packagePath, String sourceId, List<String> imageFiles, String metadataXMlFilePath,
                              String partnerId, ITitleActionSource titleActionSource) throws TitleIngestException, TitleValidationException;

    void sendIngestedEvent(Long titleId);

    void sendIngestedEvent(Title title);

    List<TitleValidationMessage> validate(Title title);
}
