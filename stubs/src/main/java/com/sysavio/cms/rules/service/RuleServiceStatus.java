/* Stand-in for the rules engine's answer to IRuleService: allowed, or refused with a message key and
 * its parameters. */
package com.sysavio.cms.rules.service;

import java.util.Collections;
import java.util.List;

public class RuleServiceStatus {

    private final boolean allowed;
    private final String messageKey;
    private final List<String> parameters;

    public RuleServiceStatus(boolean allowed) {
        this(allowed, null, Collections.emptyList());
    }

    public RuleServiceStatus(boolean allowed, String messageKey, String parameter) {
        this(allowed, messageKey, Collections.singletonList(parameter));
    }

    public RuleServiceStatus(boolean allowed, String messageKey, List<String> parameters) {
        this.allowed = allowed;
        this.messageKey = messageKey;
        this.parameters = parameters;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
