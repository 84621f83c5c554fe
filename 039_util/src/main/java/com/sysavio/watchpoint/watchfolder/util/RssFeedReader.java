/*
 * Downloads an RSS document from a URL and turns it into an RssFeed that holds the channel title
 * and description plus one RssFeedItem per item. readFeed reads StAX events in a single pass,
 * using flags to track whether it is inside an item or a media content element. It buffers field
 * values in locals until the matching end tag stores them in the feed. getCharacterData reads the
 * text that directly follows a start tag. Each call opens and closes its own stream.
 */
package com.sysavio.watchpoint.watchfolder.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class RssFeedReader {
	
	/** Items in the root of the feed */
	static final String TITLE = "title";
	static final String DESCRIPTION = "description";
	static final String CHANNEL = "channel";
	static final String ITEM = "item";
	static final String PUB_DATE = "pubDate";
	static final String GUID = "guid";
	static final String GROUP = "group";
	static final String CONTENT = "content";
	
	/** Media content items */
	static final String THUMBNAIL_MEDIUM_VALUE = "thumbnail";
	/**
	 * A media content element whose nested description equals this text, ignoring case, supplies
	 * the item's video URL.
	 */
	static final String MP4_VIDEO_VALUE = "H264 MP4 50Mbps (29.97 fps)";
	
	/** Attributes of items and sub-items */
	static final String MEDIUM = "medium";
	static final String URL = "url";
	
	static final String EMPTY_STRING = "";
	
	/**
	 * Parsed once in the constructor; each readFeed call opens a new stream from it, so the feed
	 * can be read again.
	 */
	final URL feedUrl;

	/**
	 * An invalid address fails here with MalformedURLException rather than later when reading.
	 */
	public RssFeedReader(String feedUrl) throws MalformedURLException {
		this.feedUrl = new URL(feedUrl);
	}
	
	public RssFeed readFeed() throws XMLStreamException, IOException {
	    RssFeed feed = new RssFeed();
	    
	    // isItem is true between item tags, isMediaContent between content tags, and isMp4Video
	    // once a description inside the current content matches MP4_VIDEO_VALUE.
	    boolean isItem = false;
	    boolean isMediaContent = false;
	    boolean isMp4Video = false;
	    
	    // Channel values are kept apart from item values because title and description occur at
	    // both levels; isItem decides which one receives the text.
	    String channelTitle = EMPTY_STRING;
	    String channelDescription = EMPTY_STRING;
	    
	    // Item fields start empty, so an item missing an element gets an empty string rather than
	    // null.
	    String id = EMPTY_STRING;
	    String description = EMPTY_STRING;
	    String title = EMPTY_STRING;
	    String pubdate = EMPTY_STRING;
	    String thumbnailUrl = EMPTY_STRING;
	    String videoUrl = EMPTY_STRING;
		
	    String contentUrl = EMPTY_STRING; // local variable for storing <media:content> url before we know if it is a video or a thumbnail
	    
	    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
	    inputFactory.setProperty("javax.xml.stream.isReplacingEntityReferences", false);
	    inputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
	    // The stream is opened before the try, so the finally block also closes it if creating the
	    // event reader throws.
	    InputStream in = feedUrl.openStream();
	    XMLEventReader eventReader = null;
	    try {
	    eventReader =
	        inputFactory.createXMLEventReader(in);
	    while (eventReader.hasNext()) {
	        XMLEvent event = eventReader.nextEvent();
	        if (event.isStartElement()) {
	            StartElement startElement = event.asStartElement();
	            // Only the local part is compared, so prefixed names such as media:content match
	            // CONTENT; elements not listed are skipped.
	            switch (startElement.getName().getLocalPart()) {
	                case ITEM:
	                    isItem = true;
	                    break;
	                case TITLE:
	                	if (isItem) {
	                		// getCharacterData consumes the text events, so the loop never sees
	                		// them.
	                		title = getCharacterData(eventReader);
	                	} else {
	                		channelTitle = getCharacterData(eventReader);
	                	}
	                    break;
	                case DESCRIPTION:
	                	// The content check comes first because a description nested in media
	                	// content describes the media and must not overwrite the item description.
	                	if (isMediaContent) {
	                		String mediaContentDescription = getCharacterData(eventReader);
	                		if (MP4_VIDEO_VALUE.equalsIgnoreCase(mediaContentDescription)) {
	                			isMp4Video = true;
	                		}
	                	}else if (isItem) {
	                		description = getCharacterData(eventReader);
	                	} else {
	                		channelDescription = getCharacterData(eventReader);
	                	}
	                    break;
	                case GUID:
	                	// guid and pubDate are stored whether or not an item is open.
	                	id = getCharacterData(eventReader);
	                    break;
	                case PUB_DATE:
	                	pubdate = getCharacterData(eventReader);
	                    break;
	                case CONTENT:
	                	// Each content element is expected to carry a url attribute. A missing
	                	// medium is treated as not a thumbnail.
	                	Attribute mediumAttr = startElement.getAttributeByName(new QName(MEDIUM));
	                	if (mediumAttr != null && THUMBNAIL_MEDIUM_VALUE.equalsIgnoreCase(mediumAttr.getValue())) {
	                		thumbnailUrl = startElement.getAttributeByName(new QName(URL)).getValue();
	                	} else {
	                		contentUrl = startElement.getAttributeByName(new QName(URL)).getValue();
	                	}
	                	
	                	// Stays true until the content end tag, where the video decision is made,
	                	// because the nested description arrives after this start tag.
	                	isMediaContent = true;
	                	
	                	break;
	            }
	        } else if (event.isEndElement()) {
	                EndElement endElement = event.asEndElement();
	                switch (endElement.getName().getLocalPart()) {
	                case ITEM:
	                	// Each item end tag builds one item from the buffered values and then
	                	// clears them, so the next item does not inherit them.
	                	RssFeedItem rssItem = new RssFeedItem();
	                	rssItem.setId(id);
	                	rssItem.setTitle(title);
	                	rssItem.setPubDate(pubdate);
	                	rssItem.setDescription(description);
	                	rssItem.setVideoUrl(videoUrl);
	                	rssItem.setThumbnailUrl(thumbnailUrl);
	                	feed.getItems().add(rssItem);
	                	isItem = false;
	                	id = EMPTY_STRING;
		                title = EMPTY_STRING;
		                pubdate = EMPTY_STRING;
		                description = EMPTY_STRING;
		                videoUrl = EMPTY_STRING;
		                thumbnailUrl = EMPTY_STRING;
	                    break;
	                case CHANNEL:
	                	// The channel title and description reach the feed only when the channel
	                	// end tag is read.
	                	feed.setTitle(channelTitle);
	                	feed.setDescription(channelDescription);
	                	break;
	                case CONTENT:
	                		/** If the content just processed was a video, update our video url variable */
		                	if (isMp4Video) {
		                		videoUrl = contentUrl;
		                	}
		                	isMediaContent = false;
		                	contentUrl = EMPTY_STRING;
		                	isMp4Video = false;
	                	break;
	            }
	        }
	    }
	    
	    } finally {
	        // The nested finally closes the input stream even if closing the event reader throws.
	        try {
	            if (eventReader != null) {
	                eventReader.close();
	            }
	        } finally {
	            in.close();
	        }
	    }
	    
	    return feed;
	}
	
	/**
	 * Called just after a start tag; it joins consecutive Characters events because a parser may
	 * split one text node into several events.
	 */
	private String getCharacterData(XMLEventReader eventReader)
	            throws XMLStreamException {
	    String result = "";
	    // Reads all character events after the start tag; an empty element yields an empty string.
	    while (eventReader.peek() instanceof Characters) {
	        result += eventReader.nextEvent().asCharacters().getData();
	    }
	    return result;
	}
}
