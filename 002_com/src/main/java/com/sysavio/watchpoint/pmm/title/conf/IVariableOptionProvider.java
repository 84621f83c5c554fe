package com.sysavio.watchpoint.pmm.title.conf;

import java.util.List;

/**
 * Supplies the options of a variable whose specification names an option provider instead of
 * listing its options.
 */
public interface IVariableOptionProvider {

    List<VariableOption> getOptions();
}
