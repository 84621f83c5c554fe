package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This runs within the UI and represents a specification for the UI.
 * 
 * This class is NOT thread safe.
 */
public class UISpecification {

	static public enum Type {
	    PACKAGE,
	    SERIES
	}

	// hybrid title conf used to package the metadata fields
	private TitleConf rootTitleConf;
	// class loader used for the bundle strings and the table configuration
	private ClassLoader classLoader;
	// base name of the localization files for bundle strings
	private String bundleBaseName;
	// path to table configuration
	private String tableConfigurationPath;
	// registered autofill providers for the root element of the uispec
	private List<AutofillProvider> autofillProviders;
	private Type type;
	// map the assets so we can find them in the spec quickly
	private Map<String, TitleConf> assetMap;
	// guards access to the autofill providers
	private Object autofillProvidersLock = new Object();
	
	private LocalizedMessageUtil localizedMessageUtil;
	
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public TitleConf getRootTitleConf() {
		return rootTitleConf;
	}

	/**
	 * The path index is built only here, so children added later are not found by findAssetByPath.
	 * Duplicate paths keep the last entry, and a null root throws.
	 */
	public void setRootTitleConf(TitleConf rootTitleConf) {
		this.rootTitleConf = rootTitleConf;
		// index the assets
		assetMap = new HashMap<String, TitleConf>();
		for (TitleConf asset : getAllTitleConf()) {
			assetMap.put(asset.getPath(), asset);
		}
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Look up the localized string for the given key.
	 * 
	 * @param key
	 * @return
	 */
	public String getBundleString(String key) {
	    // A specification read without a bundle (the conversion tools) shows its keys as they are.
	    if (this.bundleBaseName == null) {
	        return key;
	    }
	    return getLocalizedMessageUtil().getMessageValue(key);
	}
	
	private LocalizedMessageUtil getLocalizedMessageUtil() {
	    // Created on first use with the bundle name and class loader set at that time; later
	    // setter calls do not affect it.
	    if (this.localizedMessageUtil == null) {
	        this.localizedMessageUtil = new LocalizedMessageUtil(this.bundleBaseName, this.bundleBaseName, this.classLoader);
	    }
	    return this.localizedMessageUtil;
	}

	public String getTableConfigurationPath() {
		return tableConfigurationPath;
	}

	public void setTableConfigurationPath(String tableConfigurationPath) {
		this.tableConfigurationPath = tableConfigurationPath;
	}
	
	public List<AutofillProvider> getAutofillProviders() {
		synchronized (autofillProvidersLock) {
			return autofillProviders;
		}
	}
	
	public void setAutofillProviders(List<AutofillProvider> autofillProviders) {
		synchronized (autofillProvidersLock) {
			this.autofillProviders = autofillProviders;
		}
	}
	
	public List<TitleConf> getAllTitleConf() {
		List<TitleConf> allTitleConf = new ArrayList<TitleConf>();
		// Root first, then its descendants in pre-order.
		allTitleConf.add(rootTitleConf);
		allTitleConf.addAll(rootTitleConf.getAllDescendants());
		return allTitleConf;
	}

	/**
	 * The localization bundle of the specification, read through its class loader; null when the
	 * specification has no bundle.
	 */
	public ResourceBundle getBundle() {
		if (this.bundleBaseName == null) {
			return null;
		}
		return ResourceBundle.getBundle(this.bundleBaseName, Locale.getDefault(), this.classLoader);
	}

	public String getBundleBaseName() {
		return bundleBaseName;
	}

	public void setBundleBaseName(String bundleBaseName) {
		this.bundleBaseName = bundleBaseName;
	}

	public InputStream getTableExtensionConfiguration() {
		// Null if the resource is missing; the caller must close the stream.
		return classLoader.getResourceAsStream(tableConfigurationPath);
	}

	// Lookup the title conf asset with the given path.
	public TitleConf findAssetByPath(String path) {
		// Null until a root title conf has been set.
		if (assetMap == null) {
			return null;
		}
		return assetMap.get(path);
	}
}
