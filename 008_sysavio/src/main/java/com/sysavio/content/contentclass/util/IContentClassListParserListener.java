package com.sysavio.content.contentclass.util;

/**
 * Used by the ContentClassListParser to call onContentClass on each ContentClass object found.
 */
public interface IContentClassListParserListener 
{
	/**
	 * Receives one complete serialized block, start tag through end tag.
	 */
	public void onContentClass(String contentClass);
}
