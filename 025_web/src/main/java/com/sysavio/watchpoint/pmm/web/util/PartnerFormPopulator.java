/*
 * Fills a partner form's type name and type id from the stored partner when the form carries an
 * id; an empty id leaves the form unchanged.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.servlet.http.HttpServletRequest;

public class PartnerFormPopulator {

  public static void setRequiredInfoInForm(HttpServletRequest request, PartnerForm partnerForm) {
    
    if (!partnerForm.getId().equals("")) {
      // A non-numeric id makes Long.parseLong throw NumberFormatException.
      long id = Long.parseLong(partnerForm.getId());
      PartnerType partnerType = ServiceRegistry.getDefault().lookup(IPartnerManagement.class).getPartner(id).getType();
      partnerForm.setTypeName(partnerType.name());
      partnerForm.setTypeId(String.valueOf(partnerType.getTypeId()));
    }
  }

}
