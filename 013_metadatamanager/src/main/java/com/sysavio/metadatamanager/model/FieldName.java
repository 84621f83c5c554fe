/*
 * Maps each named field to its path, which toString returns; File uses these strings as lookup
 * keys, e.g. WIDTH resolves to "/Fields/Content/Size/width". BITRATE alone ends in an attribute
 * step.
 */
package com.sysavio.metadatamanager.model;

public enum FieldName {
	TYPE("/Fields/Locator/Description/Text"),
	URL("/Fields/Content/Locator/Uri"), 
	NAME("/Fields/Content/Locator/Path"),
	MIME_TYPE("/Fields/Content/MIMEType"),
	RESOLUTION("/Fields/Content/Resolution"),
	WIDTH("/Fields/Content/Size/width"),
	HEIGHT("/Fields/Content/Size/height"),
	BITRATE("/Fields/Video/BitRate/@value"),
	ASPECTRATIO("/Fields/Video/AspectRatio"),
	DURATION("/Fields/Duration/Duration"),
	FILE_URL("/Fields/Locator/Uri"),
	FILE_NAME("/Fields/Locator/Path"),
	FILE_SIZE("/Fields/Size/length"),
	FILE_CHECKSUM("/Fields/Content/Checksum");
	
	String path;

	private FieldName(String path) {
		this.path = path;
	}
	
	@Override
	public String toString()
	{
		return path;
	}
	
}
