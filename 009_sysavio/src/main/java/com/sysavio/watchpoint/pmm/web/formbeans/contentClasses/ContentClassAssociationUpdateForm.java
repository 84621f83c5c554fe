package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

/**
 * Form bean to support the UI that allows for associating and disassociating content classes with Partners and Sites 
 * and also designating one of the assigned content classes as the default.
 * 
 */
public class ContentClassAssociationUpdateForm extends ContentClassForm {

	private static final long serialVersionUID = 5649135073259171402L;
	
	/**
	 * Holds the ids posted from the UI; null until a request sets it.
	 */
	private long[] associatedList;
	
    public ContentClassAssociationUpdateForm() {
    }

    public void setAssociatedList(final long[] list) {
        // Stores the caller's array itself, so later changes to that array show through this form.
        associatedList = list;
    }
    public long[] getAssociatedList() {
        return associatedList;
    }
}
