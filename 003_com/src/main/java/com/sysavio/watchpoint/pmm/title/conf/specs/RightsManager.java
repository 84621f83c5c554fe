/*
 * Checks that a title may be scheduled on a given date. It reads the licensing window end from the
 * title's asset metadata and throws ScheduleRuntimeException when that field is missing, its value
 * is empty, or the schedule date falls after it. Returning normally means the check passed.
 */
package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RightsManager implements IRightsManager {
	
	private static final String LICENSE_WINDOW_END = "/Fields/Rights/LicensingWindowEnd";
	
	@Override
	@Transactional
	public void isLicensed(Title title, Date scheduleDate) {
		
		// Both PACKAGE and TITLE asset types are searched for the licence field.
		List<String> assetTypes = new ArrayList<String>();
		assetTypes.add("PACKAGE");
		assetTypes.add("TITLE");
		
		List<Field> fields = title.getAsset().getAllFieldsForXpath(assetTypes, LICENSE_WINDOW_END);
		
		if (fields != null && !fields.isEmpty()) {
			// Only the first returned field is checked; any others are ignored.
			Date licEndDate = (Date)fields.iterator().next().getTypedValue();			// using the first available field.
			if (licEndDate == null) {
				throw new ScheduleRuntimeException("License end date for selected title(s) is empty or invalid");
			}
			// The comparison is strict, so a schedule date equal to the licence end date passes;
			// only a later one fails.
			if (scheduleDate.after(licEndDate)) {
				throw new ScheduleRuntimeException("License end date for selected title(s) should be after the schedule date.");
			}
		} else {
			throw new ScheduleRuntimeException("License end date metadata field for selected title(s) is missing");
		}
	}
	
}
