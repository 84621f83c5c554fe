package com.sysavio.watchpoint.studio.ui.model;

import java.util.List;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Describes IMessageContainer.
 *
 */
public interface IMessageContainer extends SemanticElement {
    /**
     * Sets message UID.
     *
     * @param uid
     *            The message UID
     */
    void setUid(String uid);

    /**
     * Gets message UID.
     *
     * @return The message UID
     */
    String getUid();

    /**
     * Gets outgoing variables.
     *
     * @return The outgoing variables
     */
    List<WPVariable> getOutgoingVariables();

    /**
     * Gets incoming variables.
     *
     * @return The incoming variables
     */
    List<WPVariable> getIncomingVariables();

    /**
     * Adds variable
     *
     * @param variable
     *            The variable
     */
    void addVariable(WPVariable variable);

    /**
     * Removes variable.
     *
     * @param varName
     *            The variable name
     *
     * @return The removed variable
     */
    WPVariable removeVariable(String varName);

    /**
     * Sets constant variable value
     *
     * @param varName
     *            The variable name
     * @param val
     *            The variable value
     */
    void setConstantValue(String varName, String val);

    /**
     * Gets constant value.
     *
     * @param varName
     *            The variable name
     *
     * @return The constant value
     */
    String getConstantValue(String varName);

    /**
     * Gets all values of the constants.
     *
     * @return The value of all constants
     */
    Map<String, String> getConstants();

    /**
     * Gets all values of the compositeKeys.
     *
     * @return The value of all compositeKeys
     */
    Map<String, String> getCompositeKeys();

    /**
     * Sets composite key's variable
     *
     * @param varName
     *            The variable name
     * @param val
     *            The variable value
     */
    void setCompositeKey(String varName, String val);

    /**
     * Gets composite key's variable value.
     *
     * @param varName
     *            The variable name
     *
     * @return The composite key's variable value
     */
    String getCompositeKey(String varName);

    /**
     * Updates action handler.
     */
    void updateActionHandler();

    /**
     * Checks if the message has attachment.
     *
     * @return True if the message has attachment. False otherwise.
     */
    boolean hasAttachment();
}
