/*
 * Struts request preprocessing, run before each action, that sets the configured character
 * encoding, lets the login and access-denied pages through and redirects anyone without a user
 * principal to the login page. For signed-in users it fetches credentials from the registry's
 * credentials manager, stores them in the session, and lets the request go on only if one of the
 * credentials' action paths occurs in the request path; otherwise it redirects to the
 * access-denied page. Returning false stops Struts from running the action.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.workflow.auth.CredentialException;
import com.sysavio.workflow.auth.Credentials;
import com.sysavio.workflow.auth.ICredentialsManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.util.CommonUtils;

import java.io.IOException;
import java.security.Principal;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.RequestProcessor;

/**
 * PMMRequest Processor.
 * Sets the character encoding and checks that the user is logged in and
 * allowed to access the requested action.
 */
public class PMMRequestProcessor extends RequestProcessor {
   private static final Logger logger = Logger.getLogger(PMMRequestProcessor.class);

    private static final String ACCESS_DENIED_PATH = "/pmm/unAuthorizedAccess.do";

    private static final String LOGIN_PATH = "/pmm/login.do";

    /**
     * {@inheritDoc}.
     */
    public boolean processPreprocess(HttpServletRequest request, HttpServletResponse response) {

        // An encoding failure is only logged, and the request goes on with the container's default
        // encoding.
        try {
            String encoding = CommonUtils.getCharacterEncoding();
            request.setCharacterEncoding(encoding);
            response.setContentType("text/html; charset=" + encoding);
        } catch (Exception e) {
            logger.warn("Failed to set character encoding to configured value, using default.", e);
        }

        // The action path that is run, without the path parameters that the raw URI may carry.
        String uri = request.getContextPath() + request.getServletPath();
        String url = uri;

        String query = request.getQueryString();
        if (query != null) {
            url += "?" + query;
        }
        logger.debug("url = " + url);

        // Matches by exact equality against the context path plus servlet path, plus any query
        // string, so these pages pass unchecked only when requested without a query string.
        if (url.equals(LOGIN_PATH) || url.equals(ACCESS_DENIED_PATH)) {
            logger.debug("url is login, access denied or help path");
            return true;
        }

        ICredentialsManager credentialsManager;
        Principal principal = request.getUserPrincipal();

        if (principal == null) {
            logger.warn("User is not logged in. Redirecting to login page: " + LOGIN_PATH);
            try {
                response.sendRedirect(response.encodeRedirectURL(LOGIN_PATH));
            } catch (IOException e) {
                logger.error("Forwarding is failed", e);
            }

            // Struts stops here because the response has already been redirected, even when
            // sending the redirect failed.
            return false;
        }

        Credentials credentials = null;
        ServiceRegistry registry = ServiceRegistry.getDefault();
        credentialsManager = (ICredentialsManager) registry.lookup("PMM_CREDENTIALS_MANAGER");

        // A missing credentials manager aborts the request with an exception instead of a
        // redirect.
        if (credentialsManager == null) {
            throw new RuntimeException("Null CredentialsManager obtained from Service Registry");
        }

        try {
            credentials = credentialsManager.getCredentials(principal);
        } catch (CredentialException e) {
            logger.error("Exception while getting credentials", e);
            // use an empty Credentials object
            credentials = new Credentials(request.getUserPrincipal(), new HashSet<String>(), new HashSet<String>(),
                    new HashSet<String>());
        }

        // Stored again on every checked request, replacing what the session held before.
        request.getSession().setAttribute("credentials", credentials);

        for (String path : credentials.getActions()) {
            int index = url.indexOf(path);
            // The match must start within the path part, before the query string, so a path that
            // appears only in the query, as in "/pmm/a.do?x=/job" for path "/job", grants nothing.
            if (index >= 0 && index < uri.length()) {
                logger.debug("url contains path: " + path);
                return true;
            }
        }

        logger.warn("Access denied. URL: " + url + " Redirecting to: " + ACCESS_DENIED_PATH);
        try {
            response.sendRedirect(response.encodeRedirectURL(ACCESS_DENIED_PATH));
        } catch (IOException e) {
            logger.error("Forwarding is failed", e);
        }

        return false;
    }
}
