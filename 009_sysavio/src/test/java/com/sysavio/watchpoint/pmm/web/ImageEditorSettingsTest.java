/*
 * Loads the image editor settings page as admin and checks the form the action leaves in the
 * request.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.web.formbeans.calremex.CalremexForm;

/** The image editor settings page: the editing licence stays refused while the licence service refuses. */
public class ImageEditorSettingsTest extends StrutsTestSupport {

	@Test
	public void showsSettingsWithImageEditingUnlicensed() throws Exception {
		MockHttpServletRequest request = request("admin", "/calremex.do", "method=load");
		MockHttpServletResponse response = run(request);
		assertEquals("/WEB-INF/jsp/calremex.jsp", response.getForwardedUrl());
		CalremexForm form = (CalremexForm) request.getAttribute("calremexForm");
		// The test registers no licence service of its own, and editing must stay unlicensed.
		assertFalse(form.isEditLicense());
	}
}
