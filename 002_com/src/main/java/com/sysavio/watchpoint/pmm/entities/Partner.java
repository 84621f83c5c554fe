package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A partner: the operator itself (SELF), a content source or a distribution target. Partners form
 * a tree through their affiliation codes: a child's code is its parent's code plus one level of
 * {@link #MIN_AFFILIATION_CODE_LEN} characters.
 */
public class Partner implements IContainer, Serializable {

    private static final long serialVersionUID = -6427410262930542217L;

    /** The length of one level of an affiliation code. */
    public static final int MIN_AFFILIATION_CODE_LEN = 5;

    private Long id;

    private String name;

    private PartnerType type;

    private String providerId;

    private String lookupKey;

    private String notes;

    private String affiliationCode;

    private Boolean isActive = Boolean.TRUE;

    private Boolean isTenant = Boolean.FALSE;

    private Boolean isEmailNotify;

    private Boolean isSuccessNotify;

    private Long containerContextId;

    private Context context;

    private PartnerContact contact;

    private PitchFrequency defaultPitchFrequency;

    private List<ContainerProperty> properties = new ArrayList<ContainerProperty>();

    private List<Partner> childPartnerList;

    private Set<Service> services;

    public Partner() {
    }

    public Partner(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PartnerType getType() {
        return type;
    }

    public void setType(PartnerType type) {
        this.type = type;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAffiliationCode() {
        return affiliationCode;
    }

    public void setAffiliationCode(String affiliationCode) {
        this.affiliationCode = affiliationCode;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean getIsTenant() {
        return isTenant;
    }

    public void setIsTenant(Boolean isTenant) {
        this.isTenant = isTenant;
    }

    public Boolean getIsEmailNotify() {
        return isEmailNotify;
    }

    public void setIsEmailNotify(Boolean isEmailNotify) {
        this.isEmailNotify = isEmailNotify;
    }

    public Boolean getIsSuccessNotify() {
        return isSuccessNotify;
    }

    public void setIsSuccessNotify(Boolean isSuccessNotify) {
        this.isSuccessNotify = isSuccessNotify;
    }

    public PartnerContact getContact() {
        return contact;
    }

    public void setContact(PartnerContact contact) {
        this.contact = contact;
    }

    /** The default pitch frequency of a distribution partner, or null. */
    public PitchFrequency getDefaultPitchFrequency() {
        return defaultPitchFrequency;
    }

    public void setDefaultPitchFrequency(PitchFrequency defaultPitchFrequency) {
        this.defaultPitchFrequency = defaultPitchFrequency;
    }

    public List<ContainerProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<ContainerProperty> properties) {
        this.properties = properties;
    }

    /**
     * Makes the stored properties match the given ones while keeping the stored property objects:
     * values of properties with the same name are updated, new names are added and names that are
     * no longer given are removed. Null removes all.
     */
    public void updateProperties(List<ContainerProperty> newProperties) {
        if (properties == null) {
            properties = new ArrayList<ContainerProperty>();
        }
        if (newProperties == null) {
            properties.clear();
            return;
        }
        List<ContainerProperty> toDelete = new ArrayList<ContainerProperty>();
        for (ContainerProperty existing : properties) {
            ContainerProperty update = findProperty(newProperties, existing.getName());
            if (update == null) {
                toDelete.add(existing);
            } else {
                existing.setValue(update.getValue());
            }
        }
        properties.removeAll(toDelete);
        for (ContainerProperty property : newProperties) {
            if (findProperty(properties, property.getName()) == null) {
                addProperty(property.getName(), property.getValue());
            }
        }
    }

    private static ContainerProperty findProperty(List<ContainerProperty> list, String name) {
        for (ContainerProperty property : list) {
            if (name == null ? property.getName() == null : name.equals(property.getName())) {
                return property;
            }
        }
        return null;
    }

    public List<Partner> getChildPartnerList() {
        return childPartnerList;
    }

    public void addChildPartnerList(Partner child) {
        if (childPartnerList == null) {
            childPartnerList = new ArrayList<Partner>();
        }
        childPartnerList.add(child);
    }

    /**
     * The value of the partner property with the given name, or null when the partner has none.
     */
    public String getValue(String propertyName) {
        if (properties == null) {
            return null;
        }
        ContainerProperty property = findProperty(properties, propertyName);
        return property != null ? property.getValue() : null;
    }

    /**
     * A new level of affiliation code for this partner: its id in base 36, padded with zeros to
     * {@link #MIN_AFFILIATION_CODE_LEN} characters, so no two partners get the same segment.
     */
    public String createAffiliationCode() {
        if (id == null) {
            throw new IllegalStateException("The partner needs an id before it gets an affiliation code");
        }
        StringBuilder code = new StringBuilder(Long.toString(id, 36).toUpperCase());
        while (code.length() < MIN_AFFILIATION_CODE_LEN) {
            code.insert(0, '0');
        }
        if (code.length() > MIN_AFFILIATION_CODE_LEN) {
            throw new IllegalStateException("Partner id " + id + " does not fit an affiliation code");
        }
        return code.toString();
    }

    /**
     * A top-level partner has no affiliation code or one of a single level.
     */
    public boolean isTopLevelPartner() {
        return affiliationCode == null || affiliationCode.length() == MIN_AFFILIATION_CODE_LEN;
    }

    public void setChildPartnerList(List<Partner> childPartnerList) {
        this.childPartnerList = childPartnerList;
    }

    /** The partner's context; its properties are kept under the same context. */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        this.containerContextId = context != null ? context.getId() : null;
        if (properties != null) {
            for (ContainerProperty property : properties) {
                property.setContext(context);
            }
        }
    }

    public void setContainerContextId(Long containerContextId) {
        this.containerContextId = containerContextId;
    }

    /**
     * Throws NullPointerException when the partner has no context yet.
     */
    @Override
    public long getContainerContextId() {
        return containerContextId;
    }

    @Override
    public long getContainerId() {
        return id;
    }

    @Override
    public String getContainerName() {
        return name;
    }

    @Override
    public ContainerType getContainerType() {
        return ContainerType.PARTNER;
    }

    @Override
    public String getContainerLookupKey() {
        return lookupKey;
    }

    @Override
    public String toString() {
        return "Partner[" + id + ", " + name + ", " + type + "]";
    }

    /** The services the partner is associated with. */
    public Set<Service> getServices() {
        return services;
    }

    public void setServices(Set<Service> services) {
        this.services = services;
    }
}
