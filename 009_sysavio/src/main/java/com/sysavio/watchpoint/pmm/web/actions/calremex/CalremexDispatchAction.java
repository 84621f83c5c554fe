/*
 * Struts dispatch action whose load method fills a CalremexForm from the settings map that
 * CalremexConfigHelper reloads on every call, then forwards to the calreMex mapping. Text settings
 * pass through a null-or-blank normaliser, and the edit-license flag is parsed as a boolean.
 */
package com.sysavio.watchpoint.pmm.web.actions.calremex;

import com.sysavio.watchpoint.pmm.web.formbeans.calremex.CalremexForm;
import com.sysavio.watchpoint.pmm.web.util.CalremexConfigHelper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class CalremexDispatchAction extends DispatchAction {
	
	private static final String ADDRESS= "address";
	private static final String ORGANISATION="organization";
	private static final String COMPANY="company";
	private static final String LICENSE_1="license_1";
	private static final String LICENSE_2="license_2";
	/**
	 * Must match the key under which the helper stores the image-editing license flag in the
	 * settings map.
	 */
	private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";
	
	
	public ActionForward load(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {	
		
			CalremexForm form = (CalremexForm) actionForm;
			Map<String, String> calreMexSettings = CalremexConfigHelper.getInstance().getCalreMexSettings();
						
			form.setAddress(getStringValue(calreMexSettings.get(ADDRESS)));
			form.setOrganisation(getStringValue(calreMexSettings.get(ORGANISATION)));
			form.setCompany(getStringValue(calreMexSettings.get(COMPANY)));
			form.setLicense_1(getStringValue(calreMexSettings.get(LICENSE_1)));
			form.setLicense_2(getStringValue(calreMexSettings.get(LICENSE_2)));
			// A missing key gives null, and Boolean.parseBoolean(null) is false, so editing
			// defaults to off.
			form.setEditLicense(getBooleanValue(calreMexSettings.get(EDIT_IMAGE_LIC_KEY)));
		
			return actionMapping.findForward("calreMex");
	}
	
	private boolean getBooleanValue(String propertyValue) {
		return Boolean.parseBoolean(propertyValue);
	}
	
	private String getStringValue(String val) {
		// Whitespace-only values such as "  " become ""; other values come back untrimmed, so " a
		// " stays " a ".
		if (val==null || val.trim().equals(""))
			return "";
		else
			return val;
	}
}
