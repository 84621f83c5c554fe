package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;

import org.w3c.dom.Document;

/**
 * This is a thin wrapper for an ISpecHandler.
 */
public class Specification {

	private final ISpecHandler specHandler;

	/**
	 * With no handler, name and alias are null and no document matches this specification.
	 */
	public Specification() {
		this(null);
	}

	public Specification(ISpecHandler specHandler) {
		this.specHandler = specHandler;
	}

	public ISpecHandler getSpecHandler() {
		return specHandler;
	}

	/**
	 * Always throws; the handler is fixed at construction.
	 */
	@Deprecated
	public void setSpecHandler(ISpecHandler specHandler) {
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
			// Any exception from the handler counts as no match rather than propagating.
			try {
				return specHandler.getSpecAlias(document) != null;
			} catch (Exception e) {
				// just return not a spec document
				return false;
			}
		}
		return false;
	}
	
	@Override
    public String toString() {
        return "Specification: " + getName();
    }	
}
