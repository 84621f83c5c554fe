package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Service that stores and looks up title resource records in the database.
 */
public interface ITitleResourceManager extends Service {
    /**
     * Gets the TitleResource object by ID.
     * 
     * @param id
     * @return the TitleResource
     */
    TitleResource get(Long id);

    /**
     * Save the TitleResource in DB.
     * 
     * @param titleResource
     * @return TitleResource together with its new ID.
     */
    TitleResource save(TitleResource titleResource);

    /**
     * Delete a TitleResource with the specified ID.
     * 
     * @param id
     * @return a boolean flag indicating whether the delete operation succeeded or not.
     */
    boolean delete(Long id);
    
    /**
     * Delete Title Resources from DB.
     * This does not delete physical files.
     * 
     * @param resources list of title resources to delete.
     * @return int number of resources no longer in database
     */
    int batchDeleteFromDB(List<TitleResource> resources);

    /**
     * Obtain TitleResource(s) by Title ID.
     * 
     * @param id
     *            the title ID
     * @return List of TitleResource
     */
    List<TitleResource> getByTitle(Long id);

    /**
     * Obtain All TitleResource(s) that do not belong to a valid Title
     * 
     * @return List of TitleResource
     */

    List<TitleResource> getOrphans();
    
    /**
     * Obtain All TitleResource(s) whose Titles are deleted
     * 
     * @return List of TitleResource
     */
    List<TitleResource> getByDeletedTitles();

    /**
     * Obtain the TitleResource by path
     *
     * @param path
     * @return List of TitleResource
     */
    List<TitleResource> getByPath(String path);
}
