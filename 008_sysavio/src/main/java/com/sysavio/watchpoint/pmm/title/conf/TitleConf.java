/*
 * Models one node in a tree of title configurations, with a name, an optional alias, a parent
 * link, children and metadata variables. Each node is tied to a UISpecification whose bundle
 * localizes the alias. addChild and setChildren set the children's parent links, but setParent
 * alone does not add a node to a parent's list. Lookups walk the tree: by child name, by metadata
 * XPath (recursing into ComplexVariable children), or by flattening the subtree. Equality and
 * hashing follow the name once it is set.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class TitleConf {

	private UISpecification specification;
	private String name;
	private String alias;
	private int maxOccurs;
	private TitleConf parent;
	private String path;
	private List<TitleConf> children;
	private List<Variable> metadata;
	
	public TitleConf(UISpecification specification) {
		this.children = new ArrayList<TitleConf>();
		this.metadata = new ArrayList<Variable>();
		this.specification = specification;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}
	
	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}
	
	/**
	 * Returns the alias (display name) for this title configuration,
	 * or the name if no alias is set.
	 * Will resolve localized names if possible.
	 */
	public String getAlias() {
		if(this.alias == null || this.alias.length() == 0) {
			return this.name; 
		}
		
		// A non-empty alias is tried as a bundle key: if the key is present, the localized text is
		// returned, otherwise the raw alias. The specification must be non-null here.
		ResourceBundle bundle = specification.getBundle();
		if(bundle != null && bundle.containsKey(alias)) {
			return bundle.getString(alias);
		} else {
			return alias;
		}
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public UISpecification getSpecification() {
		return specification;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public TitleConf getParent() {
		return parent;
	}
	public void setParent(TitleConf parent) {
		this.parent = parent;
	}
	
	public String getParentName() {
		return (parent == null ? null : parent.getName());
	}

	
	public List<TitleConf> getChildren() {
		return children;
	}
	public void setChildren(List<TitleConf> children) {
		// Each incoming child is re-parented to this node. The caller's list is stored as given,
		// and null becomes a new empty list.
		if(children != null) {
			for(TitleConf at: children) {
				at.setParent(this);
			}
		}
		this.children = children != null ? children : new ArrayList<TitleConf>();
	}
	
	public List<Variable> getMetadata() {
		return metadata;
	}
	
	public void setMetadata(List<Variable> metadata) {
		this.metadata = (metadata != null ? metadata : new ArrayList<Variable>());
	}
	
	public Variable getMetadataVariableByXPath(String xpath) {
		return getMetadataVariableByXPath(metadata, xpath);
	}

	/**
	 * Checks a variable's own XPath before its children and stops at the first match. For example,
	 * with [A (complex, child B at /b), C at /b], a search for /b returns B. The xpath must be
	 * non-null.
	 */
	private Variable getMetadataVariableByXPath(List<Variable> metadata, String xpath) {
		if(metadata == null) return null;
		
		
		Variable result = null;
		for(Variable v: metadata) {
			if(xpath.equals(v.getXPath())) {
				result = v;
			} else if(v instanceof ComplexVariable) {
				result = getMetadataVariableByXPath(((ComplexVariable) v).getChildren(), xpath);
			}
			
			//If we've found what we're looking for we can short-circuit the search
			if(result != null) {
				break;
			}
		}
		return result;
	}

	
	public TitleConf getChild(String s) {
		TitleConf result = null;
		
		if(children != null) {
			for(TitleConf t: children) {
				// Every child needs a non-null name, and the first match wins.
				if(t.getName().equals(s)) {
					result = t;
					break;
				}
			}
		}
		return result;
	}
	
	public void addChild(TitleConf t) {
		t.setParent(this);
		this.children.add(t);
	}
	
	public void addMetadata(Variable v) {
		this.metadata.add(v);
	}
	
	/**
	 * Pre-order, without this node: a root with children A (child A1) and B yields [A, A1, B].
	 */
	public List<TitleConf> getAllDescendants() {
		List<TitleConf> result = new ArrayList<TitleConf>();
		
		for(TitleConf child: getChildren()) {
			result.add(child);
			result.addAll(child.getAllDescendants());
		}
		return result;
	}
	
	/**
	 * Nodes with the same non-null name are equal and hash alike, while nameless nodes fall back
	 * to identity.
	 */
	public int hashCode() {
		if(this.name != null) {
			return this.name.hashCode();
		} else {
			return super.hashCode();
		}
	}

	public boolean equals(Object o) {
		if(this.name != null) {
			return o instanceof TitleConf && this.name.equals(((TitleConf) o).name);
		} else {
			return super.equals(o);
		}
	}
	
	public String toString() {
		final String NEW_LINE = System.getProperty("line.separator");
		StringBuffer result = new StringBuffer();
		result.append("TitleConf:\n");
		result.append("Name: " + name).append(" (").append(getAlias()).append(")").append(NEW_LINE);
		result.append("Parent Name: " + getParentName()).append(NEW_LINE);
		result.append("Metadata: \n");
		for(Variable v: metadata) {
			result.append(v).append(NEW_LINE);
		}
		result.append("Children: \n");
		// Each child prints its own full subtree, so the output covers every descendant.
		for(TitleConf t: children) {
			result.append(t).append(NEW_LINE);
		}

		return result.toString();
	}
	
	public boolean hasChildren() {
		return children != null && children.size() != 0;
	}
	
	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
