/*
 * Orders ParameterReferenceItem objects by name with case-sensitive String.compareTo;
 * createGroupForm uses it to sort group items.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceItem;

import java.util.Comparator;

public class JobParameterComparator implements
		Comparator<ParameterReferenceItem> {
	@Override
	public int compare(ParameterReferenceItem o1, ParameterReferenceItem o2) {
		return o1.getName().compareTo(o2.getName());
	}
}
