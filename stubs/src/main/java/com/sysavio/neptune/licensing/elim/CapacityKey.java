/* Stand-in for a capacity key of a licence file. */
package com.sysavio.neptune.licensing.elim;

public class CapacityKey {

    private final String id;
    private final long capacity;

    public CapacityKey(String id, long capacity) {
        this.id = id;
        this.capacity = capacity;
    }

    public String getId() {
        return id;
    }

    public long getCapacity() {
        return capacity;
    }
}
