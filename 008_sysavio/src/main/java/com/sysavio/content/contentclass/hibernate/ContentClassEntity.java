/*
 * Flat storage record of a content class: integer codes for type and usage, metadata as XML text.
 */
package com.sysavio.content.contentclass.hibernate;

public class ContentClassEntity {

    public long id; 
	public int typeId;
    public String name; 
    public String description;
    public int specialUsageId;
    public boolean isDefault;
    public String metadataXml;
}
