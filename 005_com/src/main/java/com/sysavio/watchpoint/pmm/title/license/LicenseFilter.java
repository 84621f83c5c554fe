/*
 * Holds an optional content-class id and name for filtering, with getters but no setters.
 * Instances come only from the nested builder: chained setters collect the values, then build
 * copies them into a new filter.
 */
package com.sysavio.watchpoint.pmm.title.license;

import com.sysavio.content.contentclass.entities.ContentClass;

public class LicenseFilter {
    
    /**
     * Single-element array listing only the Offer type; none of this class's own methods read it.
     */
    public static final ContentClass.Type[] CONTENT_CLASS_FILTER = {
            ContentClass.Type.Offer
        };
    
    private Long contentClassId;
    private String contentClassName;
    
    /**
     * Private, so instances come only from the builder; both fields start null.
     */
    private LicenseFilter() {
        
    }

    public Long getContentClassId() {
        return contentClassId;
    }

    public String getContentClassName() {
        return contentClassName;
    }
    
    public static LicenseFilterBuilder newBuilder() {
        return new LicenseFilterBuilder();
    }
    
    public static class LicenseFilterBuilder {
        private String contentClassName;
        private Long contentClassId;
                
        public LicenseFilterBuilder setContentClassName(String contentClassName) {
            this.contentClassName = contentClassName;
            return this;
        }
        public LicenseFilterBuilder setContentClassId(Long contentClassId) {
            this.contentClassId = contentClassId;
            return this;
        }
        public LicenseFilter build() {
            LicenseFilter obj = new LicenseFilter();
            obj.contentClassId = this.contentClassId;          
            obj.contentClassName = this.contentClassName;
            return obj;
        }

        /**
         * Ignores any values already set on this builder, so both getters of the result return
         * null.
         */
        public LicenseFilter buildEmptyFilter() {
            return new LicenseFilter();
        }
    }
}
