/*
 * Turns a user name into the ids of the partners linked to that user, for use as a title search
 * filter. A user with no partners is rejected with an exception, and a user with any partner of
 * type SELF gets an empty list. The partner manager is looked up on first use and kept in a static
 * field for later calls.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.ArrayList;
import java.util.List;

public class SearchPartnerProvider {

    private static IPartnerUserManager parnterService;

    public static List<Long> getParnterIds(String userName)
            throws UnauthorizedUserException {

        List<Partner> partners = getParnterService().getPartnersByUserName(userName);

        // No partners at all means the user may not search, rather than searching without a
        // filter.
        if (partners.isEmpty()) {
            throw new UnauthorizedUserException();
        }
        List<Long> partnerIds = new ArrayList<Long>();
        for (Partner p : partners) {
            // This returns at once, dropping any ids already gathered from earlier partners in the
            // list.
            if (p.getType().equals(PartnerType.SELF)) {
                // no filter
                // user is not attached to any partner so no filtering to be sent .. 
                // send an empty list as a condition is built if partner ids are supplied!
                return new ArrayList<Long>();
            }
            partnerIds.add(p.getId());
        }

        return partnerIds;
    }

    private static IPartnerUserManager getParnterService() {
        if (parnterService == null) {
            parnterService = (IPartnerUserManager) InjectionUtil
                    .injectInstance("cms/PartnerUserManager/local",
                            IPartnerUserManager.class);
        }
        return parnterService;
    }
}
