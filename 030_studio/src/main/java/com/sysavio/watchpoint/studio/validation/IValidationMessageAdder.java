package com.sysavio.watchpoint.studio.validation;

import java.util.List;

/**
 * Builds validation messages for an element and a code, optionally with parameters, and can append
 * them to a caller-supplied list.
 */
public interface IValidationMessageAdder {

        /**
         * Add a validation message to the given list of messages.
         * @param messages list the message is added to
         * @param element element with violation
         * @param code unique code
         * @return the added ValidationMessage
         */
        ValidationMessage addValidationMessage(List<ValidationMessage> messages, Object element, ValidationMessageCode code);



        /**
         * Create a ValidationMessage
         * @param element element with violation
         * @param code unique code
         * @return new ValidationMessage
         */
        ValidationMessage createValidationMessage(Object element, ValidationMessageCode code);

        /**
         * Create a ValidationMessage
         * @param element element with violation
         * @param code unique code
         * @param parameter message parameters
         * @return new ValidationMessage
         */
        ValidationMessage createValidationMessage(Object element, ValidationMessageCode code, List<String> parameter);


        /**
         * Add a validation message to the given list of messages.
         *
         * @param messages list the message is added to
         * @param element element with violation
         * @param code unique code
         * @param params message parameters
         * @return the added ValidationMessage
         */
        ValidationMessage addValidationMessage(List<ValidationMessage> messages, Object element, ValidationMessageCode code, List<String> params);

}
