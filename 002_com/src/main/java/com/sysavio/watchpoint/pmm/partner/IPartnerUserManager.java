/*
 * Declares the local service for partner-user links: fetching one by id or by partner and user
 * name, creating and deleting them, and listing them by partner, user name, title or current
 * caller. It also resolves the partners reachable from a user name or the current caller, in all
 * and direct-only forms.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Local;

/**
 * The EJB local view, for callers inside the same application.
 */
@Local
public interface IPartnerUserManager extends Service, Serializable {

	public PartnerUser get(Long id);

	public PartnerUser create(PartnerUser partnerUser);

	boolean delete(Long id);

	boolean deleteUserForChildrenOnly(Long partnerId);

	PartnerUser getByPartnerAndUserName(Long id, String userName);

	public List<PartnerUser> getByPartner(Long partnerId);

	public List<PartnerUser> getByUserName(String userName);

	public List<PartnerUser> getByCurrentUser();

	public List<PartnerUser> getUsersByTitleId(Long titleId);

	List<Partner> getPartnersByUserName(String userName);

	List<Partner> getDirectPartnersByUserName(String userName);

	List<Partner> getPartnersByCurrentUser();

	List<Partner> getDirectPartnersByCurrentUser();

	boolean isSelfPartnerUser(String partnerId);

	boolean isSelfPartnerUser();

	List<PartnerUser> getAllUsersAssociatedWithPartner(Long id);

	public List<PartnerUser> getSelfPartnerUsers();

}
