package com.sysavio.watchpoint.pmm.web.formbeans.partner.user;

/**
 * The users associated with a partner, as the partner's user list shows them.
 */
public class PartnerUserListForm extends PartnerUserManagerForm {

	private static final long serialVersionUID = 1L;
}
