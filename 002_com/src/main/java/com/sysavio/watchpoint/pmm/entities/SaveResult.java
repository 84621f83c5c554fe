package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

/**
 * A saved title with the validation messages of the save and, for saves started from a screen
 * action, the responses of that action.
 */
public class SaveResult implements ISavedTitle, Serializable {

    private static final long serialVersionUID = 1697640124447315328L;

    private final Title title;

    private final List<TitleValidationMessage> validationMessages;

    private Map<String, String> actionResponseMap;

    public SaveResult(Title title, List<TitleValidationMessage> validationMessages) {
        this.title = title;
        this.validationMessages = validationMessages != null ? validationMessages
                : new ArrayList<TitleValidationMessage>();
    }

    /**
     * A title saved as a draft after its validated save failed: its messages are those of the
     * draft save followed by those of the failure.
     */
    public SaveResult(ISavedTitle savedTitle, TitleValidationException validationError) {
        this(savedTitle.getTitle(), null);
        if (savedTitle.getValidationMessages() != null) {
            validationMessages.addAll(savedTitle.getValidationMessages());
        }
        if (validationError.getMessages() != null) {
            validationMessages.addAll(validationError.getMessages());
        }
    }

    @Override
    public Title getTitle() {
        return title;
    }

    @Override
    public List<TitleValidationMessage> getValidationMessages() {
        return validationMessages;
    }

    @Override
    public TitleValidationException getValidationError() {
        List<TitleValidationMessage> errors = new ArrayList<TitleValidationMessage>();
        for (TitleValidationMessage message : validationMessages) {
            if (message.getType() == TitleValidationMessage.Type.Error) {
                errors.add(message);
            }
        }
        return errors.isEmpty() ? null : new TitleValidationException(errors);
    }

    public Map<String, String> getActionResponseMap() {
        return actionResponseMap;
    }

    public void setActionResponseMap(Map<String, String> actionResponseMap) {
        this.actionResponseMap = actionResponseMap;
    }
}
