package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;
import java.util.Set;

/**
*
* This is the partner manager interface through which other watch point modules
* can make calls to manipulate Partner and related properties.
*
*/
public interface IPartnerManagement {

	/**
	 * Retrieves all Partners based on search criteria.
	 *
	 * @param searchCriteria - Search criteria
	 *
	 * @return List<Partner> - a list of Partner objects
	 */
	public List<Partner> getPartnersBySearchCriteria(SearchCriteria searchCriteria);

	/**
	 * Creates a new Partner.
	 *
	 * @param partner - a Partner instance to be added to the data store
	 *
	 * @return Partner - the created Partner
	 */
	public Partner createPartner(Partner partner);

	/**
	 * Retrieves a Partner having a specified id.
	 *
	 * @param id - long value representing a Partner id
	 *
	 * @return Partner - the Partner identified by the id, null if not found
	 */
	public Partner getPartner(long id);

	/**
	 * Deletes an Partner in the data store.
	 *
	 * @param id - long value representing an Partner id
	 *
	 * @return boolean - value indicating success or failure
	 * @throws DataOperationException 
	 */
	public boolean deletePartner(long id) throws DataOperationException;

	/**
	 * Retrieves all active Partners defined in the data store.
	 *
	 *
	 * @return List<Partner> - a list of Partner objects
	 */
	public List<Partner> getAllActivePartners();

	/**
	 * Updates a Partner.
	 *
	 * @param partner
	 *
	 * @return Partner - the updated Partner
	 */
	public Partner updatePartner(Partner partner);

	/**
	 * Retrieves a Partner for the specified source.
	 *
	 * @param source - the source identifying the Partner
	 *
	 * @return Partner
	 */
	public Partner getSourcePartner(final String source);
	
	/**
	 * Retrieves all the Partner and their PMP Id's, which are associated with 
	 * the context and service of their corresponding titles.
	 * 
	 * @param contextId
	 */
	public Set<Partner> getAllPartnersAssociatedWithService(long contextId);
	
	/**
	 * Retrieves the count of active Partners defined in the data store.
	 *
	 *
	 * @return int - The count of Partner objects
	 */
	int getTotalActivePartnerCount();
}
