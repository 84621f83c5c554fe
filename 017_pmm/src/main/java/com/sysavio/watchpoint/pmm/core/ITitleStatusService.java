/*
 * Declares how a Title's status is reported: asset and metadata receipt notices, a status refresh
 * from a ContentClass, and setting an end-to-end ready flag from a TitleStatus and action source.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

public interface ITitleStatusService {
    void sendAssetReceivedStatus(Title title, String assetId, String termId, String locationId, String message);

    void sendAssetReceivedStatus(Title title, String destinationType, Long version, String assetId, String language, String message);

    void sendMetadataReceivedStatus(Title title, String destinationType, String language, String message);

    void sendMetadataReceivedStatus(Title title, Long metadataVersion, String destinationType, String language, String message);

    void updateTitleStatus(Title title, ContentClass contentClass);

    /**
     * Unlike the receipt overloads, the caller names the status itself and supplies a force flag
     * and reason text.
     */
    void sendStatus(Title title, String statusName, String distributionType, boolean force, String termId, String locationId, String reason);

    void setE2ETitleReadyFlag(Title title, TitleStatus status, ITitleActionSource source);
}
