package com.sysavio.watchpoint.pmm.boot;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that run on the started platform of PlatformStartTest: it is started before the
 * class's first test and stopped after its last; they are skipped when PostgreSQL does not answer.
 */
public abstract class StartedPlatform {

    @BeforeClass
    public static void startPlatform() throws Exception {
        PlatformStartTest.start();
    }

    @AfterClass
    public static void stopPlatform() {
        PlatformStartTest.stop();
    }
}
