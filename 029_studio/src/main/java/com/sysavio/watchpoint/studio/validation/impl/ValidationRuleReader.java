/*
 * Builds a map from element class to rule instances by parsing the rule configuration from the
 * classpath. Each target and rule class is loaded by name and each rule is instantiated. Every
 * failure is thrown as a ValidationRuleConfiguratonException that carries the map built so far.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads which validation rules apply to which element class from /ValidationRules.xml:
 * {@code <validation-rules><target class="..."><rule class="..."/></target></validation-rules>}. A target without
 * rules is validated and gives no messages.
 */
public class ValidationRuleReader {

    public static final String RESOURCE_NAME = "/ValidationRules.xml";

    public static Map<Class<?>, List<IValidationRule<?>>> readValidationRules() throws ValidationRuleConfiguratonException {
        Map<Class<?>, List<IValidationRule<?>>> rules = new HashMap<Class<?>, List<IValidationRule<?>>>();
        InputStream in = ValidationRuleReader.class.getResourceAsStream(RESOURCE_NAME);
        // A missing resource gives the exception with an empty map.
        if (in == null) {
            throw new ValidationRuleConfiguratonException("Validation rule configuration not found at " + RESOURCE_NAME,
                    null, rules);
        }
        // Holds the class name being loaded, so the error message can name it.
        String current = null;
        try {
            Document document = XMLDocumentUtility.loadFile(in, false);
            NodeList targets = document.getElementsByTagName("target");
            for (int i = 0; i < targets.getLength(); i++) {
                Element target = (Element) targets.item(i);
                current = target.getAttribute("class");
                Class<?> targetClass = Class.forName(current);
                List<IValidationRule<?>> targetRules = new ArrayList<IValidationRule<?>>();
                NodeList ruleElements = target.getElementsByTagName("rule");
                for (int j = 0; j < ruleElements.getLength(); j++) {
                    current = ((Element) ruleElements.item(j)).getAttribute("class");
                    // Each rule class needs a no-argument constructor; a class that is not an
                    // IValidationRule fails the cast, and that failure is caught below.
                    targetRules.add((IValidationRule<?>) Class.forName(current).newInstance());
                }
                // A target class listed twice keeps only its last list. A target that fails part
                // way is never put, so the map holds only complete targets.
                rules.put(targetClass, targetRules);
            }
        } catch (Exception e) {
            throw new ValidationRuleConfiguratonException("Cannot read the validation rule configuration"
                    + (current != null ? " at " + current : ""), e, rules);
        }
        return rules;
    }
}

