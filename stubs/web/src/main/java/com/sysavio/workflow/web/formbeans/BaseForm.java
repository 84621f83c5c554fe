/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.formbeans;

import org.apache.struts.validator.ValidatorForm;

/** The base of the web forms: a Struts form that the Validator plug-in checks against validation.xml by form name. */
public abstract class BaseForm extends ValidatorForm {
	private static final long serialVersionUID = 1L;
}
