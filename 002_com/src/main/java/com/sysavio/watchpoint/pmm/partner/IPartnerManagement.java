package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Also extends Serializable, so any implementing class is serializable and its state must be too.
 */
public interface IPartnerManagement extends Service, Serializable {

	/**
	 * Shared by all implementers and callers. findPartnersWithChildPartnersLevel still takes its
	 * own maxlevel argument, so this value does not bind that method.
	 */
	public static final int MAX_LEVEL = 3;

	public Partner getPartner(long id);

	public Partner getPartnerByContextId(long contextId);

	/** The partners associated with the service of this context id. */
	public Set<Partner> getAllPartnersAssociatedWithService(long contextId);

	public Partner getPartnerByName(String partner);

	/**
	 * The parameter is named partner but is matched as a provider id, unlike getPartnerByName.
	 */
	public Partner getPartnerByProviderId(String partner);

	public Partner getPartnerByLookupKey(String key);

	public Partner createPartner(Partner source);

	/**
	 * Create a copy of the partner source information, associate it to the targetId, and give back
	 * the copy.
	 */
	public Partner createPartnerCopy(Partner source, long targetId);

	public Partner updatePartner(Partner updSource);

	/**
	 * The only delete here that declares a checked exception; callers must handle
	 * DataOperationException.
	 */
	public boolean deletePartner(long id) throws DataOperationException;

	/**
	 * The partner types are varargs, so a caller may pass none at all. What an empty list means is
	 * left to the implementation.
	 */
	public List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria,
			PartnerType... type);

	public List<Partner> getAllActivePartners();

	/**
	 * Declares checked PMMException, unlike getSourceOrSelfPartner's lookup of the same source
	 * only in what it may return.
	 */
	public Partner getSourcePartner(String source) throws PMMException;

	public int getTotalActivePartnerCountForCurrentUser(PartnerType... partnerType);

	public int getNumberOfTenants();

	public boolean isPartnerActive(long partnerId);

	public boolean isPartnerTenant(long partnerId);

	/**
	 * Returns a <code>PartnerThumbnail</code> object represented by the specified PartnerUserThumbnail
	 * 
	 * @param assetId
	 * @return
	 */
	public PartnerThumbnail getPartnerThumbnail(long assetId);
	
	/**
	 * Returns a Collection of <code>PartnerThumbnail</code> objects represented by the specified Collection of PartnerUserThumbnail <code>assetId</code>'s
	 * 
	 * @param assetIds Collection of <code>assetId</code>'s
	 * @return
	 */
	public Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> assetIds);

	public PartnerThumbnail updatePartnerThumbnail(PartnerThumbnail partnerThumb);

	public List<Partner> getAllActivePartnersForCurrentUser();

	List<Partner> getAllActivePartnersForCurrentUserWithChildren();

	public List<Partner> getAllActivePartnerDTOsForCurrentUser();

	/**
	 * Get self partner id with deleted items.
	 *
	 * @param source the source
	 * @return the partner with id for import service
	 * @throws PMMException the PMM exception
	 */
	public Partner getSourceOrSelfPartner(String source) throws PMMException;

	/**
	 * Get total count of non-expired pitch schedules directly associated to a partner.
	 */
	public int countPitchSchedules(Long partnerId);

	/**
	 * Update a partner, while bypassing resource check, e.g. user can update things on the partner
	 * regardless if not licensed for those resources. This method relies on internal logic to derive
	 * security context.
	 * 
	 * @param source Partner information to update.
	 */
	public void updateServicePartner(Partner source);

	public List<Partner> findAllChildPartners(String parentName);

	/**
	 * Same lookup as the name-based overload, but keyed by numeric id.
	 */
	public List<Partner> findAllChildPartners(long parentId);

	public boolean hasChildPartners(long parentId);

	/**
	 * Takes the parent id as text, unlike findAllChildPartners(long) and hasChildPartners.
	 */
	public List<Partner> findDirectChildPartners(String parentId);

	public List<Partner> findPartnersWithChildPartnersLevel(String searchterm, int maxlevel);

	public int getTopLevelPartnersCountBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria,
			PartnerType... partnerType);

	/**
	 * Children and parent are matched by name, not id. The array form lets one call change several
	 * children under one parent.
	 */
	public void disassociateChildrenPartners(String[] childNames, String partnerName);

	public List<Partner> searchTopLevelPartnersByName(String searchname);

	/**
	 * Mirror of disassociateChildrenPartners; it uses the same name-based matching.
	 */
	public void associateChildrenPartners(String[] childNames, String partnerName);

	public boolean isPartnersDuplicatedInNameCaseInsensitive();

	/**
	 * Returns a String, not a boolean. Callers must not treat the result as a yes/no flag.
	 */
	public String checkDuplicateProviderIdPartner(String providerId, Long partnerId);

	List<Partner> getActiveTopPartnersForCurrentUser(SearchCriteria searchCriteria, PartnerType... type);

	/**
	 * Like getActiveTopPartnersForCurrentUser, but the result is limited to partners in the given
	 * list.
	 */
	List<Partner> getActiveTopPartnersForCurrentUserInSpecificList(SearchCriteria searchCriteria,
			List<Partner> tenantBINsList, PartnerType... type);

}
