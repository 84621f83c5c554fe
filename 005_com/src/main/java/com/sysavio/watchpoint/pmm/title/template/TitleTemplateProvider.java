/*
 * Lists the workflow templates of one category through the workflow API client and returns their
 * names sorted alphabetically. getTemplateNamesByCategory builds a new client for each call, runs
 * one query, and copies each template's name. start only logs, and stop does nothing.
 */
package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class TitleTemplateProvider implements ITitleTemplateProvider {


    private static final Logger logger = Logger.getLogger(TitleTemplateProvider.class);
    @Override
    public String getServiceName()  {
        return "Title Template Provider";
    }

    @Override
    public void start() {
        logger.info(getServiceName()+ " started");
    }

    @Override
    public void stop(){
    }

	
	public List<String> getTemplateNamesByCategory(String category) {
		List<String> names = new ArrayList<>();
		try {
			for (Template t : getTemplateList(category)){
				names.add(t.getName());
			}
		} catch (IOException e) {
			// On an IOException the names gathered so far, possibly none, are still returned, so
			// callers never get null.
			logger.warn("Failed to get templates for category: " + category, e);
		}
		// Sorting runs after the try, so a partial or empty list from a failure is still sorted.
		Collections.sort(names);
		return names;
	}
	
	
	private List<Template> getTemplateList(String category) throws IOException {
		Templates request = request();
		// Asks for a count of 100 in the category, and only the items from this single execute
		// call are read.
		request.query().category(category).count(100);
		return request.execute().getItems();
	}
	
	private Templates request() {
        return new API.Builder().build().templates();
    }

	
}
