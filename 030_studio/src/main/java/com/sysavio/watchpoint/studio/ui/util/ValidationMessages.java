package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;

/**
 * A utility used by the UI components of the Studio to return a ValidationMessage which
 * represents the actual message as opposed to the constant code.
 *
 */
public class ValidationMessages extends Properties {
    
    /**
     * Placeholders look like <![n]>, where n is a zero-based index into the message's parameter
     * values.
     */
    private static final String PARAM_START = "<![";
    
    private static final String PARAM_END = "]>";

    private static final long serialVersionUID = -9033237554511674020L;
    
    private static final String RESOURCE_PATH = "/ValidationMessages.properties";
    
    /**
     * Lazily created singleton; getInstance is synchronized so only one instance loads the file.
     */
    private static ValidationMessages instance;
    
    /**
     * Default Cstr
     * @throws IOException 
     * @throws InvalidPropertiesFormatException 
     */
    private ValidationMessages() throws InvalidPropertiesFormatException, IOException {
        loadProperties();
    }

    /**
     * Return an instance of the ValidationMessage utility
     * 
     * @return
     * @throws InvalidPropertiesFormatException
     * @throws IOException 
     */
    public static synchronized ValidationMessages getInstance()
    throws InvalidPropertiesFormatException, IOException {
        
        if (instance == null) {
            
            instance = new ValidationMessages();
        }
        
        return instance;
    }
    
    /**
     * Get the message associated with the given ValidationMessage
     * 
     * @param validationMessage ValidationMessage
     * 
     * @return
     */
    public String getMessage(final ValidationMessage validationMessage) {
        
        // Get the code associated with the given validationMessage.
        final String code = validationMessage.getCode();
        
        // Search for the code in the loaded properties.
        final String message = this.getProperty(code);
        
        // An unknown code gives an empty string rather than null.
        if (message == null) {
            
            return "";
        }
        
        int index = 0;
        
        final StringBuilder buf = new StringBuilder();
        
        // Example: "Node <![0]> missing" with values ["A"] gives "Node A missing".
        while (index < message.length()) {
            
            final int startIndex = message.indexOf(PARAM_START, index);
            
            final int endIndex = startIndex != -1 ? message.indexOf(PARAM_END, startIndex) : -1;
            
            if (startIndex != -1) {

                buf.append(message.substring(index, startIndex));
                
                if (endIndex != -1) {
                    
                    final String parameter = message.substring(
                        startIndex + PARAM_START.length(), endIndex);
                    
                    final String value = this.getReplacementParameterValue(parameter, validationMessage);
                    
                    buf.append(value);
                    
                    index = endIndex + PARAM_END.length();
                }
                else {
                    
                    // An opening marker with no closing marker is dropped and scanning resumes
                    // after it, so "a<![b" becomes "ab".
                    index = startIndex + PARAM_START.length();
                }
            }
            else {
                
                buf.append(message.substring(index, message.length()));
                
                index = message.length();
            }
        }
        
        return buf.toString();
    }
    
    private String getReplacementParameterValue(final String parameter, 
        final ValidationMessage message) {
        
        final List<String> values = message.getParameterValues();
        
        // Missing parameter values make every placeholder expand to an empty string.
        if (values == null || parameter == null) {
            
            return "";
        }
        
        String value = parameter;
        
        int index = -1;
        
        try {
            
            index = Integer.parseInt(parameter);
        }
        catch (NumberFormatException nfe) {
            
            // A non-numeric placeholder name is kept as literal text, e.g. <![x]> becomes "x".
            return value;
        }
        
        // An index out of range or a null value becomes an empty string.
        if (index >= 0 && index < values.size()) {
            
            value = values.get(index);
            
            if (value == null) {
                
                value = "";
            }
        }
        else {
            
            value = "";
        }
        
        return value;
    }
    
    private void loadProperties() throws InvalidPropertiesFormatException, IOException {
        
        // A missing resource gives a null stream, which Properties.load rejects with
        // NullPointerException; the stream is closed once loading ends.
        final InputStream in = ValidationMessages.class.getResourceAsStream(RESOURCE_PATH);
        
        try {
            
            this.load(in);
        }
        finally {
            
            if (in != null) {
                
                in.close();
            }
        }
    }

}
