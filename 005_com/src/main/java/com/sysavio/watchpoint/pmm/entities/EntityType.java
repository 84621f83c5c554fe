package com.sysavio.watchpoint.pmm.entities;

/**
 * The kinds of entity a job can be defined for: the containers, plus the self partner.
 */
public enum EntityType {
    PARTNER,
    SERVICE,
    SELF,
    SITE;

    /**
     * The entity type of a name in any letter case (as the parameter reference file writes it), or
     * null for an unknown name.
     */
    public static EntityType toType(String name) {
        for (EntityType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
