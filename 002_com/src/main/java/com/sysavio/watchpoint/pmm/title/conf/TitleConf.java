/*
 * Models one node of a specification's element tree: a name, an alias localized through its
 * UISpecification, parent and children links, and a list of metadata variables. The metadata list
 * is replaced as a whole rather than edited. Its getters, setMetadata and updateCustomFields
 * synchronize on the instance, so readers see either the old list or the new one.
 * updateCustomFields rebuilds the custom-field part as one ComplexVariable named CustomFields,
 * with one child per field built by createCustomFieldVar. Equality and hashing use the name when
 * it is set, and identity otherwise.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TitleConf {

	private UISpecification specification;
	private String name;
	private String alias;
	private String path;
	private int maxOccurs;
	private boolean hasAsset;
	
	private TitleConf parent;
	/**
	 * Starts as an empty unmodifiable list, so callers can iterate before any metadata is set.
	 */
	private List<Variable> metadata = Collections.unmodifiableList(new ArrayList<Variable>());
	private List<TitleConf> children = new ArrayList<TitleConf>();
	private CustomFields customFields = new CustomFields();
	
	public TitleConf(UISpecification uiSpecification) {
		this.specification = uiSpecification;
	}
	
	public boolean isHasAsset() {
		return hasAsset;
	}

	void setHasAsset(boolean hasAsset) {
		this.hasAsset = hasAsset;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}
	
	/**
	 * The name of the element as specified in the specification.
	 * 
	 * @return
	 */
	public String getAlias() {
		// A missing or empty alias falls back to the raw name; otherwise the alias is looked up as
		// a bundle key in the owning UISpecification.
		if (this.alias == null || this.alias.length() == 0) {
			return this.name;
		}
		// alias is a localization constant
		return specification.getBundleString(this.alias);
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
		return parent != null ? parent.getName() : null;
	}

	public List<TitleConf> getChildren() {
		return children;
	}

	public void setChildren(List<TitleConf> children) {
		if (children != null) {
			for (TitleConf child : children) {
				child.setParent(this);
			}
		}
		// Each child is reparented before the list is adopted, and the caller's list is kept
		// without copying; null becomes a new empty list so addChild can still append.
		this.children = children == null ? new ArrayList<TitleConf>() : children;
	}

	public synchronized List<Variable> getMetadata() {
		return metadata;
	}
	
	public synchronized TitleConfMetadata getTitleConfMetadata() {
		TitleConfMetadata md = new TitleConfMetadata();
		// The holder shares the current metadata list and custom fields objects rather than
		// copying them.
		md.coreFields = metadata;
		md.customFields = customFields;
		return md;
	}
	
	/**
	 * Update the TitleConf's custom fields, which involves removing from metadata the old custom fields variable and
	 * adding the new custom fields variable.
	 * @param groups
	 */
	public synchronized void updateCustomFields(List<CustomFieldGroup> groups) {
		List<Variable> newMetadata = new ArrayList<>();
		for (Variable var : metadata) {
			// Any earlier CustomFields variable is dropped, matched by name without regard to
			// case, so repeated updates replace it instead of stacking copies.
			if (!"CustomFields".equalsIgnoreCase(var.getName())) {
				newMetadata.add(var);
			}
		}
		if (groups != null && !groups.isEmpty()) {
			ComplexVariable fieldsVar = new ComplexVariable();
			fieldsVar.setDisplayName("Custom Fields");
			fieldsVar.setName("CustomFields"); // no def document element corollary, see Variable.getName
			fieldsVar.setXPath("/Fields/CustomFields");
			for (CustomFieldGroup group : groups) {
				// A group with a null field list adds no child variables.
				if (group.fields != null) {
					for (CustomField cf : group.fields) {
						Variable var = createCustomFieldVar(cf);
		                fieldsVar.getChildren().add(var);
					}
				}
			}
			newMetadata.add(fieldsVar);
			customFields = new CustomFields(groups);
			this.metadata = Collections.unmodifiableList(newMetadata);
		} else {
			// With no groups, the metadata ends up with no CustomFields variable and the custom
			// fields are reset to empty.
			customFields = new CustomFields();
			this.metadata = Collections.unmodifiableList(newMetadata);
		}
	}

	public Variable createCustomFieldVar(CustomField cf) {
		// custom fields is a series of nodes which each contain a single simple type. Something like this:
		//  <xsd:any name="CustomField"  nodeName="CustomField" minOccurs="0" maxOccurs="unbounded">
        //  complexType:
        //     <xsd:attribute name="name" type="xsd:string" nodeName="name" use="required"/>
        //     <xsd:attribute name="value" type="xsd:string" nodeName="value" use="required"/>
        // </xsd:any>

		// root node to represent the <CustomField>
		ComplexVariable rootVar = new ComplexVariable();
		rootVar.setShowCollapsed(true);
		rootVar.setDisplayName(cf.displayName);
		// For a field named region, the node name is CustomField[@name=region] and the value XPath
		// is /Fields/CustomFields/CustomField[@name=region]/@value.
		rootVar.setName("CustomField[@name=" + cf.name + "]");
		rootVar.setXPath("/Fields/CustomFields/CustomField[@name=" + cf.name + "]");
		
	    SimpleVariable var;
		// Six data types are mapped here; any other value throws IllegalArgumentException.
		switch (cf.dataType) {
		case BOOLEAN:
		    var = new BooleanVariable();
            break;
		case DATE:
	        var = new DateVariable();
		    break;
		case FLOAT:
	        var = new FloatVariable();
            break;
		case INTEGER:
	        var = new IntegerVariable();
            break;
		case STRING:
            var = new StringVariable();
            ((StringVariable)var).setLongFormat(cf.multiLine);
            break;
		case TIME:
	        var = new TimeVariable();
            break;
		default:
		    throw new IllegalArgumentException("Custom field invalid.");
		}
		// shared by all variables
        var.setName("value"); // no def document element corollary, see Variable.getName
        var.setDisplayName(cf.displayName);
        // The value lives in the value attribute of the CustomField element, matching the XPath
        // set next.
        var.setAttribute(true);
        var.setXPath("/Fields/CustomFields/CustomField[@name=" + cf.name + "]/@value");
        var.setGroupId(cf.groupId);
        var.setJobParameter(cf.jobParameter);
        var.setJobRuleParameter(cf.jobScheduleParameter);
        if (cf.dropDown) {
        	// A drop-down starts with an empty option list, so hasOptions reports true even though
        	// no option exists yet, and free values are disallowed.
        	var.setOptions(new ArrayList<VariableOption>());
        	var.setAnyValueAllowed(false);
        }
        rootVar.getChildren().add(var);
		return rootVar;
	}
	
	public synchronized void setMetadata(List<Variable> metadata) {
		// The given list is stored without wrapping or copying, unlike the lists built in
		// updateCustomFields; null becomes an empty list.
		this.metadata = metadata != null ? metadata : new ArrayList<Variable>();
	}

	public synchronized Variable getMetadataVariableByXPath(String xpath) {
		return getMetadataVariableByXPath(this.metadata, xpath);
	}

	/**
	 * Depth-first search in list order: a complex variable's own XPath is tested before its
	 * children, and the first match wins.
	 */
	private Variable getMetadataVariableByXPath(List<Variable> variables, String xpath) {
		if (variables == null) {
			return null;
		}
		Variable match = null;
		for (Variable variable: variables) {
			if (xpath.equals(variable.getXPath())) {
				match = variable;
			} else if (variable instanceof ComplexVariable) {
				ComplexVariable complexVariable = (ComplexVariable) variable;
				match = getMetadataVariableByXPath(complexVariable.getChildren(), xpath);
			}
			if (match != null) {
				break;
			}
		}
		return match;
	}
	
	public TitleConf getChild(String name) {
		if (this.children != null) {
			for (TitleConf c : this.children) {
				// Returns the first child whose name equals the given one, or null when none does.
				if (c.getName().equals(name)) {
					return c;
				}
			}
		}
		return null;
	}
	
	public void addChild(TitleConf titleConf) {
		titleConf.setParent(this);
		this.children.add(titleConf);
	}
	
	public List<TitleConf> getAllDescendants() {
		// Preorder: for children A and B, where A has child A1, the result is A, A1, B.
		List<TitleConf> allDecendants = new ArrayList<TitleConf>();
		for (TitleConf child : getChildren()) {
			allDecendants.add(child);
			allDecendants.addAll(child.getAllDescendants());
		}
		return allDecendants;
	}
	
	@Override
    public int hashCode() {
        // Named instances hash by name, matching equals, so two TitleConfs with the same name are
        // equal whatever their parent or metadata.
        return this.name != null ? this.name.hashCode() : super.hashCode();
    }
	
    @Override
    public boolean equals(Object o) {
        if (this.name != null) {
            return o instanceof TitleConf && this.name.equals(((TitleConf) o).name);
        } else {
            return super.equals(o);
        }
    }
    
    @Override
    public String toString() {
    	String newLineString = System.getProperty("line.separator");
    	StringBuilder sb = new StringBuilder();
    	sb.append("TitleConf:\n");
    	sb.append("Name: " + this.name).append(" (").append(getAlias()).append(")").append(newLineString);
    	sb.append("Parent Name: " + getParentName()).append(newLineString);
    	sb.append("Metadata: \n");
    	for (Variable v : metadata) {
    		sb.append(v).append(newLineString);
    	}
    	sb.append("Children: \n");
    	// Recurses into each child's toString, so the output covers the whole subtree.
    	for (TitleConf child : this.children) {
    		sb.append(child).append(newLineString);
    	}
    	return sb.toString();
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
