/*
 * Declares the entry points through which arrived content reaches titles. Each method takes the
 * caller's source component, entity and id alongside its input, and returns a result object
 * describing what was mapped, saved or nationalized.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

/**
 * "PMM Service": maps arrived metadata, assets, packages, program lists and planners to titles.
 */
public interface IPMMService extends Service {

    /**
     * Result has status matched, no match or multiple matches, listing each mapped title as
     * [titleId|fileId|validationSuccess|assetType].
     */
    AssetMapInfo assetArrived(String filePath, String filterValue, Long titleId, Long assetId,
            String sourceComponentName, String sourceEntityName, String sourceId)
            throws PMMException, TitleValidationException;

    MetadataMapInfo metadataArrived(String filePath, Long assetId, boolean createIfNotExist,
            String sourceComponentName, String sourceEntityName, String sourceId)
            throws PMMException, TitleValidationException;

    /**
     * Result status is TITLES_MERGED or TITLES_NOT_FOUND, with the assets mapped per title.
     */
    TitleMapInfo packageArrived(String metadataFilePath, List<String> assetFilePaths, Long titleId,
            boolean createIfNotExist, String sourceComponentName, String sourceEntityName, String sourceId)
            throws PMMException, TitleValidationException;

    /**
     * Program lists and planners report only the saved title ids and throw no
     * TitleValidationException.
     */
    PlannerIngestInfo programListArrived(Collection<Title> titles, String sourceComponentName,
            String sourceEntityName, String sourceId) throws PMMException;

    PlannerIngestInfo plannersArrived(Collection<Planner> planners, String sourceComponentName,
            String sourceEntityName, String sourceId) throws PMMException;

    /**
     * Unlike the other methods, it throws no PMMException.
     */
    NationalizeTitleInfo nationalizeAndSave(Long titleId, String event, String sourceComponentName,
            String sourceEntityName, String sourceId) throws TitleValidationException;
}
