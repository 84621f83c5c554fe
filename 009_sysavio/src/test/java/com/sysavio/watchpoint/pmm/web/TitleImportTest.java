/*
 * Checks the title import page: a proxy registered as ITitleService builds a Title from the
 * external key's metadata and hands back whatever importTitle gets. The test posts type TTV with
 * external key houseId=42, then checks the forward and the form's title and operation name.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.web.title.ExternalTitleForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** Importing an external title fetches it by the metadata values of its key and imports it. */
public class TitleImportTest extends StrutsTestSupport {

	@After
	public void unregister() {
		// The default registry lives for the whole test run, so the proxy is removed after the
		// test to keep it away from later tests.
		ServiceRegistry.getDefault().unregister(ITitleService.class.getName());
	}

	@Test
	public void importsTheTitleOfTheExternalKey() throws Exception {
		register(ITitleService.class, (proxy, method, args) -> {
			// args[0] is the import type and args[2] the key's metadata map; a type other than TTV
			// gets null.
			if (method.getName().equals("getExternalTitle") && "TTV".equals(args[0])) {
				// With externalKey "houseId=42" the map holds houseId "42", so the title id
				// becomes 42L.
				return new Title(Long.valueOf((String) ((Map<?, ?>) args[2]).get("houseId")));
			}
			// importTitle returns its argument, so the form ends up holding the title built above.
			return method.getName().equals("importTitle") ? args[0] : null;
		});

		MockHttpServletRequest request = request("admin", "/importTitle.do", "type=TTV");
		request.addParameter("externalKey", "houseId=42");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/title/titleImport.jsp", response.getForwardedUrl());
		ExternalTitleForm form = (ExternalTitleForm) request.getAttribute("externalTitleForm");
		assertEquals(Long.valueOf(42), form.getTitle().getId());
		assertEquals("imported", form.getOperationName());
	}
}
