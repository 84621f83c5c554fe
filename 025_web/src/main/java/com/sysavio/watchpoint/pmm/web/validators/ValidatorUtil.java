/*
 * Checks date strings against the application UI bundle's "dateFormat" pattern, which
 * TitleValidator also reads to compare date ranges.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

/**
 * Utility class for validation.
 *
 */
class ValidatorUtil {
	
	static boolean isValidDate(String value) {
		try {

			String pattern = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			df.setLenient(false);
			df.parse(value);
			// Parsing is strict, but parse may ignore trailing text. Any value whose length isn't
			// 10 is therefore rejected even when it parses.
			return value.length() == 10;
		} catch (Exception e) {
			return false;
		}
	}

    static String getDatePattern() {
        ResourceBundle bundle = CommonUtils.getApplicationUIResourceBundle();
        return bundle.getString("dateFormat");
    }	

}
