package com.sysavio.watchpoint.pmm.web.title;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the external key of a title as the title pages pass it: the metadata names and values
 * that identify the title at its provider, written as a URL-encoded query ("name=value&name=value").
 */
public class TitleExternalKeySerializer {

	private static final String ENCODING = "UTF-8";

	private TitleExternalKeySerializer() {
	}

	public static TitleExternalKeySerializer newInstance() {
		return new TitleExternalKeySerializer();
	}

	/** @return the metadata names and values of the key, in their order; empty for an empty key */
	public Map<String, String> deserialize(String externalKey) {
		Map<String, String> keys = new LinkedHashMap<String, String>();
		if (externalKey == null || externalKey.length() == 0) {
			return keys;
		}
		for (String pair : externalKey.split("&")) {
			int index = pair.indexOf('=');
			String name = index < 0 ? pair : pair.substring(0, index);
			String value = index < 0 ? "" : pair.substring(index + 1);
			try {
				keys.put(URLDecoder.decode(name, ENCODING), URLDecoder.decode(value, ENCODING));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return keys;
	}
}
