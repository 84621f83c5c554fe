/*
 * Base type for feed sources: given a URL, a subclass returns the parsed RssFeed.
 */
package com.sysavio.watchpoint.watchfolder.util;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

public abstract class RssFeedReader {

	public abstract RssFeed readFeed(String urlString) throws XMLStreamException, IOException;

}
