/*
 * Struts exception handler that logs the exception and puts its message and the current time, as
 * Date.toString text in the default time zone, into request attributes named "ErrorMessage" and
 * "timeStamp". It then returns whatever forward the base Struts handler picks, so an error page
 * can show both attributes.
 */
package com.sysavio.watchpoint.pmm.web.util;

import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;

public class TTVExceptionHandler extends ExceptionHandler {
    private static final Logger logger = Logger
        .getLogger(TTVExceptionHandler.class);

    @Override
    public ActionForward execute(Exception exception, ExceptionConfig config, ActionMapping mapping,
        ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws ServletException {
        logger.error(exception.getMessage(), exception);
        request.setAttribute("ErrorMessage", exception.getMessage());
        java.util.Date td = new GregorianCalendar().getTime();
        String timeStamp = td.toString();
        request.setAttribute("timeStamp", timeStamp);

        return super.execute(exception, config, mapping, form, request,
            response);
    }
}
