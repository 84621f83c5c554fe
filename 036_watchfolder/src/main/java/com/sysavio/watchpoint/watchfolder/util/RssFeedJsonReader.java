/*
 * Reads a feed from a URL that returns JSON rather than RSS XML. One HTTP GET is sent with JSON
 * Accept and no-cache headers, the response is checked by the HTTP client, and Jackson binds the
 * body to AktaRssFeedResponse. Each returned document is converted into an RssFeedItem and added
 * to a new RssFeed, along with the response's numFound as the total item count.
 */
package com.sysavio.watchpoint.watchfolder.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sysavio.watchpoint.watchfolder.schema.json.AktaDocument;
import com.sysavio.watchpoint.watchfolder.schema.json.AktaRssFeedResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.log4j.Logger;

public class RssFeedJsonReader extends RssFeedReader {

	private static final Logger logger = Logger.getLogger(RssFeedJsonReader.class);

	private CommonHttpClient httpClient;
	/**
	 * Built once in the constructor and reused on every request of this reader.
	 */
	private Map<String, String> headers;

	public RssFeedJsonReader(CommonHttpClient httpClient) {
		this.httpClient = httpClient;

		headers = new HashMap<>(2);
		headers.put("Accept", ContentType.APPLICATION_JSON.toString());
		headers.put("Cache-Control", "no-cache");
	}

	@Override
	public RssFeed readFeed(String urlString) throws JsonProcessingException {
		RssFeed feed = new RssFeed();

		logger.debug("Read feed using HTTP GET " + urlString);
		ResponseEntity entity = httpClient.sendHttpRequest(urlString, null, HttpMethod.GET, headers);
		httpClient.validateResponse(entity);

		String jsonBody = entity.getBody();

		ObjectMapper objectMapper = new ObjectMapper();
		// Unknown JSON properties are ignored instead of failing the whole read, so extra fields
		// in the response do not break parsing.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		AktaRssFeedResponse jsonResponse = objectMapper.readValue(jsonBody, AktaRssFeedResponse.class);

		// Set from the response's numFound value, not from the number of docs added below.
		feed.setTotalItemCount(jsonResponse.getNumFound());

		for (AktaDocument doc : jsonResponse.getDocs()) {
			logger.trace("Parsing RSS feed Json items " + doc);

			RssFeedItem item = new RssFeedItem(doc);
			feed.getItems().add(item);
		}

		return feed;
	}

}
