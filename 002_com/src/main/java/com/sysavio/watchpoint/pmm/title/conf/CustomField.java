package com.sysavio.watchpoint.pmm.title.conf;

/**
 * A custom field as the specification shows it: it becomes a CustomField[@name=...] variable of
 * its title (see TitleConf.createCustomFieldVar).
 */
public class CustomField {

    public enum DataType {
        BOOLEAN,
        DATE,
        FLOAT,
        INTEGER,
        STRING,
        TIME,
        TIMECODE
    }

    public String name;

    public String displayName;

    public DataType dataType;

    /** For STRING fields: shown as a text area. */
    public boolean multiLine;

    /** The uuid of the group the field belongs to. */
    public String groupId;

    public boolean jobParameter;

    public boolean jobScheduleParameter;

    /** The value is picked from a list of options. */
    public boolean dropDown;

    /** With a list of options: any other value may be entered too. */
    public boolean anyValueAllowed;

    public boolean multiValue;
}
