/*
 * Holds a loaded UI specification: its type, the root of the TitleConf tree, a resource bundle for
 * localized names, and a class loader plus a path for reading the table extension configuration.
 * Autofill providers are collected in a list, and each read of that list relabels them from the
 * bundle.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class UISpecification {
	public enum Type { PACKAGE, SERIES };
	
	private Type type;
	private TitleConf rootTitleConf;
	private ClassLoader classLoader;
	private ResourceBundle bundle;
	private String tableConfigurationPath;
	
	private List<AutofillProvider> autofillProviders;
	
	public UISpecification() {
		this.autofillProviders = new ArrayList<AutofillProvider>(1);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	public TitleConf getRootTitleConf() {
		return rootTitleConf;
	}
	
	public void setRootTitleConf(TitleConf rootTitleConf) {
		this.rootTitleConf = rootTitleConf;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public String getTableConfigurationPath() {
		return tableConfigurationPath;
	}

	public void setTableConfigurationPath(String tableConfigurationPath) {
		this.tableConfigurationPath = tableConfigurationPath;
	}

	public List<AutofillProvider> getAutofillProviders() {
		// Each provider's name is used as a bundle key, and any failure, such as a missing key,
		// falls back to the name itself. Without a bundle, display names are left as they were.
		if(this.bundle != null) {
			for(AutofillProvider ap: this.autofillProviders) {
				String displayName;
				try {
					displayName = this.bundle.getString(ap.getName());
				} catch (Exception e) {
					displayName = ap.getName();
				}
				ap.setDisplayName(displayName);
			}
		}
		
		return autofillProviders;
	}

	public void addAutofillProvider(AutofillProvider ap) {
		this.autofillProviders.add(ap);
	}

	/**
	 * Requires a root title, which comes first, followed by its descendants in pre-order.
	 */
	public List<TitleConf> getAllTitleConf() {
		List<TitleConf> result = new ArrayList<TitleConf>();
		result.add(rootTitleConf);
		result.addAll(rootTitleConf.getAllDescendants());
		return result;
	}

	/**
	 * Needs both the class loader and the path set, and yields null when no such resource exists.
	 */
	public InputStream getTableExtensionConfiguration() {
		return this.classLoader.getResourceAsStream(this.tableConfigurationPath);
	}
	
}
