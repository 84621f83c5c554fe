package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;

/**
 * Utility class to dynamically format and return the current error message given the ValidationMessage object.
 * 
 */
public class ValidationMessages extends Properties {

    private static final String PARAM_START = "<![";
    private static final String PARAM_END = "]>";
    private static final long serialVersionUID = -9033237554511674020L;
    private static final String RESOURCE_PATH = "/ValidationMessages.properties";

    private static ValidationMessages instance;

    /**
     * Default constructor for the ValidationMessages utility class. This will load the properties from the
     * ValidationMessages.properties file in the classpath.
     * 
     * @throws InvalidPropertiesFormatException
     *             on invalid XML
     * @throws IOException
     *             on IO error
     */
    private ValidationMessages() throws InvalidPropertiesFormatException, IOException {
        super();
        // Loading happens once here; a missing resource file makes every getInstance call fail,
        // and the failure is tried again on each call.
        loadProperties();
    }

    /**
     * Gets the singleton instance for this class.
     * 
     * @return the singleton instance
     * 
     * @throws InvalidPropertiesFormatException
     *             on invalid XML
     * @throws IOException
     *             on IO error
     */
    public static synchronized ValidationMessages getInstance() throws InvalidPropertiesFormatException, IOException {
        if (instance == null) {
            instance = new ValidationMessages();
        }

        return instance;
    }

    /**
     * Return the validation message string for the given {@link com.sysavio.watchpoint.studio.validation.ValidationMessage ValidationMessage}.
     * 
     * @param validationMessage
     *            the ValidationMessage object to construct the message for
     * @return the formatted message string
     */
    public String getMessage(final ValidationMessage validationMessage) {
        final String code = validationMessage.getCode();
        final String message = this.getProperty(code);

        String value;

        // An unknown code gives an empty string, not an error.
        if (message == null) {
            return "";
        }

        int index = 0;
        int startIndex = 0;
        int endIndex = 0;
        final StringBuilder buf = new StringBuilder();

        // Loop through the specified message format, looking for substitution parameter markers.
        while (index < message.length()) {
            startIndex = message.indexOf(PARAM_START, index);
            // The end marker is searched from the start marker, so in "<![0]>" the parameter is
            // "0".
            endIndex = startIndex != -1 ? message.indexOf(PARAM_END, startIndex) : -1;

            if (startIndex != -1) {
                // Append all characters up to the start of the marker.
                buf.append(message.substring(index, startIndex));

                // If an end marker was found, get the parameter value here.
                if (endIndex != -1) {
                    // Worked example: "Node <![0]> missing" with parameters ["A"] gives "Node A
                    // missing".
                    final String parameter = message.substring(startIndex + PARAM_START.length(), endIndex);

                    value = getReplacementParameterValue(parameter, validationMessage);
                    buf.append(value);

                    // Move past the end item marker.
                    index = endIndex + PARAM_END.length();
                } else {
                    // End marker was not found.
                    index = startIndex + PARAM_START.length();
                }
            } else {
                buf.append(message.substring(index, message.length()));
                index = message.length();
            }
        }

        return buf.toString();
    }

    /**
     * Based on the given parameter index, get the appropriate parameter out of the ValidationMessage and return it as a
     * string.
     * 
     * @param parameter
     *            the index parameter as a string
     * @param message
     *            the ValidationMessage to extract the parameter value for
     * @return the derived parameter value as a string
     */
    private String getReplacementParameterValue(final String parameter, final ValidationMessage message) {
        String value = "";
        final List<String> values = message.getParameterValues();
        int index;

        // With no parameter list, every marker is removed, leaving an empty string in its place.
        if (values == null || parameter == null) {
            return value;
        } else {
            // A parameter that is not a number is written back as its own text, so "<![x]>"
            // becomes "x".
            value = parameter;
        }

        index = -1;

        try {
            index = Integer.parseInt(parameter);
        } catch (NumberFormatException e) {
            // Invalid index format or contents. No substitution to be made. Fall through to default return value.
            return value;
        }

        // An index out of range, or a null value at that index, becomes an empty string.
        if (index >= 0 && index < values.size()) {
            value = values.get(index);
            if (value == null) {
                value = "";
            }
        } else {
            value = "";
        }

        return value;
    }

    /**
     * Loads the properties from the ValidationMessages.properties file in the classpath.
     * 
     * @throws InvalidPropertiesFormatException
     *             on invalid XML
     * @throws IOException
     *             on IO error
     */
    private void loadProperties() throws InvalidPropertiesFormatException, IOException {
        // getResourceAsStream returns null when the file is absent, which makes load throw. The
        // stream is closed once loading ends.
        final InputStream in = ValidationMessages.class.getResourceAsStream(RESOURCE_PATH);
        try {
            this.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
