package com.sysavio.workflow.driver.template;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.driver.DriverException;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hibernate.SessionFactory;

/**
 * Stand-in for the workflow engine's template store: the latest template of each name, at most
 * "template.max.count" of them, kept in memory.
 */
public class TemplateLoaderService implements Service, ITemplateLoaderService {

	private final int maxCount;
	private final Map<String, WorkflowTemplate> templates = new LinkedHashMap<String, WorkflowTemplate>();

	public TemplateLoaderService(Properties properties, SessionFactory factory) {
		this.maxCount = Integer.parseInt(properties.getProperty("template.max.count", "64"));
	}

	public String getServiceName() {
		return "template-loader";
	}

	public void start() {
	}

	public void stop() {
		templates.clear();
	}

	public synchronized void update(WorkflowTemplate template) throws DriverException {
		if (template.getName() == null) {
			throw new DriverException("template has no name");
		}
		templates.remove(template.getName());
		if (templates.size() >= maxCount) {
			throw new DriverException("more than " + maxCount + " templates");
		}
		templates.put(template.getName(), template);
	}

	public synchronized WorkflowTemplate getTemplateByName(String name) {
		return templates.get(name);
	}

	public synchronized List<WorkflowTemplate> getLatestTemplates() {
		return new ArrayList<WorkflowTemplate>(templates.values());
	}
}
