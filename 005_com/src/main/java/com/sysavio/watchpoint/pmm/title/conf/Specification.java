/*
 * A loaded metadata specification: its name, job rule and job parameter menu options, one or more
 * root TitleConf trees, and the class loader, spec handler, translator and resource bundle used to
 * work with it. The tree methods flatten the roots into one list, and name lookup and metadata
 * collection build on that list. The class loader must be set before getMetadataConverter or
 * getTableExtensionConfiguration is called.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.specimpl.SpecHandlerBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class Specification {

	private String name;
	private String converterClass;
	private List<MenuOption> jobRuleMenuOptions = new ArrayList<MenuOption>();
	private List<MenuOption> jobParameterMenuOptions = new ArrayList<MenuOption>();
	private List<TitleConf> rootTitleConfs = new ArrayList<TitleConf>();
	private ClassLoader classLoader = null;
	private String tableConfigurationPath;
	private String definitionPath;
	private ISpecHandler specHandler;
	private ITranslator translator;
	private ResourceBundle bundle;

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getConverterClass() {
		return converterClass;
	}

	public void setConverterClass(String converterClass) {
		this.converterClass = converterClass;
	}

	public List<MenuOption> getJobRuleMenuOptions() {
		return jobRuleMenuOptions;
	}

	/**
	 * Accepts null, which is why the add and lookup methods below check for a null list.
	 */
	void setJobRuleMenuOptions(List<MenuOption> jobRuleMenuOptions) {
		this.jobRuleMenuOptions = jobRuleMenuOptions;
	}

	public List<MenuOption> getJobParameterMenuOptions() {
		return jobParameterMenuOptions;
	}

	void setJobParameterMenuOptions(List<MenuOption> jobParameterMenuOptions) {
		this.jobParameterMenuOptions = jobParameterMenuOptions;
	}

	public TitleConf getRootTitleConf() {
		// Returns only the first root, or null when there are none.
		return rootTitleConfs.size() > 0 ? rootTitleConfs.get(0) : null;
	}

	public List<TitleConf> getRootTitleConfs() {
		return rootTitleConfs;
	}

	void setRootTitleConfs(List<TitleConf> rootTitleConfs) {
		this.rootTitleConfs = rootTitleConfs != null ? rootTitleConfs : new ArrayList<TitleConf>();
	}

	void addRootTitleConf(TitleConf rootTitleConf) {
		rootTitleConfs.add(rootTitleConf);
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public String getTableConfigurationPath() {
		return this.tableConfigurationPath;
	}

	public void setTableConfigurationPath(String filePath) {
		this.tableConfigurationPath = filePath;
	}

	public String getDefinitionPath() {
		return definitionPath;
	}

	public void setDefinitionPath(String definitionPath) {
		this.definitionPath = definitionPath;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	void addJobRuleMenuOption(String name, String value) {
		if (jobRuleMenuOptions == null) {
			jobRuleMenuOptions = new ArrayList<MenuOption>();
		}

		jobRuleMenuOptions.add(new MenuOption(name, value));
	}

	/**
	 * Linear search that returns the first option whose name equals optionName, so among duplicate
	 * names the earliest added wins; null when none matches.
	 */
	public MenuOption getJobRuleMenuOption(String optionName) {
		if (jobRuleMenuOptions != null) {
			for (MenuOption jrmo: jobRuleMenuOptions) {
				if (jrmo.getName().equals(optionName))
					return jrmo;
			}
		}

		return null;
	}

	public MenuOption getJobParameterMenuOption(String optionName) {
		if (jobParameterMenuOptions != null) {
			for (MenuOption jpmo : jobParameterMenuOptions) {
				if (jpmo.getName().equals(optionName)) {
					return jpmo;
				}
			}
		}

		return null;
	}

	void addJobParameterMenuOption(String name, String value) {
		if (jobParameterMenuOptions == null) {
			jobParameterMenuOptions = new ArrayList<MenuOption>();
		}

		jobParameterMenuOptions.add(new MenuOption(name, value));
	}

	/**
	 * Depth-first, parent before children: roots A (child B, whose child is C) and D give A, B, C,
	 * D. A new list is built on every call.
	 */
	public List<TitleConf> getAllTitleConf() {
		List<TitleConf> allTitleConf = new ArrayList<TitleConf>();

		for (TitleConf titleConf : rootTitleConfs) {
			allTitleConf.add(titleConf);
			allTitleConf.addAll(titleConf.getAllDescendants());
		}

		return allTitleConf;
	}

	public TitleConf getTitleConfByName(String name) {
		for (TitleConf tc : getAllTitleConf()) {
			if (tc.getName().equals(name))
				return tc;
		}

		return null;
	}

	/**
	 * Collects each TitleConf's direct variables in the order of getAllTitleConf; children of a
	 * ComplexVariable are not expanded.
	 */
	public List<Variable> getMetadata() {
		List<Variable> allVariables = new ArrayList<Variable>();

		for (TitleConf tc : getAllTitleConf()) {
			allVariables.addAll(tc.getMetadata());
		}

		return allVariables;
	}

	/**
	 * Loads converterClass through the class loader and creates a new instance on every call; any
	 * failure, such as a missing class, a class that does not implement IMetadataConverter or an
	 * unset loader, is rethrown as a RuntimeException naming the class.
	 */
	public IMetadataConverter getMetadataConverter() {
		try {
			Class<?> clazz = this.classLoader.loadClass(this.converterClass);
			return IMetadataConverter.class.cast(clazz.newInstance());
		}
		catch (Exception e) {
			String msg = "Failed to create an instance of " + IMetadataConverter.class.getSimpleName() + " implementation: " + this.converterClass;
			throw new RuntimeException(msg, e);
		}
	}

	public ISpecHandler getSpecHandler() {
		return specHandler;
	}

	public void setSpecHandler(ISpecHandler specHandler) {
		this.specHandler = specHandler;
	}

	/**
	 * When the handler is a SpecHandlerBase its getFromTTV result wins and the translator set here
	 * is ignored.
	 */
	public ITranslator getTranslator() {
		if (this.specHandler instanceof SpecHandlerBase) {
			return SpecHandlerBase.class.cast(specHandler).getFromTTV();
		}

		return this.translator;
	}

	public void setTranslator(ITranslator translator) {
		this.translator = translator;
	}

	/**
	 * Opens a new stream from the class loader on each call, null when the resource is absent; the
	 * caller must close it.
	 */
	public InputStream getTableExtensionConfiguration() {
		return this.classLoader.getResourceAsStream(this.tableConfigurationPath);
	}

	@Override
	public String toString() {
		return "Specification: " + name;
	}

}
