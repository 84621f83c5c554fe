/*
 * Extends an option item with a list of child option items, so one group holds its own entries;
 * addItem creates the list on first use, while setItems replaces it outright.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.job;

import java.util.ArrayList;
import java.util.List;

public class OptionsGroupForm extends OptionItemForm {

	private static final long serialVersionUID = -7254642402482851706L;

	private List<OptionItemForm> items;

	public List<OptionItemForm> getItems() {
		return items;
	}

	public void setItems(List<OptionItemForm> items) {
		this.items = items;
	}

	public void addItem(OptionItemForm item) {
		if (items == null) {
			items = new ArrayList<OptionItemForm>();
		}

		items.add(item);
	}

}
