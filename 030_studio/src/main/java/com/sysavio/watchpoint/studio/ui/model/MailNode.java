package com.sysavio.watchpoint.studio.ui.model;

/**
 *  WatchPoint enhancements for Graphical Designer.
 *  
 *   com.sysavio.watchpoint.studio.ui.model
 *   MailNode.java
 */
public class MailNode extends org.jbpm.gd.jpdl.model.MailNode {

	public MailNode() {
		super();
	}

	/**
	 * Name of the variable holding the attachment, not the attachment content.
	 */
	private String attachment;

	/**
	 * Return attachment variable name
	 * @return String
	 */
	public String getAttachment() {
		return attachment;
	}

	/**
	 * Set attachment variable name
	 * @param String
	 */
	public void setAttachment(String newAttachment) {
		String oldAttachment = attachment;
		attachment = newAttachment;
		// Fires the "attachment" event even when the value is the same, so listeners may refresh
		// for nothing.
		firePropertyChange("attachment", oldAttachment, newAttachment);
	}
}
