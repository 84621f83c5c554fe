/*
 * An item of type FILE whose properties are read from its fields, each found by its FieldName
 * path; only the first field at a path counts. Typed getters return the parsed value, and the
 * StringValue getters the text, which also covers values that failed to parse.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class File extends Item implements Serializable{

	private static final long serialVersionUID = 7082938514696832662L;
	
	public File(){
		super();
		setType(ItemType.FILE);
	}
	
	@Override
	public void addField(Field field)
	{
		// If the field's indices are not set, update them automatically
		if(field.getIndices() == null || field.getIndices().size() == 0)
		{
			this.updateFieldIndices(field);
		}
		super.addField(field);
	}	
	
	public boolean isOriginal()
	{
		// True only when the type field's text equals FileType.ORIGINAL's text; false when there
		// is no type field.
		Field field = getFirstField(FieldName.TYPE.toString());
		if(field != null)
		{
			return FileType.ORIGINAL.toString().equals(field.getValue());
		}	
		return false;
	}
	
	public void setFileType(FileType fileType)
	{
		Field field = getFirstField(FieldName.TYPE.toString());
		if( field == null)
		{
			// A missing type field is created and added first, which gives it indices, and its
			// value is set afterwards.
			field = new Field(FieldName.TYPE.toString(),null);
			this.addField(field);
		}
		field.setValue(fileType.toString());
	}
	
	public String getURL()
	{
		return (String) getFieldValue(FieldName.FILE_URL.toString());
	}
	
	public String getName()
	{
		return (String) getFieldValue(FieldName.FILE_NAME.toString());
	}
	
	public String getMIMEType()
	{
		return (String) getFieldValue(FieldName.MIME_TYPE.toString());
	}
	
	public String getResolution()
	{
		return (String) getFieldValue(FieldName.RESOLUTION.toString());
	}
	
	// The size value is not necessarily numeric.
	public String getSize()
	{
		// A missing field gives ""; any other value, typed or raw text, is returned in its string
		// form.
		Object value = getFieldValue(FieldName.FILE_SIZE.toString());
		if (value == null){
			return "";
		}
		if (value instanceof Long){
			return ((Long)value).toString();
		}
		return value.toString();
	}
	
	public int getWidth()
	{
		// A missing field gives 0; a parsed value is narrowed to int through Number.
		Object value = getFieldValue(FieldName.WIDTH.toString());
		if (value == null){
			return 0;
		}
		return ((Number)value).intValue();
	}
	
	public String getWidthStringValue(){
		return getFieldStringValue(FieldName.WIDTH.toString());
	}
	
	public int getHeight()
	{
		Object value = getFieldValue( FieldName.HEIGHT.toString());
		if (value == null){
			return 0;
		}
		return ((Number)value).intValue();
	}
	
	public String getHeightStringValue(){
		return getFieldStringValue( FieldName.HEIGHT.toString());
	}
	
	public String getDuration()
	{
		return getFieldStringValue(FieldName.DURATION.toString());
	}
	
	public String getBitrate()
	{
		return getFieldStringValue(FieldName.BITRATE.toString());
	}
	
	public String getAspectratio()
	{
		return (String) getFieldValue( FieldName.ASPECTRATIO.toString());
	}
	public String getChecksum()
	{
		return (String) getFieldValue( FieldName.FILE_CHECKSUM.toString());
	}
	
	/**
	 * Typed value of the first field at the path, or null when there is none.
	 */
	private Object getFieldValue( String path)
	{
		Field field = getFirstField(path);
		if(field != null)
		{
			return field.getTypedValue();
		}
		else
			return null;
	}
	
	
	/**
	 * Same lookup, returning getValue's text instead.
	 */
	private String getFieldStringValue(String path)
	{
		Field field = getFirstField(path);
		if(field != null)
		{
			return field.getValue();
		}
		else
			return null;
	}
}
