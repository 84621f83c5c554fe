package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Manager manages <code>TitleAssetProperty</code> DB operations.
 *
 */
public interface ITitleAssetPropertyManager extends Service {

    /**
     * Returns a persisted TitleAssetProperty by id.
     *
     * @param id
     *            id of the TitleAssetProperty to retrieve
     * @return the TitleAssetProperty
     */
    TitleAssetProperty get(long id);

    /**
     * Returns a list of TitleAssetProperty objects by titleId.
     *
     * @param titleId
     *            the Title Id of the objects to be retrieved
     * @return List of TitleAssetProperty objects
     */
    List<TitleAssetProperty> getByTitle(long titleId);

    /**
     * Returns an list of TitleAssetProperty by titleId and assetPropertyPath.
     *
     * @param titleId
     *            the Title Id of the objects to be retrieved
     * @param assetPropertyPath
     *            the asset property path of the objects
     * @throws IllegalArgumentException
     *             if any of the parameters is null
     * @return List of TitleAssetProperty objects
     */
    List<TitleAssetProperty> getByTitleAsset(long titleId, String assetPropertyPath);

    /**
     * Returns an list of TitleAssetProperty by titleId and assetId.
     *
     * @param titleId
     *            the Title Id of the objects to be retrieved
     * @param assetId
     *            the asset Id
     * @return List of TitleAssetProperty objects
     */
    List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId);

    /**
     * Returns an list of TitleAssetProperty by titleId, assetId, and assetPropertyPath.
     *
     * @param titleId
     *            the Title Id of the objects to be retrieved
     * @param assetId
     *            the asset Id
     * @param assetPropertyPath
     *            asset property path of the objects
     * @throws IllegalArgumentException
     *             if any of the parameter is null
     * @return List of TitleAssetProperty objects
     */
    List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId, String assetPropertyPath);

    /**
     * Creates or updates the TitleAssetProperty.
     *
     * @param titleAssetProperty
     * @return TitleAssetProperty Object containing generated values
     * @throws IllegalArgumentException
     *             if the parameter is null or empty
     */
    TitleAssetProperty save(TitleAssetProperty titleAssetProperty);

    /**
     * Deletes an TitleAssetProperty. This method performs a hard delete.
     *
     * @param id
     *            the id of the TitleAssetProperty to be removed
     * @return true if the object was actually deleted
     */
    boolean delete(long id);

    /**
     * Deletes all the TitleAssetProperty by titleId. This method performs a hard delete.
     *
     * @param titleId
     *            the title Id of the objects to be removed
     */
    void deleteByTitle(long titleId);

    /**
     * Deletes all the TitleAssetProperty by titleId and assetId. This method performs a hard delete.
     *
     * @param titleId
     *            the title Id of the objects to be removed
     * @param assetId
     *            the asset id of the objects to be removed
     */
    void deleteByTitleAsset(long titleId, long assetId);
}
