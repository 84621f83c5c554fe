package com.sysavio.metadatamanager.customfield.model;

import com.sysavio.metadatamanager.enums.CustomFieldOptionsEnum;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Entity;

/**
 * HIbernate POJO for a custom field
 * 
 * 
 */
@Entity
@XmlRootElement(name = "customField")
public class CustomField implements Serializable {

    /**
     * The id comes from the database, while equality also hinges on the name; changing either
     * after the field is in a set or map hides it from lookups.
     */
    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    private String displayName;
    private String dataType;
    private int fieldType;
    private String multiValue;
    private String jobParameter;
    private String jobScheduleParameter;
    private CustomFieldGroup group;

    /**
     * Gets id
     * 
     * @return
     */
    @XmlElement
    public Long getId() {
        return id;
    }

    /**
     * Sets id
     * 
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the enum field type model object given an id
     * 
     * @return
     */
    public CustomFieldOptionsEnum getFieldTypeEnum() {

        // The lookup depends entirely on fromId; a fieldType never set stays 0.
        CustomFieldOptionsEnum enumValue = CustomFieldOptionsEnum.fromId(fieldType);

        return enumValue;
    }

    /**
     * Get field name
     * 
     * @return
     */
    @XmlElement
    public String getName() {
        return name;
    }

    /**
     * Set field name
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets field display name
     * 
     * @return
     */
    @XmlElement
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets field display name
     * 
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets data type forthe field
     * 
     * @return
     */
    @XmlElement
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets data type for the field
     * 
     * @param dataType
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Gets field type id
     * 
     * @return
     */
    @XmlElement
    public int getFieldType() {
        return fieldType;
    }

    /**
     * Sets field type id
     * 
     * @param fieldType
     */
    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Gets job parameter
     * 
     * @return
     */
    @XmlElement
    public String getJobParameter() {
        return jobParameter;
    }

    /**
     * Sets job parameter
     * 
     * @param jobParameter
     */
    public void setJobParameter(String jobParameter) {
        this.jobParameter = jobParameter;
    }

    /**
     * Gets job schedule parameter
     * 
     * @return
     */
    @XmlElement
    public String getJobScheduleParameter() {
        return jobScheduleParameter;
    }

    /**
     * Sets job schedule parameter
     * 
     * @param jobScheduleParameter
     */
    public void setJobScheduleParameter(String jobScheduleParameter) {
        this.jobScheduleParameter = jobScheduleParameter;
    }

    /**
     * Gets custom field group
     * 
     * @return
     */
    @XmlTransient
    public CustomFieldGroup getGroup() {
        return group;
    }

    /**
     * Sets custom fields group
     * 
     * @param group
     */
    public void setGroup(CustomFieldGroup group) {
        this.group = group;
    }

    /**
     * Gets multi value flag
     * 
     * @return
     */
    @XmlElement
    public String getMultiValue() {
        return multiValue;
    }

    /**
     * Sets multi value flag
     * 
     * @param multiValue
     */
    public void setMultiValue(String multiValue) {
        this.multiValue = multiValue;
    }

    /**
     * Hash uses only the name, ignoring case, matching the name comparison in equals.
     */
    @Override
    public int hashCode() {
        // use only field name as hash
        if (name != null) {
            int h = 0;
            for (char c : name.toCharArray()) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            }
            return h;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof CustomField))
            return false;
        CustomField other = (CustomField) obj;
        // Two fields are equal only when both names are non-null and match ignoring case, and
        // their ids are either both null or the same value; a null name never equals anything but
        // itself.
        if (name != null && other.name != null) {
            if (name.equalsIgnoreCase(other.name)) {
                if (id != null && other.id != null) {
                    if (id.longValue() == other.id.longValue()) {
                        return true;
                    }
                } else if (id == null && other.id == null)
                    return true;
            }
        }
        return false;
    }

    /**
     * Get XPath to this field
     * 
     * @return
     */
    public String getFieldPath() {

        // The name is placed without quotes, so a name holding spaces or brackets gives a
        // malformed path.
        return "/Fields/CustomFields/CustomField[@name=" + getName() + "]/@value";

    }

    /**
     * Get XPath to the parent of this field
     * 
     * @return
     */
    public String getParentFieldPath() {

        String path = "/Fields/CustomFields/CustomField[@name=" + getName() + "]";

        return path;

    }

}
