package com.sysavio.watchpoint.pmm.web.formbeans.title;

import com.sysavio.watchpoint.pmm.web.util.CustomArrayList;
import java.util.List;

/**
 * One title of the title pages with its fields; the field list grows to the index a page posts.
 */
public class TitleData {

	private String name;
	private List<Variable> variables = new CustomArrayList<Variable>(Variable.class);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	public void setVariables(List<Variable> variables) {
		this.variables = variables;
	}
}
