package com.sysavio.content.contentclass.util;

/**
 * Given a String containing serialized ContentClass objects, get each one, individually serialized,
 * so that they can be processed.
 */
public class ContentClassListParser 
{
	/**
	 * No closing ">" so that tags carrying attributes also match.
	 */
	private static final String START_TAG = "<contentClass";
	private static final String END_TAG = "</contentClass>";
	
	private StringBuilder xml;
	private IContentClassListParserListener listener;
	
	
	public ContentClassListParser(StringBuilder xml, IContentClassListParserListener listener)
	{
		this.xml = xml;
		this.listener = listener;
	}
	
	/**
	 * Calls the listener once per complete start-to-end block, in buffer order; a trailing start
	 * tag without an end tag is ignored.
	 */
	public void parse()
	{
		if (xml == null || xml.length() == 0)
		{
			return;
		}
		
		// sequence through the buffer, getting each bounded object start to end and calling the listener on each
		int start = 0, end = 0;
		while (start >= 0)
		{
			start = xml.indexOf(START_TAG, end);
			if (start < 0)
			{
				break;
			}
			
			// The end tag is searched after the start tag, so each slice runs to the nearest
			// closing tag, and nested blocks are not matched in pairs.
			end = xml.indexOf(END_TAG, start + START_TAG.length());
			if (end < 0)
			{
				break;
			}
			
			// The slice includes both tags, e.g. start 0 with end tag at 20 gives characters 0 to
			// 34.
			String text = xml.substring(start, end + END_TAG.length());
			if (listener != null)
			{
				listener.onContentClass(text);
			}
			
			// reset end of the iteration begin past this object
			end = (end + END_TAG.length());
		}
	}
}
