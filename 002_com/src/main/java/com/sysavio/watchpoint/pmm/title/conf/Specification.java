/*
 * Wraps a spec handler that supplies the specification's display name and alias and decides
 * whether an XML document belongs to it. It also holds the root title configurations built for the
 * specification. getAllTitleConf flattens those roots depth first, with each root followed by its
 * descendants. getMetadataConverter loads the configured converter class through the configured
 * class loader and makes a new instance on every call, so setConverterClass and setClassLoader
 * must run first.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * This is a thin wrapper for an ISpecHandler.
 */
public class Specification {

	private final ISpecHandler specHandler;

	private String converterClass;
	private List<TitleConf> rootTitleConfs = new ArrayList<TitleConf>();
	private ClassLoader classLoader = null;

	public Specification() {
		this(null);
	}

	public Specification(ISpecHandler specHandler) {
		this.specHandler = specHandler;
	}

	public ISpecHandler getSpecHandler() {
		return specHandler;
	}

	@Deprecated
	public void setSpecHandler(ISpecHandler specHandler) {
        // The handler is final and fixed at construction, so this setter always throws instead of
        // replacing it.
        throw new RuntimeException("This operation is not permitted.");
	}
	
	public String getName() {
		return specHandler == null ? null : specHandler.getSpecDisplayName();
	}

	public String getAlias() {
		return specHandler == null ? null : specHandler.getSpecName();
	}
	
	// Determine whether the rootnode of the passed document refers to this specification.
	public boolean isSpecificationDocument(Document document) {
		if (specHandler != null) {
			try {
				// Any exception from the handler is treated as no match, so a document the handler
				// cannot read returns false instead of propagating.
				return specHandler.getSpecAlias(document) != null;
			} catch (Exception e) {
				// just return not a spec document
				return false;
			}
		}
		return false;
	}
	
	public void setConverterClass(String converterClass) {
		this.converterClass = converterClass;
	}

	public List<TitleConf> getRootTitleConfs() {
		return rootTitleConfs;
	}

	void addRootTitleConf(TitleConf rootTitleConf) {
		rootTitleConfs.add(rootTitleConf);
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public List<TitleConf> getAllTitleConf() {
		List<TitleConf> allTitleConf = new ArrayList<TitleConf>();

		for (TitleConf titleConf : rootTitleConfs) {
			allTitleConf.add(titleConf);
			allTitleConf.addAll(titleConf.getAllDescendants());
		}

		return allTitleConf;
	}

	public IMetadataConverter getMetadataConverter() {
		try {
			// With no class loader set, the NullPointerException is caught and rethrown as the
			// wrapped RuntimeException below.
			Class<?> clazz = this.classLoader.loadClass(this.converterClass);
			// A class that does not implement IMetadataConverter fails this cast and is reported
			// through the same wrapped RuntimeException.
			return IMetadataConverter.class.cast(clazz.newInstance());
		}
		catch (Exception e) {
			String msg = "Failed to create an instance of " + IMetadataConverter.class.getSimpleName() + " implementation: " + this.converterClass;
			throw new RuntimeException(msg, e);
		}
	}

	@Override
    public String toString() {
        return "Specification: " + getName();
    }	
}
