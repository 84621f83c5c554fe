/*
 * Contract for a path-addressed metadata field: the path and indices locate it, its value is read
 * and set as text or as a typed object, and it links to its root and parent assets.
 */
package com.sysavio.metadatamanager.model;

import java.util.List;

public interface IField {

	public String getTtvXPath();

	public void setTtvXPath(String ttvXPath);

	public String getValue();

	public Object getTypedValue();

	public void setTypedValue(Object value);

	public void setValue(String value);
	
	public List<Integer> getIndices();
	
	public void setIndices(List<Integer> indices);
	
	public Asset getRoot();

	public void setRoot(Asset root);
	
	public String getStoredIndices();
	
	public long getId();

	public void setId(long id);
	
	public String getDataType();

	
	public Asset getParentAsset();

	public void setParentAsset(Asset parentAsset);
	
	public String toString();
	
	public Boolean getParsable();

}
