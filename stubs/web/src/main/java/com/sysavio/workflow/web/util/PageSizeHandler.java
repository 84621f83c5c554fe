/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remembers the page size a user chose for a table in a cookie: the request parameter pageSize sets it, else the
 * cookie gives it, else the default.
 */
public class PageSizeHandler {
	private static final int DEFAULT_PAGE_SIZE = 20;

	private final String cookieName;

	public PageSizeHandler(String cookieName) {
		this.cookieName = cookieName;
	}

	public int getPageSize(HttpServletRequest request, HttpServletResponse response) {
		String value = request.getParameter("pageSize");
		if (value != null && value.matches("[1-9][0-9]{0,3}")) {
			response.addCookie(new Cookie(cookieName, value));
			return Integer.parseInt(value);
		}
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookieName.equals(cookie.getName()) && cookie.getValue().matches("[1-9][0-9]{0,3}")) {
					return Integer.parseInt(cookie.getValue());
				}
			}
		}
		return DEFAULT_PAGE_SIZE;
	}
}
