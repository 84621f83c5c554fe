/*
 * Carries a content class's id, name, description and special usage for display. Identity is
 * decided by id alone, so an instance built with the id-only constructor matches a fully populated
 * one in equality checks and hashed collections.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

/**
 * Internal class to represent the content class data that needs to be made available to the UI
 * 
 *
 */
public class UIContentClass {

	private long id;
	private String name;
	private String description;
	private String specialUsage;

	public UIContentClass(long id, String name, String description, String specialUsage) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.specialUsage = specialUsage;
	}
	
	public UIContentClass(long id) {
		this(id, null, null, null);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpecialUsage() {
		return specialUsage;
	}

	public void setSpecialUsage(String specialUsage) {
		this.specialUsage = specialUsage;
	}
	
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof UIContentClass)) return false;
        UIContentClass other = (UIContentClass)obj;
        return (this.id == other.id);
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the id, so id 4294967297 hashes to 32, the same
        // as id 1. Equal ids still always give equal hashes.
        return 31 + (int)id;
    }
	
}
