/*
 * Service that takes license usage audits and audit trail records to save; neither call returns a
 * result.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.LicenseAuditTrail;
import com.sysavio.watchpoint.pmm.entities.LicenseUsageAudit;
import com.sysavio.workflow.core.service.Service;

public interface ILicenseUsageAudit extends Service {
	void saveAudit(LicenseUsageAudit audit);
	void saveAuditTrail(LicenseAuditTrail auditTrail);
}
