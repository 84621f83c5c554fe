/*
 * Holds one service record and presents it through the container accessors with a fixed SERVICE
 * type. Identity rests on the id: equals compares ids only when both are nonzero and otherwise
 * falls back to object identity, and hashCode takes the identity hash for id 0 so the two agree.
 * getValue maps three property names, ignoring case, to the context id, the id or the name.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Service implements Serializable, IContainer {
   
    /**
     * Zero is the id that equals and hashCode treat as unassigned.
     */
    public static final int DEFAULT_ID = 0;
    /**
     * Used with the addition factor in hashCode as id * 8 + 141.
     */
    private static final int HASHCODE_MULTIPLICATION_FACTOR = 8;
    private static final int HASHCODE_ADDITION_FACTOR = 141;
    private static final long serialVersionUID = 3244668115079364870L;

    // Identifier for this Service
    private long id;

    // Name of this Service.
    private String name;

    // Description of this Service (optional)
    private String description;

    // A Context that bounds this service.
    private Context context;

    // A set of Partners that are allowed to Media under this Service.
    private Set<Partner> partners;

    /**
     * A Boolean, so it can be null as well as true or false.
     */
    private Boolean isActive;

    // Lookup key to fetch this service.
    private String lookupKey;

    // Named values set on this service.
    private List<ContainerProperty> properties = new ArrayList<ContainerProperty>();

    /**
     * Property names that getValue recognises, compared ignoring case.
     */
    private static String SERVICE_NAME = "Name";
    private static String SERVICE_ID = "Id";
    private static String SERVICE_CONTEXT_ID = "ContextId";

    /**
     * Leaves id at 0, so this instance equals only itself until an id is set.
     */
    public Service() {}

    public Service(long serviceId) {
        this.id = serviceId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stores the given set itself, and addPartner later adds into it when that set is not empty.
     */
    public void setPartners(Set<Partner> partners) {
        this.partners = partners;
    }

    public Set<Partner> getPartners() {
        return partners;
    }

    /**
     * A null set counts as zero partners.
     */
    public int getPartnerCount() {
        return partners != null ? partners.size() : 0;
    }

    public void addPartner(Partner p) {
        // A null or empty set is replaced by a new HashSet holding p, so an empty set given
        // earlier is not added to. A partner equal to one already held is not added twice.
        if (getPartnerCount() == 0) {
            Set<Partner> partnerSet = new HashSet<Partner>();
            partnerSet.add(p);
            setPartners(partnerSet);
        } else {
            getPartners().add(p);
        }
    }

    public String getContainerName() {
        return this.getName();
    }

    /**
     * Requires a context, because it reads that context's own id.
     */
    public long getContainerContextId() {
        return this.getContext().getId();
    }

    /** The context id is the context's own: the value read with a stored service is not kept. */
    public void setContainerContextId(long containerContextId) {
    }

    public long getContainerId() {
        return this.id;
    }

    public String getContainerLookupKey() {
        return this.lookupKey;
    }

    public ContainerType getContainerType() {
        return ContainerType.SERVICE;
    }

    /**
     * Returns the held list, which starts as an empty ArrayList, so changes made through it change
     * this service.
     */
    public List<ContainerProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<ContainerProperty> properties) {
        this.properties = properties;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * @return the lookupKey
     */
    public String getLookupKey() {
        return lookupKey;
    }

    /**
     * @param lookupKey the lookupKey to set
     */
    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Service) {
            Service serviceObj = (Service) obj;
            // Ids decide only when both are nonzero: ids 7 and 7 are equal, while id 0 on either
            // side leaves only reference identity.
            if (serviceObj.getId() != 0 && this.getId() != 0) {
                return (serviceObj.getId() == this.getId());
            }
            return super.equals(obj);
        } 
        return false;
    }
    
    @Override
    public int hashCode() {
        long hash = ((id * HASHCODE_MULTIPLICATION_FACTOR) + HASHCODE_ADDITION_FACTOR);
        // Long.hashCode folds the high and low halves together. For id 5 the hash is 5 * 8 + 141 =
        // 181, which fits in the low half and yields 181.
        int hashCode = new Long(hash).hashCode();
        // Id 0 uses the identity hash, matching the identity fallback in equals.
        if (id == 0) {
            hashCode = super.hashCode();
        }
        return hashCode;
    }

    public String getValue(String propertyName) {
        // Names are checked in the order context id, id, name. ContextId needs a context, and a
        // null propertyName throws.
        if (propertyName.equalsIgnoreCase(SERVICE_CONTEXT_ID)) {
            return String.valueOf(context.getId());
        } else if (propertyName.equalsIgnoreCase(SERVICE_ID)) {
            return String.valueOf(this.id);
        } else if (propertyName.equalsIgnoreCase(SERVICE_NAME)) {
            return this.name;
        }
        // Unknown property names yield an empty string
        return new String();
    }

}
