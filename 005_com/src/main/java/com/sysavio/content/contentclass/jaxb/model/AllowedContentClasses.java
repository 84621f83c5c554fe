package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Declares the generated class to represent a List of allowed content classes for a reference type. 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AllowedContentClasses", propOrder = { "contentClass" })
public class AllowedContentClasses {

    // The list starts empty, not null. getContentClass returns null only if setContentClass was
    // given null.
    protected List<ContentClassType> contentClass = new ArrayList<ContentClassType>();

    public List<ContentClassType> getContentClass() {
        return contentClass;
    }

    // Keeps the caller's list object itself, so later changes to that list show up here.
    public void setContentClass(List<ContentClassType> contentClass) {
        this.contentClass = contentClass;
    }

}
