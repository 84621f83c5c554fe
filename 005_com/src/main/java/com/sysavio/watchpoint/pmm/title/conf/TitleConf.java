/*
 * A node in a tree of title configurations owned by a Specification: each node has a name, an
 * optional localized alias, a parent, child nodes, metadata variables and min/max counts turned
 * into a Multiplicity. addChild and setChildren keep parent links in step with the child lists,
 * and equality goes by name.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class TitleConf {

	private Specification specification;
	private String name;
	private String alias;
	private TitleConf parent;
	private List<TitleConf> children = new ArrayList<TitleConf>();
	private boolean hasAsset;
	private List<Variable> metadata = new ArrayList<>();
	private int min;
	private int max;

	public TitleConf(Specification specification) {
		this.specification = specification;
	}

	/**
	 * Falls back to the name for a null or empty alias; otherwise the alias is used as a key into
	 * the specification's bundle, and returned as is when the bundle is absent or lacks that key.
	 */
	public String getAlias() {
		if (alias == null || alias.length() == 0)
			return name;

		ResourceBundle bundle = this.specification.getBundle();
		if (bundle != null && bundle.containsKey(alias)) {
			return bundle.getString(alias);
		}

		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Specification getSpecification() {
		return specification;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public TitleConf getParent() {
		return parent;
	}

	void setParent(TitleConf parent) {
		this.parent = parent;
	}

	public String getParentName() {
		return this.parent != null ? this.parent.getName() : null;
	}

	public List<TitleConf> getChildren() {
		return children;
	}

	void setChildren(List<TitleConf> children) {
		// Parents are set before the list is stored so getParentName works for every child; the
		// list is kept, not copied, and null becomes an empty list.
		if (children != null) {
			for (TitleConf child : children)
				child.setParent(this);
		}

		this.children = children != null ? children : new ArrayList<TitleConf>();
	}

	public boolean isHasAsset() {
		return hasAsset;
	}

	void setHasAsset(boolean hasAsset) {
		this.hasAsset = hasAsset;
	}

	/**
	 * min and max are 0 until set, so an unconfigured node passes 0, 0.
	 */
	public Multiplicity getTitleMultiplicity() {
		return Multiplicity.getMultiplicity(this.min, this.max);
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public List<Variable> getMetadata() {
		return metadata;
	}

	void setMetadata(List<Variable> metadata) {
		this.metadata = metadata != null ? metadata : new ArrayList<Variable>();
	}

	public Variable getMetadataVariable(String name) {
		if (metadata != null) {
			for (Variable variable : this.metadata) {
				if (variable.getName().equals(name))
					return variable;
			}
		}

		return null;
	}

	public TitleConf getChild(String name) {
		if (children != null) {
			for (TitleConf child : children) {
				if (child.getName().equals(name))
					return child;
			}
		}

		return null;
	}

	void addChild(TitleConf titleConf) {
		titleConf.setParent(this);
		children.add(titleConf);
	}

	void addMetadata(Variable v) {
		metadata.add(v);
	}

	/**
	 * Recurses depth-first, each child followed by its own descendants; the node itself is not
	 * included.
	 */
	public List<TitleConf> getAllDescendants() {
		List<TitleConf> allDecendants = new ArrayList<TitleConf>();

		for (TitleConf child : getChildren()) {
			allDecendants.add(child);
			allDecendants.addAll(child.getAllDescendants());
		}

		return allDecendants;
	}

	/**
	 * With a name, two TitleConfs are equal and hash alike whenever names match, even across
	 * specifications; without one, identity is used.
	 */
	@Override
	public int hashCode() {
        return name != null ? name.hashCode() : super.hashCode();
	}

    @Override
    public boolean equals (final Object o) {

        if (name != null)
            return o instanceof TitleConf && name.equals(((TitleConf) o).name);

        return super.equals(o);
    }

	@Override
	public String toString() {
		// Appends each child's toString, so the text covers the whole subtree.
		String newLineString = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		sb.append("TitleConf:\n");
		sb.append("Name: " + name).append(" (").append(getAlias()).append(")").append(newLineString);
		sb.append("Parent Name: " + this.getParentName()).append(newLineString);
		sb.append("Min-max " + min + "," + max).append(newLineString);
		sb.append("Metadata: " + "\n");

		for (Variable v : metadata) {
			sb.append(v).append(newLineString);
		}

		sb.append("Children: " + "\n");

		for (TitleConf child : children) {
			sb.append(child).append(newLineString);
		}

		return sb.toString();
	}

}
