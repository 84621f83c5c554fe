/* Stand-in for the platform's user role record (outside product, not served): called members only. */
package com.sysavio.neptune.realm.persist;

public class Role {
    private final String name;

    public Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
