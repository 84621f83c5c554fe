package com.sysavio.watchpoint.studio.ui.wizard.template;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import org.junit.Test;

/**
 * The template import reads an imported template's XML to check its resource groups and node definitions.
 */
public class TemplateDataProviderTest {

	@Test
	public void readsTheTemplatesXml() {
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setXml("<process-definition name=\"ingest\"><nodeDefinition definitionName=\"StartJob\"/></process-definition>");

		assertEquals("ingest", new TemplateDataProvider().getDOM(template).getAttribute("name"));
	}
}
