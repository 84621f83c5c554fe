package com.sysavio.metadatamanager.util;

import java.text.ParseException;

/**
 * A metadata date value that is no date (see DateUtil.convertDate).
 */
public class DateParseException extends ParseException {

	private static final long serialVersionUID = 1L;

	public DateParseException(String message) {
		super(message, 0);
	}
}
