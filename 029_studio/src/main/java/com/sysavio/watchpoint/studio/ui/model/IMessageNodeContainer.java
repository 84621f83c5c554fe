package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.List;
import java.util.Map;

/**
 * Describes message node container.
 *
 */
public interface IMessageNodeContainer extends IResourceTypeElement,
    IWPVariableContainer {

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
     * Gets constant variables.
     *
     * @return The constant variables
     */
    List<NameValuePair> getConstants();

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
     * Gets all composite key's variables
     *
     * @return Map of all composite key's variables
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
     * Sets constant variable value
     *
     * @param varName
     *            The variable name
     * @param val
     *            The variable value
     */
    void setConstantValue(String varName, String val);

}
