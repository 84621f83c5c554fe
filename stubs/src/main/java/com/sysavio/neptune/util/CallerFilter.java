/* Stand-in for the application server passing the web sign-in on to the platform's services: while a
 * request is served, SecurityInfo names the user the servlet container signed in. */
package com.sysavio.neptune.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CallerFilter implements Filter {

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        SecurityInfo.setCaller(((HttpServletRequest) request).getUserPrincipal());
        try {
            chain.doFilter(request, response);
        } finally {
            SecurityInfo.setCaller(null);
        }
    }

    public void destroy() {
    }
}
