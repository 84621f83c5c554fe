/*
 * Walks the new specification's title tree depth first and records, for every title, the paths of
 * variables flagged as attributes. Each title's path is its name joined under its parent's path
 * with "/". processTitle stores the matching NewTitleInfo in currentTitleInfo before that title's
 * variables are walked. Results are collected in the NewSpecInfo passed in, so process must run
 * before that object is queried.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;

public class AttributeHandler {
	/**
	 * When true, debug prints to standard output.
	 */
	private boolean DEBUG = false;
	
	private SpecInfo specInfo;
	private NewSpecInfo newInfo;
	
	private NewTitleInfo currentTitleInfo;
	
	public AttributeHandler(SpecInfo specInfo, NewSpecInfo newInfo) {
		this.specInfo = specInfo;
		this.newInfo = newInfo;
	}
	
	public void process() {
		walkTitleTree(specInfo.newSpec.getTitle(), null);
	}
	
	private void walkTitleTree(TitleType title, String parentPath) {
		String name = title.getName();
		// A root "Movie" with child "Preview" gives the paths "Movie" and "Movie/Preview".
		String path = parentPath == null? name : parentPath + "/" + name;
		
		processTitle(title, path);
		
		if (title.getChildTitles() == null) {
			return;
		}
		
		List<TitleType> childTitles = title.getChildTitles().getTitle();
		
		for (TitleType childTitle : childTitles) {
			walkTitleTree(childTitle, path);
		}
	}
	
	private void processTitle(TitleType newTitle, String path) {
		debug("======================================================");
		debug(path);
		debug("======================================================");
		// addTitle returns the existing entry for a repeated path, so attributes accumulate on it.
		currentTitleInfo = newInfo.addTitle(path);
		
		List<VariableType> variables = newTitle.getMetadata().getVariable();
		// Variable paths start at "/Fields" regardless of the title path.
		walkVariableTree(variables, "/Fields");
	}


	private void walkVariableTree(List<VariableType> variables, String parentPath) {
		for (VariableType variable : variables) {
			String name = variable.getName();
			String path = parentPath + "/" + name;
			
			// check to see if this is an attribute
			
			if (variable instanceof SimpleVariableType) {
				SimpleVariableType simpleVar = (SimpleVariableType) variable;
				
				if (simpleVar.isAttribute()) {
					// An attribute "rating" directly under the root becomes "/Fields/@rating";
					// this changed path is also the parent path for its children.
					path = parentPath + "/@" + name;
					currentTitleInfo.addAttribute(path);
					debug(path);
				}				
			} 
			
			List<VariableType> children = variable.getVariable();
			
			if ((children != null) && !children.isEmpty()) {
				walkVariableTree(children, path);
			}
		}
	}
	
	private void debug(String s) {
		if (DEBUG) {
			System.out.println(s);
		}
	}


}
