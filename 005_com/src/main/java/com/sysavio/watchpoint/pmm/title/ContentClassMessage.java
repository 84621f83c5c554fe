/*
 * Carries one content class id and a flag marking whether that class is deleted, on top of the
 * message type kept by DistributedTitleMessage.
 */
package com.sysavio.watchpoint.pmm.title;

public class ContentClassMessage extends DistributedTitleMessage {
	private static final long serialVersionUID = 719525864476633808L;
	
	private long contentClassId;
	/**
	 * The false initializer is always replaced, since the constructor sets the flag.
	 */
	private boolean isDelete = false;
	
	public ContentClassMessage(int messageType, long contentClassId, boolean isDelete) {
		super(messageType);
		this.contentClassId = contentClassId;
		this.isDelete = isDelete;
	}
	
	public long getContentClassId() {
		return contentClassId;
	}
	
	public void setContentClassId(long contentClassId) {
		this.contentClassId = contentClassId;
	}
	
	public boolean isDelete() {
		return isDelete;
	}
	
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
