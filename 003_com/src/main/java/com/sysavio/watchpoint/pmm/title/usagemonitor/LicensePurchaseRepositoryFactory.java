/*
 * Holds one eagerly created repository, so every caller shares its cached totals and scan state.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

public class LicensePurchaseRepositoryFactory {
    private static LicensePurchaseRepository repository = new LicensePurchaseRepository();

    private LicensePurchaseRepositoryFactory() {

    }

    public static ILicensePurchaseRepository get() {
        return repository;
    }
}
