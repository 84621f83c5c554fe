/*
 * Immutable metadata name and value, optionally tied to a title name, with null-tolerant equality
 * over all three fields.
 */
package com.sysavio.watchpoint.pmm.title;

public class MetadataField {
	private String titleName;
	private String name;
	private String value;
	
	public MetadataField(String titleName, String name, String value){
		this.titleName = titleName;
		this.name = name;
		this.value = value;
	}
	
	/**
	 * titleName stays null here, so this instance equals only fields that also have no title.
	 */
	public MetadataField(String name, String value){
		this.name = name;
		this.value = value;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	@Override
	public boolean equals(Object o){
		if (this == o) return true;
		if (!(o instanceof MetadataField)) return false;
		
		MetadataField another = (MetadataField) o;
		
		return isEqual(titleName, another.titleName) && isEqual(name, another.name) && isEqual(value, another.value);
	}
	
	private boolean isEqual(String s1, String s2){
		// Two nulls compare equal, and a null never equals a non-null value.
		return s1 == null ? s2 == null : s1.equals(s2);
	}
	
	@Override
	public int hashCode(){	
		int h1 = (titleName != null) ? titleName.hashCode() : 0;
		int h2 = (name != null) ? name.hashCode() : 0;
		int h3 = (value != null) ? value.hashCode() : 0;
		
		// Summing makes the hash independent of field order, and equal objects always get equal
		// hashes; with all fields null the result is (0+0+0+7)*13 = 91.
		return (h1 + h2 + h3 + 7) * 13;
	}
	
	@Override
	public String toString(){
		// Null fields print as "null".
		return titleName + " | " + name + " | " + value;
	}
}
