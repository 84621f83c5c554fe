package com.sysavio.watchpoint.pmm.entities.compare;

/**
 * The result of comparing two titles.
 */
public interface ITitleCompareReport {
}
