package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The service that provides metadata templates by category/title type.
 */
public class TitleTemplateProvider implements ITitleTemplateProvider {

	private static final Logger logger = Logger.getLogger(TitleTemplateProvider.class);

	@Override
	public String getServiceName() {
		return "Title Template Provider";
	}

	@Override
	public void start() {
		logger.info(getServiceName() + " started");
	}

	@Override
	public void stop() {
	}

	@Override
	public List<String> getTemplateNamesByCategory(String category) {
		// Names are collected per call; on an API failure the warning is logged and an empty or
		// partial list is returned rather than an exception.
		List<String> names = new ArrayList<>();
		try {
			for (Template template : getTemplateList(category)) {
				names.add(template.getName());
			}
		} catch (IOException e) {
			logger.warn("Failed to get templates for category: " + category, e);
		}
		// Sorted so callers get template names in alphabetical order, whatever order the workflow
		// API returns them in.
		Collections.sort(names);
		return names;
	}

	/**
	 * Get list of templates of a category, at most 100.
	 *
	 * @param category
	 *            title type, i.e. 'Series'
	 * @return the list of templates
	 * @throws IOException
	 *             if error occurs calling the workflow API
	 */
	private List<Template> getTemplateList(String category) throws IOException {
		final Templates request = request();
		// Only the first 100 templates of the category are fetched, so any beyond that never
		// appear in the name list.
		request.query().category(category).count(100);
		return request.execute().getItems();
	}

	private Templates request() {
		// A new API client is built for every request; nothing is cached between calls.
		return new API.Builder().build().templates();
	}
}
