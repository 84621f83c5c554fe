package com.sysavio.workflow.driver.template;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.driver.DriverException;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hibernate.SessionFactory;

/**
 * Stand-in for the workflow engine's template store: the latest template of each name, at most
 * "template.max.count" of them, kept in memory. At its start it reads the templates of the folder
 * "template.dir" names, laid out as the studio keeps them: a folder per template holding NAME.jpdl.
 */
public class TemplateLoaderService implements Service, ITemplateLoaderService {

	private final int maxCount;
	private final String templateDir;
	private final Map<String, WorkflowTemplate> templates = new LinkedHashMap<String, WorkflowTemplate>();

	public TemplateLoaderService(Properties properties, SessionFactory factory) {
		this.maxCount = Integer.parseInt(properties.getProperty("template.max.count", "64"));
		this.templateDir = properties.getProperty("template.dir");
	}

	public String getServiceName() {
		return "Template Loader Service";
	}

	public void start() {
		if (templateDir == null) {
			return;
		}
		File[] folders = new File(templateDir).listFiles();
		if (folders == null) {
			throw new IllegalStateException("No template folder " + templateDir);
		}
		for (File folder : folders) {
			File file = new File(folder, folder.getName() + ".jpdl");
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					update((WorkflowTemplate) new ExtendedJpdlXmlReader(in).readProcessDefinition());
				} catch (IOException | DriverException e) {
					throw new IllegalStateException("Template " + file + " not loaded", e);
				}
			}
		}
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
