/*
 * Variant of DefaultCallback whose constructor builds the site title chain again, replacing the
 * one its parent constructor already set.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.job.execution.WorkOrderCreator;

public class SiteCallback extends DefaultCallback
{
	public SiteCallback()
	{
		next = new SiteTitleHandler(new RuleSetInvoker(new MultipleTitleEvaluator(new WorkOrderCreator(new NoOpCallback()))));
	}
}
