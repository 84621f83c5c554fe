/*
 * Builds the title search page for internal or external searches. It loads the base page from the
 * page configuration by name, then looks up a specification by name through the service registry;
 * if none is found, the base page is returned as it is. For an external search, the page's
 * external-location field has its selectable values filled from the instances of each title
 * provider registered for the specification, ordered by instance name. Fields made by
 * buildSearchField take their name and label from a variable and get a column that depends on the
 * search type.
 */
package com.sysavio.watchpoint.pmm.web.title.search;

import com.sysavio.watchpoint.pmm.web.util.PMMPageConfig;
import com.sysavio.watchpoint.pmm.web.util.PMMPageconfigHelper;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderInstance;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.pmm.web.title.TitleSearchType;
import com.sysavio.workflow.core.Datatype;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TitleSearchPageBuilder
{
	/**
	 * Page names used as keys into the page configuration file; buildDefaultSearchPage picks one
	 * of the two.
	 */
	private static final String INTERNAL_SEARCH_PAGE = "titlesearch";
	private static final String EXTERNAL_SEARCH_PAGE = "titlesearch.external";
	

	/**
	 * Instances are created only through newInstance.
	 */
	private TitleSearchPageBuilder()
	{

	}

	public static TitleSearchPageBuilder newInstance()
	{
		return new TitleSearchPageBuilder();
	}

	/**
	 * Starts from the configured page, so a null or unknown specification name still yields that
	 * page; the external branch changes the location field of that same page object before any
	 * fields are appended.
	 */
	public Page buildSearchPage(TitleSearchType searchType, String specificationName) throws Exception
	{
		Page searchPage = buildDefaultSearchPage(searchType);

		Specification specification = getSpecification(specificationName);
		if (specification == null)
		{
			return searchPage;
		}

		
		List<Variable> searchVariables = null;
		if (searchType == TitleSearchType.EXTERNAL)
		{
			searchVariables = new ArrayList<Variable>();
			// Only external searches touch title provider instances; the internal page keeps the
			// values it was configured with.
			updateExternalTitleProviderInstances(searchPage, specification);
		}
		else
		{
			searchVariables = new ArrayList<Variable>();
		}

		if (searchVariables != null)
		{
			Iterator<Variable> i = searchVariables.iterator();
			while (i.hasNext())
			{
				Variable searchVariable = i.next();

				// Each variable becomes one field, appended after the configured fields in list
				// order.
				Field searchField = buildSearchField(searchType, searchVariable);

				searchPage.getFields().add(searchField);
			}
		}

		return searchPage;
	}

	/**
	 * The search page of the search type as the page configuration holds it.
	 */
	public Page buildDefaultSearchPage(TitleSearchType searchType) throws Exception
	{
		boolean isExternal = searchType == TitleSearchType.EXTERNAL;
		// Any type other than EXTERNAL, including null, selects the internal page.
		String searchPageName = isExternal ? EXTERNAL_SEARCH_PAGE : INTERNAL_SEARCH_PAGE;
		return PMMPageConfig.getInstance().getPage(searchPageName, PMMPageconfigHelper.getPageConfigFile());
	}

	private Specification getSpecification(String name)
	{
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);

		return specManager.getSpecificationByName(name);
	}

	/**
	 * The field's name and label come from the variable, and its entity attribute is fixed to
	 * "metadata".
	 */
	private Field buildSearchField(TitleSearchType searchType, Variable searchVariable)
	{
		Field searchField = new Field();
		Map<String,String> fieldAttributes = searchField.getAttributesMap();
		// External search pages place these fields in column "1", and every other type places them
		// in column "2".
		String column = (searchType == TitleSearchType.EXTERNAL) ? "1" : "2";
		String dataType = "STRING";
		String type = "textbox";
		String paramType = "value";
		String operator = "LIKE";
		if (Datatype.DATE.toString().equals(""))
		{
			type = "dateRange";
			paramType = "range";
			operator = null;
		}
		fieldAttributes.put("name", searchVariable.getName());
		fieldAttributes.put("label", searchVariable.getDisplayName());
		fieldAttributes.put("dataType", dataType);
		fieldAttributes.put("type", type);
		fieldAttributes.put("paramType", paramType);
		fieldAttributes.put("column", column);
		fieldAttributes.put("operator", operator);
		fieldAttributes.put("entity", "metadata");

		return searchField;
	}

	private void updateExternalTitleProviderInstances(Page searchPage, Specification specification)
	{
		String fieldName = TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString();
		Field field = (Field) searchPage.getFieldsMap().get(fieldName);
		// When the page has no external-location field, the method returns without changing
		// anything.
		if (field == null)
		{
			// The external location field is not on the search page
			return;
		}

		Map<String, String> instanceNames = new LinkedHashMap<String, String>();
		// The map is attached before it is filled, so the entries put below show up on the field;
		// the LinkedHashMap keeps insertion order, which is the sorted name order.
		field.setValuesMap(instanceNames);

		List<ITitleProviderInstance> allInstances = new ArrayList<ITitleProviderInstance>();

		ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
		ITitleProviderRegistry registry = serviceRegistry.lookup(ITitleProviderRegistry.class);
		Collection<ITitleProvider> providers = registry.getProviders(specification.getName());	
		for (ITitleProvider provider : providers)
		{
			Collection<ITitleProviderInstance> instances = provider.getProviderInstances();
			// A provider that returns null instead of a collection is skipped.
			if (instances == null)
			{
				continue;
			}

			allInstances.addAll(instances);
		}
		
		// Sorting uses String.compareTo, so it is case-sensitive; for example "Beta" comes before
		// "alpha" because uppercase letters sort first.
		Collections.sort(allInstances, new Comparator<ITitleProviderInstance>(){
			@Override
			public int compare(ITitleProviderInstance o1, ITitleProviderInstance o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		for (ITitleProviderInstance instance : allInstances)
		{
			// The map goes from instance key to display name; if two instances share a key, the
			// later name replaces the earlier one but the entry keeps its first position.
			instanceNames.put(instance.getKey(), instance.getName());
		}
	}

	
}
