package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Context;

/**
 * Finds a partner context by its id.
 */
public interface IContextManager {

    Context getContext(long contextId);
}
