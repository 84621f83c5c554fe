/*
 * Marker interface that declares nothing beyond what it inherits from Service.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.workflow.core.service.Service;

public interface ILicenseMonitor extends Service {
}
