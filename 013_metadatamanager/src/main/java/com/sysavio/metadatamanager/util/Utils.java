package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.search.AssetSearchQueryBuilder;

/**
 * Text helpers of the search builders.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Escapes the characters a text-index query reads as operators ('_' and '-'), for example
	 * "a_b" becomes "a\_b".
	 */
	public static String encodeString(String str) {
		return AssetSearchQueryBuilder.encodeString(str);
	}
}
