package com.sysavio.watchpoint.pmm.title.conf;

import java.util.List;

/**
 * A snapshot of a title's metadata variables: the core fields and the custom fields.
 */
public class TitleConfMetadata {

    public List<Variable> coreFields;

    public CustomFields customFields;
}
