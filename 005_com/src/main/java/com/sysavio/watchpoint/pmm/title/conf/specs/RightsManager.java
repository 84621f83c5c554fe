/*
 * Checks that a title may be scheduled on a given date. It reads the first license-window-end
 * field found in its package and title metadata, and throws ScheduleRuntimeException when that
 * field is missing, has no typed value, or ends before the date. It returns normally when the
 * title is licensed.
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

public class RightsManager implements IRightsManager
{

	private static final String LICENSE_WINDOW_END = "/Fields/Rights/LicensingWindowEnd";

	@Override
	@Transactional
	public void isLicensed(Title title, Date date)
	{
        List<String> assetTypes = new ArrayList<String>();
        assetTypes.add("PACKAGE");
        assetTypes.add("TITLE");        
        List<Field> fields = title.getAsset().getAllFieldsForXpath(assetTypes, LICENSE_WINDOW_END);
        /* Note: Title metadata and package metadata can both contain the field LICENSE_WINDOW_END.
         * Only the first field found is validated.
         */
		if (fields == null || fields.isEmpty()){
			throw new ScheduleRuntimeException("License end date metadata field for selected title(s) is missing");
		}
		Field licEnd = fields.iterator().next();
		// The cast assumes the typed value is a Date; any other type throws ClassCastException.
		Date licEndDate = (Date) licEnd.getTypedValue();
		if (licEndDate == null) 
		{
			throw new ScheduleRuntimeException("License end date for selected title(s) is empty or invalid");
		} 
		else if (date.after(licEndDate))
		{
			throw new ScheduleRuntimeException("License end date for selected title(s) should be after the schedule date.");
		}
	}

}
