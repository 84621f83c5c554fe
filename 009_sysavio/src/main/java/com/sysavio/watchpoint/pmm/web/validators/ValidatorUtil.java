/*
 * Provides package helpers that check a date string against the dateFormat pattern from the
 * application UI resource bundle, and that return that pattern.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.workflow.web.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

class ValidatorUtil {
   
    static boolean isValidDate(String value) {
        try {
            String pattern = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            df.setLenient(false);
            df.parse(value);
            // A strict parse is not enough on its own; the untrimmed value must also be exactly
            // ten characters long.
            return value.length()==10;
        } catch (Exception e) {
            return false;
        }
    }

    static String getDatePattern() {
        ResourceBundle bundle = CommonUtils.getApplicationUIResourceBundle();
        return bundle.getString("dateFormat");
    }
    
}
