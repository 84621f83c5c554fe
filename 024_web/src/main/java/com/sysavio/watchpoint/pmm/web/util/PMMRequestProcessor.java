package com.sysavio.watchpoint.pmm.web.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.auth.CredentialException;
import com.sysavio.workflow.auth.Credentials;
import com.sysavio.workflow.auth.ICredentialsManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.security.Principal;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.RequestProcessor;

/**
 * Custom request processor that checks the user for proper action
 * authorization.
 * 
 */
public class PMMRequestProcessor extends RequestProcessor {
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(PMMRequestProcessor.class));
	private static final String ACCESS_DENIED_PATH = "/pmm/unAuthorizedAccess.do";
	private static final String LOGIN_PATH = "/pmm/login.do";

	public boolean processPreprocess(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String encoding = CommonUtils.getCharacterEncoding();
			request.setCharacterEncoding(encoding);
			response.setContentType("text/html; charset=" + encoding);
		} catch (Exception e) {
			logger.warn(
					"Failed to set character encoding to configured value, using default.",
					e);
		}

		// The action path that is run, without the path parameters that the raw URI may carry.
		String uri = request.getContextPath() + request.getServletPath();
		String url = uri;
		String query = request.getQueryString();
		if (query != null) {
			url = url + "?" + query;
		}
		logger.debug("url = " + url);
		// Bypass the below process if the request is just for login, deny or
		// help pages.
		if (url.equals(LOGIN_PATH) || url.equals(ACCESS_DENIED_PATH)) {
			logger.debug("url is login, access denied or help path");
			return true;
		}

		Principal principal = request.getUserPrincipal();
		if (principal == null) {
			logger.warn("User is not logged in. Redirecting to login page: "
					+ LOGIN_PATH);
			try {
				response.sendRedirect(response.encodeRedirectURL(LOGIN_PATH));
			} catch (IOException ioException) {
				logger.error("Forwarding is failed", ioException);
			}
			return false;
		}

		ICredentialsManager credentialsManager = (ICredentialsManager) ServiceRegistry
				.getDefault().lookup("PMM_CREDENTIALS_MANAGER");
		if (credentialsManager == null) {
			throw new RuntimeException(
					"Null CredentialsManager obtained from Service Registry");
		}

		Credentials credentials = null;
		try {
			credentials = credentialsManager.getCredentials(principal);
		} catch (CredentialException e) {
			logger.error("Exception while getting credentials", e);
			credentials = new Credentials(request.getUserPrincipal(),
                    new HashSet<>(),
                    new HashSet<>(),
                    new HashSet<>());
		}

		request.getSession().setAttribute("credentials", credentials);
		// Check the action paths in the user's credentials. If one can be found
		// within the url, then the user has access to the page.
		for (String path : credentials.getActions()) {
			if (isActionPermitted(uri, query, path)) {
				logger.debug("url contains path: " + path);
				return true;
			}
		}
		// If there is no action in the credentials that corresponds to the
		// requested url then the user does not have authorization for
		// requesting the page.
		logger.warn("Access denied. URL: " + url + " Redirecting to: "
				+ ACCESS_DENIED_PATH);
		try {
			response.sendRedirect(response
					.encodeRedirectURL(ACCESS_DENIED_PATH));
		} catch (IOException ioException) {
			logger.error("Forwarding is failed", ioException);
		}
		return false;
	}

	/**
	 * Matches the path part of an action against the request URI and its
	 * query part, if any, against the query string of the request.
	 */
	private static boolean isActionPermitted(String uri, String query,
			String path) {
		int index = path.indexOf('?');
		if (index < 0) {
			return uri.contains(path);
		}
		return uri.contains(path.substring(0, index)) && query != null
				&& query.contains(path.substring(index + 1));
	}
}
