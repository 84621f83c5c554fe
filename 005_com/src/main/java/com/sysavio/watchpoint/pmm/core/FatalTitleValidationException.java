package com.sysavio.watchpoint.pmm.core;

import java.util.List;

/**
 * A title validation failure that stops the operation, with its error code (e.g. PMMUI-001).
 */
public class FatalTitleValidationException extends TitleValidationException {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String text;

    public FatalTitleValidationException(String code, String message, List<TitleValidationMessage> messages) {
        super(messages);
        this.code = code;
        this.text = message;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return text != null ? text : super.getMessage();
    }
}
