/* Stand-in for the rules engine's package (rule-set group) that an event is run with. */
package com.sysavio.marvin.udt;

public class TrePackage {

    private final String name;

    public TrePackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
