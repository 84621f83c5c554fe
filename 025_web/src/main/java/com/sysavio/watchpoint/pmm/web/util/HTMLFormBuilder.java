package com.sysavio.watchpoint.pmm.web.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for reading submitted form values back into HTML fields.
 */
public final class HTMLFormBuilder
{
	/**
	 * Private constructor.
	 */
	private HTMLFormBuilder()
	{

	}

	/**
	 * Get the value out of the HTTP Servlet request.
	 * 
	 * @param fieldName
	 *            The field name in question.
	 * @param request
	 *            The request object.
	 * @return The value of the field in question.
	 */
	public static String getValue(String fieldName,
			HttpServletRequest request)
	{
		return getValue(fieldName, request, 0);
	}
	
	/**
	 * Get the value {@link String} out of the HTTP Servlet request.
	 * 
	 * @param fieldName
	 *            The field name.
	 * @param request
	 *            The request object.
	 * @param index
	 *            The array index of the value to get, 0 = the first value.
	 * @return The value of the field in question.
	 */
	public static String getValue(String fieldName, 
			HttpServletRequest request,
			int index)
	{
		// Missing parameters and out-of-range indexes both give an empty string instead of null.
		String value = "";
		if (index < 0)
		{
			throw new IllegalArgumentException(
				"The form field index cannot be less than 0.");
		}
		String values[] = request.getParameterValues(fieldName);

		// If a request parameter does not have a value, it is possible the vaules array could be null
		// It is also possible that the index being requested is outside the range of the array.
		if (values != null && index < values.length)
		{
			value = (values[index] != null) ? values[index] : "";
		}
		// Escapes double quotes, so the value can go inside a double-quoted attribute. Other
		// characters are left as they are.
		return value.replaceAll("\"", "&quot;");
	}
	
	/**
	 * Determines if the selected value is contained within the checkbox or select box request parameers.
	 * 
	 * @param fieldName Page field's name, also the key for the request parameters.
	 * @param request The servlet request object which contains the submission of the page.
	 * @param selectedValue The value being searched for in the request.
	 * @return Whether the passed value was selected
	 */
	public static boolean isOptionSelected(String fieldName, 
			HttpServletRequest request,
			String selectedValue) {

		boolean selected = false;
		String values[] = request.getParameterValues(fieldName);
		if (values != null) {
			for (String value : values) {
				// A null selectedValue throws a NullPointerException, even when the parameter is
				// absent.
				if (selectedValue.equals(value)) {
					selected = true;
					break;
				}
			}
		}
		return selected;
	}

}
