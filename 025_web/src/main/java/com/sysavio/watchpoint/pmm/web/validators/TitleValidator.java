package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.web.title.TitleListForm;
import com.sysavio.watchpoint.pmm.web.title.TitleSearchType;
import com.sysavio.watchpoint.pmm.web.title.search.TitleSearchPageBuilder;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.web.page.Page;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Class for validating title search form.
 *
 */
public class TitleValidator {

	private static Logger logger = Logger.getLogger(TitleValidator.class);
	
	private static final String KEY_INVALID_INTEGER_VALUE = "error.title.search.invalidIntegerValue";
	private static final String KEY_INVALID_DATE_VALUE = "error.title.search.invalidDateValue";	
	private static final String KEY_INVALID_DATE_RANGE_VALUES = "error.title.search.invalidDateRangeValues";
			
	/**
	 * Validates the title search.
	 * 
	 * @param form the form for storing search data
	 * @param action action for the validation being performed
	 * @param field the field representing this validation rule
	 * @param messages any action error messages should be added to this object
	 * @param validator the validator being used to validate this request
	 * @param request the last request that Struts was trying to process
	 * @return a flag indicating if the search values are valid
	 */
	public boolean validateSearch(Object form, ValidatorAction action,
			Field field, ActionMessages messages, Validator validator,
			HttpServletRequest request) {
		
		// Result of one search validation across all fields on the built search page.
		boolean result = true;
		
		// Only validate search requests
		String method = request.getParameter("method");
		// Non-search methods, including a missing parameter, always pass.
		if (! "search".equals(method)) {
			return result;
		}
		
		TitleListForm titleForm = (TitleListForm) form;

    	String specification = titleForm.getSpecification();
		TitleSearchType searchType = titleForm.getSearchType();
		Page searchPage = null;

		// Any failure building the page yields a single general message under "TitleSearch"
		// instead of per-field errors.
		try {
			TitleSearchPageBuilder builder = TitleSearchPageBuilder.newInstance();
			searchPage =  builder.buildSearchPage(searchType, specification);
		
		} catch (Exception e) {
			logger.error("Failed to build the Title Search Page for specification: " + specification + 
					" for search type: " + searchType, e);

			ActionMessage msg = new ActionMessage("The Title Search Page is invalid.", false);
			messages.add("TitleSearch", msg);
			return false;
		}
		
		Collection<com.sysavio.workflow.web.page.Field> fields = searchPage.getFields();
		String key = field.getKey();
		for (com.sysavio.workflow.web.page.Field searchField : fields) {
			// Uses &= rather than stopping early, so every field is checked and reports its own
			// errors.
			result &= validateSearchField(searchField, key, titleForm, messages, request);
		}
		
		return result;
	}
	
	private static boolean validateSearchField(com.sysavio.workflow.web.page.Field searchField, String key,
			TitleListForm titleForm, ActionMessages messages, HttpServletRequest request) {
		
		boolean result = true;
		String[] values = request.getParameterValues(searchField.getName());
		// Fields absent from the request are not validated.
		if (values == null || values.length == 0) {
			return true;
		}
		
		String label = searchField.getLabel();
		SearchType searchType = searchField.getSearchType();
		
		for (String value : values) {
			// Validate each value according to its given type
			if (searchType == SearchType.DATE || searchField.getIsDateRange()) {
				result &= validateDateField(key, label, value, messages);
			
			} else if (searchType == SearchType.NUMERIC) {
				result &= validateNumberField(key, label, value, messages);
			}
			// Stop checking values of the field if one of them is invalid
			if (! result) {
				// Report at most one bad value per field.
				break;
			}
		}
		// If all the values are of the expected type, 
		// then check any date relation between the values
		if (result) {
			// Also runs for non-date fields; it returns true unless two non-blank values parse in
			// the date pattern and the first is after the second.
			result &= validateDateRangeField(key, label, values, messages);
		}
		return result;
	}
	
	private static boolean validateDateField(String key, String label, String value,
			ActionMessages messages) {

		boolean result = true;
		
		// Blank values are valid; a blank date field is treated as no filter.
		if (value != null && value.trim().length() > 0) {
			
			try {
				// true only if the value parses as a date in the expected format
				result = ValidatorUtil.isValidDate(value.trim());
			
			} catch (Exception e) {
				result = false;
			}
		}
		if (! result) {
			ActionMessage message = new ActionMessage(KEY_INVALID_DATE_VALUE, label);
			messages.add(key, message);
		}
		return result;
	}
	
	private static boolean validateDateRangeField(String key, String label, 
			String[] values, ActionMessages messages) {

		boolean result = true;
		
		if (values == null || values.length < 2) {
			return result;
		}
		
		// Expect 2 values, but consider the first two
		String start = values[0];
		String end = values[1];
		
		try {
			DateFormat format = new SimpleDateFormat(ValidatorUtil.getDatePattern());
			if (! isBlank(start) && ! isBlank(end)) {
				Date startDate = format.parse(start);
				Date endDate = format.parse(end);
				// Equal start and end dates are allowed.
				result = (startDate.getTime() <= endDate.getTime());
			}
		} catch (Exception e) {
			// Ignore - it should be handled already in section 
			// to handle invalid date values
		}
		if (! result) {
			ActionMessage message = new ActionMessage(KEY_INVALID_DATE_RANGE_VALUES, label);
			messages.add(key, message);
		}
		return result;
	}
	
	private static boolean validateNumberField(String key, String label, String value, 
			ActionMessages messages) {

		boolean result = true;
		
		if (value != null && value.trim().length() > 0) {
			try {
				// Whole numbers in long range only; "1.5" or overflowing input is rejected.
				Long.parseLong(value.trim());
			} catch (Exception e) {
				String msgKey = KEY_INVALID_INTEGER_VALUE;
				ActionMessage message = new ActionMessage(msgKey, label);
				messages.add(key, message);
				result = false;			
			}
		}		
		return result;
	}
	
	private static boolean isBlank(String value) {
		return (value == null || value.trim().length() == 0);
	}
}
