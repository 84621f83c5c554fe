/*
 * Builds the menu entries that the job UI offers as job rule or job parameter references, taken
 * from a named specification's title configurations. Each public lookup fetches the Specification
 * through the ServiceRegistry and walks every root TitleConf recursively. Each TitleConf becomes a
 * group named by its alias and linked to its parent's group. The group's items are the metadata
 * variables flagged for the chosen use, and complex variables become nested subgroups. Groups with
 * no items are dropped, and the rest are returned as one flat list, each group ahead of its
 * descendants.
 */
package com.sysavio.watchpoint.pmm.job.ui;

import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceGroup;
import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceItem;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides list of references to variables from the specification, which can be used as job rule and job parameters on the job UI
 */
public class TitleMetadataOptionProvider implements IMenuOptionProvider{

	@Override
	public List<ParameterReferenceItem> getJobRuleMenuOptions(String specName) {
		// retrieve Specification from the SpecificationManager
		ISpecificationManager specMgr = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
		// The lookup runs again on every call, and no Specification is kept between calls.
		Specification s = specMgr.getSpecificationByName(specName);
		return getJobRules(s);
	}

	@Override
	public List<ParameterReferenceItem> getJobParameterMenuOptions(
			String specName) {
		// retrieve Specification from the SpecificationManager
		ISpecificationManager specMgr = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
		Specification s = specMgr.getSpecificationByName(specName);
		return getJobParameters(s);
	}

	/**
	 * The top level of the returned list holds only groups, never bare variable items.
	 */
	public List<ParameterReferenceItem> getJobRules(Specification s) {
		List<ParameterReferenceItem> items = new ArrayList<ParameterReferenceItem>();
		for(TitleConf tc: s.getRootTitleConfs()) {
			for (ParameterReferenceGroup g:filterTitleSections(tc, null, false)) {
				items.add(g);
			}
		}
		return items;
	}
	
	/**
	 * This mirrors getJobRules but selects variables flagged as job parameters.
	 */
	public List<ParameterReferenceItem> getJobParameters(Specification s) {
		List<ParameterReferenceItem> items = new ArrayList<ParameterReferenceItem>();
		for(TitleConf tc: s.getRootTitleConfs()) {
			for (ParameterReferenceGroup g:filterTitleSections(tc, null, true)) {
				items.add(g);
			}
		}
		return items;
	}
	
	/**
	 * Filters out variables for the job rules or job parameters
	 * @param tc
	 * @param parent
	 * @param isJobParameter
	 * @return
	 */
	private List<ParameterReferenceGroup> filterTitleSections (TitleConf tc, ParameterReferenceGroup parent, boolean isJobParameter) {
		List<ParameterReferenceGroup> groups = new ArrayList<ParameterReferenceGroup>();
		// The group is built before recursing so that it can serve as the parent of the child
		// groups.
		ParameterReferenceGroup group = createGroup(tc, parent, isJobParameter);
		// The child group keeps this group as parent even when this group is empty and left out,
		// so a parent chain can reach groups missing from the list.
		if (!group.getItems().isEmpty()) {
			groups.add(group);
		}
		for (TitleConf childTc: tc.getChildren()) {
			List<ParameterReferenceGroup> childGroups = filterTitleSections(childTc,group, isJobParameter);
			for(ParameterReferenceGroup g : childGroups) {
				if (!g.getItems().isEmpty()) {
					groups.add(g);
				}
			}
		}
		return groups;
	}
	
	/**
	 * Creates groups of variables, that have same spec section
	 * @param tc
	 * @param parent
	 * @param isJobParameter
	 * @return
	 */
	private ParameterReferenceGroup createGroup(TitleConf tc, ParameterReferenceGroup parent, boolean isJobParameter) {
		ParameterReferenceGroup group = new ParameterReferenceGroup();
		// The group is named by the TitleConf alias, whereas nested variable groups use their
		// display name.
		group.setName(tc.getAlias());
		group.setParent(parent);
		// Items receive this group as parent before they are added to it.
		List<ParameterReferenceItem> items = filterJobVariable(tc.getMetadata(), group, isJobParameter);
		if (!items.isEmpty()) {
			for (ParameterReferenceItem item : items) {
				group.addItem(item);
			}
		}
		return group;
	}
	
	/**
	 * Filters out variables for the job rules or job parameters
	 * @param vars
	 * @param group
	 * @param isJobParameter
	 * @return
	 */
	private List<ParameterReferenceItem> filterJobVariable(List<Variable> vars, ParameterReferenceGroup group, boolean isJobParameter) {
		List<ParameterReferenceItem> items = new ArrayList<ParameterReferenceItem>();
		for(Variable v: vars) {
			// A simple variable is kept only if it has the flag for the requested use. Variables
			// of other types that are neither simple nor complex are skipped.
			if (v instanceof SimpleVariable) {
				if (isJobParameter) {
					if (((SimpleVariable)v).isJobParameter()){
						items.add(createItem(v, group));
					}
				} else {
					if (((SimpleVariable)v).isJobRuleParameter()){
						items.add(createItem(v, group));
					}					
				}
			} else if (v instanceof ComplexVariable) {
				ParameterReferenceGroup variableGroup = new ParameterReferenceGroup();
				variableGroup.setName(v.getDisplayName());	
				variableGroup.setParent(group);
				// The recursion uses the same flag, and the subgroup is kept only if some
				// descendant matched. Because the check covers any depth, nested complex variables
				// that match nothing disappear entirely.
				List<ParameterReferenceItem> variableChildItems = filterJobVariable(((ComplexVariable)v).getChildren(), variableGroup, isJobParameter);
				if (!variableChildItems.isEmpty()) {
					variableGroup.setItems(variableChildItems);
					items.add(variableGroup);
				}
			}
		}
		return items;
	}
	
	/**
	 * Creates items representation
	 * @param v
	 * @param parent
	 * @return
	 */
	private ParameterReferenceItem createItem(Variable v, ParameterReferenceGroup parent) {
		ParameterReferenceItem item = new ParameterReferenceItem();
		item.setName(v.getDisplayName());
		// The value joins the owning TitleConf name and the variable XPath with a dot. For
		// example, conf "Order" with XPath "/a/b" gives "Order./a/b".
		item.setValue(v.getTitleConf().getName() + "." + v.getXPath()); 
		item.setParent(parent);
		
		return item;
	}
}
