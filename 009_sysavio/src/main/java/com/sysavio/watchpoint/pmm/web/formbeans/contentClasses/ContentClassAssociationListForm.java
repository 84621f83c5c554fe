/*
 * Holds the data for a page that links content classes to a partner: the partner's id and name,
 * the classes already associated, the one marked as default, and the classes still available.
 * Callers fill the two lists through the add methods. Each getter sorts its list in place by name
 * before returning it, so the caller receives the same live list, reordered.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Form bean to support the UI that allows for associating and disassociating content classes with Partners and Sites 
 * and also designating one of the assigned content classes as the default.
 * 
 */
public class ContentClassAssociationListForm extends ContentClassForm {

	private static final long serialVersionUID = -2693738374940947993L;
	
	private long partnerId;
    private String partnerName;
	private List<UIContentClass> associatedContentClasses = new ArrayList<UIContentClass>();
	/**
	 * Defaults to 0. When no associated class has this id, the associated list is ordered purely
	 * by name.
	 */
	private long defaultContentClassId;
	private List<UIContentClass> unassociatedContentClasses = new ArrayList<UIContentClass>();
	
    public ContentClassAssociationListForm() {
        super();
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

	public long getDefaultContentClassId() {
		return defaultContentClassId;
	}

	public void setDefaultContentClassId(long defaultContentClassId) {
		this.defaultContentClassId = defaultContentClassId;
	}

	/**
	 * Example: with default id 7 and the entries Beta (3), Alpha (5) and Zed (7), the result is
	 * Zed, Alpha, Beta. Every entry other than the default must have a non-null name, or compareTo
	 * throws.
	 */
	public List<UIContentClass> getAssociatedContentClasses() {
	    // Sort by name, except the default content class - it goes above all other entries
	    Collections.sort(associatedContentClasses, new Comparator<UIContentClass>() {
	        public int compare(UIContentClass o1, UIContentClass o2) {
	            if (o1.getId() == defaultContentClassId) return -1;
	            if (o2.getId() == defaultContentClassId) return 1;
	            return o1.getName().compareTo(o2.getName());
	        }
        });
		return associatedContentClasses;
	}

	public void addAssociatedContentClass(UIContentClass cc) {
		associatedContentClasses.add(cc);
	}

	public List<UIContentClass> getUnassociatedContentClasses() {
        Collections.sort(unassociatedContentClasses, new Comparator<UIContentClass>() {
            public int compare(UIContentClass o1, UIContentClass o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
		return unassociatedContentClasses;
	}

	public void addUnassociatedContentClass(UIContentClass cc) {
		unassociatedContentClasses.add(cc);
	}

}
