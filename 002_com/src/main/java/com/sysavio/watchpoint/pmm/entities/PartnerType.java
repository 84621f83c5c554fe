package com.sysavio.watchpoint.pmm.entities;

/**
 * The kinds of partner: the operator itself, content sources and distribution targets.
 */
public enum PartnerType {
    SELF(1),
    SOURCE(2),
    DISTRIBUTION(3);

    private final int typeId;

    PartnerType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public static PartnerType getById(long typeId) {
        for (PartnerType type : values()) {
            if (type.typeId == typeId) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown partner type id: " + typeId);
    }
}
