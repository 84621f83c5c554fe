package com.sysavio.watchpoint.studio.debugger.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes names and values sent over the debug sockets, so that spaces and line breaks in them do
 * not break the line-based protocol. null stays null.
 */
public class Base64Encoder {

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text) {
		if (text == null) {
			return null;
		}
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
