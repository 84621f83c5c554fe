/*
 * Reads an RSS feed from a URL with a StAX event reader and returns an RssFeed of channel title,
 * description and items. Flags for item and media content scope let the same tag names, such as
 * description, go to different variables. Each closing item builds an RssFeedItem from the
 * collected values and resets them. A content element's url becomes the item's video URL only when
 * a description inside it matches the configured text, ignoring case. Thumbnail URLs come from
 * content elements whose medium is "thumbnail".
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
import javax.xml.stream.events.EntityDeclaration;
import javax.xml.stream.events.EntityReference;
import javax.xml.stream.events.XMLEvent;

/**
 * Parse state lives in locals of readFeed, so each call opens a new stream and starts from empty
 * values.
 */
public class RssFeedReader {
	// channel tags
	static final String TITLE = "title";
	static final String DESCRIPTION = "description";
	static final String CHANNEL = "channel";
	static final String ITEM = "item";

	static final String PUB_DATE = "pubDate";
	static final String GUID = "guid";
	static final String GROUP = "group";

	// xxx.content tags
	static final String CONTENT = "content";
	static final String THUMBNAIL_MEDIUM_VALUE = "thumbnail";
	static final String MEDIUM = "medium";
	static final String URL = "url";

	static final String EMPTY_STRING = "";

	final URL feedUrl;	
	final String videoSourceDescription;

	public RssFeedReader(String urlString, String videoSourceDescription) throws MalformedURLException {
		this.feedUrl = new URL(urlString);
		this.videoSourceDescription = videoSourceDescription;
	}

	public RssFeed readFeed() throws XMLStreamException, IOException {
		RssFeed feed = new RssFeed();
		boolean isItem = false;
		boolean isMediaContent = false;
		boolean isVideo = false;

		String channelTitle = EMPTY_STRING;
		String channelDescription = EMPTY_STRING;
		String id = EMPTY_STRING;
		String description = EMPTY_STRING;
		String title = EMPTY_STRING;
		String pubdate = EMPTY_STRING;

		String thumbnailUrl = EMPTY_STRING;
		String videoUrl = EMPTY_STRING;
		String contentUrl = EMPTY_STRING;
		
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// With replacement off, entities arrive as EntityReference events, which getCharacterData
		// expands from their declarations.
		inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		
		try (InputStream feedStream = feedUrl.openStream()) {
		XMLEventReader eventReader = inputFactory.createXMLEventReader(feedStream);
		try {
		
		while (eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();

			// if it is a start element
			if (event.isStartElement()) {
				// Only the local part is compared, so prefixed elements such as media:content or
				// media:title hit the same cases as unprefixed ones.
				switch (event.asStartElement().getName().getLocalPart()) {
				case ITEM:
					isItem = true;
					break;
				case TITLE:
					if(isItem){
						title = getCharacterData(eventReader);
					} else {
						channelTitle = getCharacterData(eventReader);
					}
					break;

				case DESCRIPTION:
					// The media check comes first, so a description inside a content element is
					// never stored as the item's or channel's description.
					if(isMediaContent){
						String mediaContentDescription = getCharacterData(eventReader);
						if(videoSourceDescription.equalsIgnoreCase(mediaContentDescription)){
							isVideo = true;
						}
					}else if (isItem){
						description = getCharacterData(eventReader);
					} else {
						channelDescription = getCharacterData(eventReader);
					}
					break;

				// Guid and pubDate are taken in any scope and reset only at an item's end, so
				// values seen before the first item carry into it unless replaced.
				case GUID:
					id = getCharacterData(eventReader);
					break;

				case PUB_DATE:
					pubdate = getCharacterData(eventReader);
					break;
					
				case CONTENT:					
					// Every content element must carry a url attribute; otherwise getValue throws
					// NullPointerException. A missing medium is treated as not a thumbnail.
					Attribute mediumAttribute = event.asStartElement().getAttributeByName(new QName(MEDIUM));
					String mediumValue = mediumAttribute == null ? null : mediumAttribute.getValue();
					if(THUMBNAIL_MEDIUM_VALUE.equalsIgnoreCase(mediumValue)){
						thumbnailUrl = event.asStartElement().getAttributeByName(new QName(URL)).getValue();
					} else {
						contentUrl = event.asStartElement().getAttributeByName(new QName(URL)).getValue();
					}
					// This is set for thumbnail elements too, so a description inside a thumbnail
					// can also mark it as video.
					isMediaContent = true;
					break;
				case GROUP:	
					break;
				case CHANNEL:
					break;	
				}
				
			} else if (event.isEndElement()) {
				switch (event.asEndElement().getName().getLocalPart()) {
				case ITEM:
					// An item with no matching content keeps videoUrl as "". If several content
					// elements match, the last one wins.
					RssFeedItem item = new RssFeedItem();
					item.setId(id);
					item.setTitle(title);
					item.setPubDate(pubdate);
					item.setDescription(description);
					item.setVideoUrl(videoUrl);
					item.setThumbnailUrl(thumbnailUrl);
					feed.getItems().add(item);
					
					isItem = false;
					id = EMPTY_STRING;
					title = EMPTY_STRING;
					pubdate = EMPTY_STRING;
					description = EMPTY_STRING;
					
					videoUrl = EMPTY_STRING;
					thumbnailUrl = EMPTY_STRING;
					break;
				// The channel title and description reach the feed only if a closing channel tag
				// is read.
				case CHANNEL:
					feed.setTitle(channelTitle);
					feed.setDescription(channelDescription);
					break;
				case CONTENT:
					// For example, url "a.mp4" with description "Video" and videoSourceDescription
					// "video" gives videoUrl "a.mp4". Without that match, the url is dropped here.
					if(isVideo){
						videoUrl = contentUrl;
					} 
					isMediaContent = false;
					contentUrl = EMPTY_STRING;
					isVideo = false;
					break;
				}
			}
		}
		} finally {
			// This closes only the event reader. The underlying stream is closed by the outer
			// try-with-resources.
			eventReader.close();
		}
		}

		return feed;
	}

	private String getCharacterData(XMLEventReader eventReader)
			throws XMLStreamException {
		StringBuilder result = new StringBuilder();
		// Adjacent text and entity reference events are joined. An empty element or a nested
		// element gives "".
		XMLEvent currentEvent = eventReader.nextEvent();
		while (currentEvent instanceof Characters || currentEvent instanceof EntityReference) {
			if (currentEvent instanceof Characters) {
				result.append(currentEvent.asCharacters().getData());
			} else {
				// An entity without a known declaration or replacement text adds nothing to the
				// result.
				EntityDeclaration declaration = ((EntityReference) currentEvent).getDeclaration();
				if (declaration != null && declaration.getReplacementText() != null) {
					result.append(declaration.getReplacementText());
				}
			}
			// Peeking leaves the next non-text event, usually the closing tag, for the main loop
			// to handle.
			XMLEvent nextEvent = eventReader.peek();
			if (!(nextEvent instanceof Characters || nextEvent instanceof EntityReference)) {
				break;
			}
			currentEvent = eventReader.nextEvent();
		}
		return result.toString();
	}
}
