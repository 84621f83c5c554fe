package com.sysavio.watchpoint.pmm.service;

import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;
import java.util.Set;

/**
 * This keeps a list of all the services currently supported. Provides access to CRUD operations over Service objects.
 *
 */
public interface IServiceManagement {
    /**
     * Get list of all services that satisfy the search criteria
     * @param searchCriteria The search criteria
     * @return List of services that satisfy the search criteria. Will never return null. If no match found then empty List will be returned.
     */
    public List<Service> getServicesBySearchCriteria(SearchCriteria searchCriteria);
    
    /**
     * Create a new service.
     * @param service The service.
     * @return The persisted service. Id will be set in the service.
     */
    public Service createService(Service service);
    
    /**
     * Get the service with the given id.
     * @param serviceId The service id.
     * @return The service.
     */
    public Service getService(long serviceId);
    
    /**
     * Delete the service with the given id.
     * @param serviceId The service id.
     * return True if service deleted; false if service with the given id does not exist.
     */
    public boolean deleteService(long serviceId) throws DataOperationException;
    
    /**
     * Modify the given service.
     * @param service The service.
     * @return The persisted service.
     */
    public Service updateService(Service service);

    /**
     * Query all the associated services of a partner
     * @param partnerId
     * @return A set of services associated with a partner
     */
    public Set<Service> getAllServicesAssociatedWithPartner(long partnerId);
    
    /**
     * Get all active services.
     * @return The list of active services.
     */
    public List<Service> getAllActiveServices();
    
    /**
     * Get total number of services that are active
     * @return integer count of active services
     */
    public int getTotalActiveServiceCount();
    
}
