/*
 * Checked exception whose message is built by String.format from a pattern and its arguments.
 */
package com.sysavio.watchpoint.watchfolder.exception;

public class ConfigurationException extends Exception {

    public ConfigurationException(String format, Object... args) {
        super(String.format(format, args));
    }
}
