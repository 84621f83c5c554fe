/*
 * Handles title-associated rules by searching titles directly. The search is a single equality
 * condition: the asset field named by the reference path's property field, in the section named by
 * the path's name, must equal the rule's search date formatted as year-month-day. The search date
 * comes from getSearchDate, so a NDaysFromMetadata rule with 3 and "after" matches titles dated 3
 * days before the job date. The whole result is handed to the next callback once, under the
 * "titles" key.
 */
package com.sysavio.watchpoint.pmm.job.handler;

import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchField;
import com.sysavio.cms.title.search.entities.ParamType;
import com.sysavio.cms.title.search.entities.SearchField;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ParameterReferencePath;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TitleAssociatedHandler extends AbstractTitleAssociatedHandler {
	private static String DATE_FORMAT = "yyyy-MM-dd"; // Title date format
														// is: 2009-06-09
	private Logger logger = Logger.getLogger(TitleAssociatedHandler.class);

	public TitleAssociatedHandler(IJobCallback next) {
		super(next);
	}
	
	/**
	 * Builds the search field to be used in the query executed to find 
	 * the titles affected by the rule
	 * @param rulePfPath
	 * @param searchInfo
	 * @param jobExecutionDate
	 * @return SearchField
	 */
	private SearchField buildSearchField(ParameterReferencePath rulePfPath,
			Map<String, Object> searchInfo, Date jobExecutionDate) {
		String ruleName = (String) searchInfo
				.get(JobScheduleInfoConstants.JOB_RULE_NAME);
		List<RuleParameter> ruleParameters = (List<RuleParameter>) searchInfo
				.get(JobScheduleInfoConstants.JOB_RULE_PARAMETERS);
		// The execution date is shifted according to the rule type and parameters before it is
		// formatted into the query.
		Date searchDate = getSearchDate(ruleName, ruleParameters,
				jobExecutionDate);
		return getSearchFields(rulePfPath, searchDate);
	}

	private SearchField getSearchFields(ParameterReferencePath rulePfPath,
			final Date date) {
		AssetSearchField assetField = new AssetSearchField();
		assetField.setName(rulePfPath.getPropertyField());
		assetField.setParamType(ParamType.VALUE);
		assetField.setOperator(LogicalOperator.EQUAL);
		assetField.setSearchType(SearchType.STRING);
		assetField.setSectionName(rulePfPath.getName());

		// An anonymous ArrayList subclass whose instance initializer adds the one formatted date,
		// which becomes the field's only match value.
		assetField.setValues(new ArrayList<String>() {
			{
				add(formatSearchDate(date));
			}
		});

		return assetField;
	}

	@Override
	protected Collection<?> search(ParameterReferencePath rulePfPath,
			Map<String, Object> searchInfo, Date jobExecutionDate) {
		SearchField searchField = buildSearchField(rulePfPath, searchInfo,
				jobExecutionDate);
		// The title search service takes a list of search nodes. Here the list holds just the one
		// date field.
		List<SearchFieldNode> searchFields = new ArrayList<SearchFieldNode>();
		searchFields.add(searchField);
		ITitleSearchService search = ServiceRegistry
				.getDefault().lookup(ITitleSearchService.class);
		Collection<Title> titles = search.search(searchFields);
		logger.info("Search resulted in " + titles.size() + " titles.");
		return titles;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processItems(Collection<?> items,
			Map<String, Object> callbackInfo) {
		Collection<Title> titles = (Collection<Title>) items;
		// The titles are written into callbackInfo itself, not into a copy. Downstream,
		// WorkOrderCreator.getTitles reads them from this key.
		callbackInfo.put("titles", titles);
		// The next callback runs once for the whole title set, with a null execution date.
		next.executeJob(callbackInfo, null);
	}

	/**
	 * A new SimpleDateFormat is built on each call rather than shared.
	 */
	private String formatSearchDate(Date searchDate) {
		SimpleDateFormat df = new SimpleDateFormat(
				TitleAssociatedHandler.DATE_FORMAT);
		df.setLenient(false);
		return df.format(searchDate);
	}
}
