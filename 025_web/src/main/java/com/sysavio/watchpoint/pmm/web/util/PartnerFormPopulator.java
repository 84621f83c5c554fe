package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;

import javax.servlet.http.HttpServletRequest;

public class PartnerFormPopulator {

  public static void setRequiredInfoInForm(HttpServletRequest request, PartnerForm partnerForm) {
    
    // Only an existing partner, one with a non-empty numeric id, has its type copied into the
    // form; a null id throws.
    if (!partnerForm.getId().equals("")) {
      long id = Long.parseLong(partnerForm.getId());
      PartnerType partnerType = PartnerManager.getInstance().getPartner(id).getType();
      partnerForm.setTypeName(partnerType.name());
      partnerForm.setTypeId(String.valueOf(partnerType.getTypeId()));
    }
  }

}
