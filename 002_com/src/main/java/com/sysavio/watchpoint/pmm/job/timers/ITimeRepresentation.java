package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;

import java.util.Date;
import java.util.List;

/**
 * Implementations choose the concrete type returned by getTime, so callers must know which
 * implementation they hold before casting.
 */
public interface ITimeRepresentation {

    // Builds a time representation from the rule parameters for the given start date
    Object getTime(List<RuleTypeParameter> ruleTypeParameters, List<RuleParameter> ruleParameters, Date startDate);
}
