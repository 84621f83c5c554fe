/*
 * Copies presentation attributes from an older flattened specification onto a new JAXB
 * Specification in place. run walks the new title tree depth first, finds the old asset with the
 * same slash-separated title path, and copies its alias. It then walks that title's metadata
 * variables, turning each new XPath into its old form with XPathTranslator to find the old
 * variable whose attributes are copied. currentOldAsset carries the asset of the title being
 * processed into processVariable, so variables are visited only after processTitle has set it.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.spec.FlatAsset;
import com.sysavio.content.contentclass.spec.FlatSpec;
import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;

import org.apache.log4j.Logger;

public class SpecAttributeHandler {
	private static Logger logger = Logger.getLogger(SpecAttributeHandler.class);
	private FlatSpec oldSpec;
	private Specification newSpec;
	private FlatAsset currentOldAsset;

	
	public SpecAttributeHandler(FlatSpec oldSpec, Specification newSpec) {
		this.oldSpec = oldSpec;
		this.newSpec = newSpec;
	}
	
	public void run() {
		walkTitleTree(newSpec.getTitle(), null);
	}

	private void walkTitleTree(TitleType title, String parent) {
		String titleName = title.getName();
		// A root title "Movie" with a child "Trailer" gives the paths "Movie" and "Movie/Trailer",
		// which are the keys passed to findAssetByPath.
		String titlePath = parent == null ? titleName : parent + '/' + titleName;
		
		processTitle(title, titlePath);
		
		TitleType.ChildTitles ct = title.getChildTitles();
		if (ct == null)
			return;
		List<TitleType> childTitles = ct.getTitle();
		for (TitleType childTitle : childTitles) {
			walkTitleTree(childTitle, titlePath);
		}
	}

	private void processTitle(TitleType title, String titlePath) {
		currentOldAsset  = oldSpec.findAssetByPath(titlePath);
		// A title with no old asset keeps its own alias and variables, but walkTitleTree still
		// visits its children.
		if (currentOldAsset  == null)
			return;

		title.setAlias(currentOldAsset.getTitleType().getAlias());
		List<VariableType> rootChildren = title.getMetadata().getVariable();
		for (VariableType child : rootChildren) {
			processVariable(child, "/Fields");
		}
	}

	private void processVariable(VariableType newVariable, String parent) {
		String variableName = newVariable.getName();
		
		if (newVariable instanceof SimpleVariableType) {
			SimpleVariableType svt = (SimpleVariableType)newVariable;
			// An attribute gets an "@" step: parent "/Fields/Rating" and name "System" give
			// "/Fields/Rating/@System".
			String newPath = svt.isAttribute() ? parent + "/@" + variableName : parent + '/' + variableName;
			String oldPath = XPathTranslator.instance().new2old(newPath);
			VariableType oldVar = currentOldAsset.findVariableTypeByPath(oldPath);
			copyAttributes(oldVar, svt);
			
		} else if (newVariable instanceof ComplexVariableType) {
			ComplexVariableType cvt = (ComplexVariableType)newVariable;
			String newPath = parent + '/' + variableName;
			String oldPath = XPathTranslator.instance().new2old(newPath);
			VariableType oldVar = currentOldAsset.findVariableTypeByPath(oldPath);
			
			copyAttributes(oldVar, cvt);

			// Children are walked with this variable's path as their parent; variables that are
			// neither simple nor complex are not visited.
			List<VariableType> children = cvt.getVariable();
			for (VariableType child : children) {
				processVariable(child, newPath);
			}
		}
	}

	private void copyAttributes(VariableType oldVar, VariableType newVar) {
		// A variable with no old counterpart keeps its current values.
		if (oldVar == null || newVar == null)
			return;
		
		newVar.setDisplayName(oldVar.getDisplayName());
		Boolean wasCollapsed = oldVar.isShowCollapsed();
		// only a true value is carried over; false or missing values are left unset.
		newVar.setShowCollapsed(wasCollapsed != null && wasCollapsed ? Boolean.TRUE : null);
		
		if (oldVar instanceof SimpleVariableType && newVar instanceof SimpleVariableType) {
			SimpleVariableType svtNew = (SimpleVariableType)newVar;
			SimpleVariableType svtOld = (SimpleVariableType)oldVar;
			
			Boolean wasJobParam = svtOld.isJobParameter();
			// The job parameter flags follow the same rule as showCollapsed: only a true value is
			// copied, and anything else is cleared to null.
			svtNew.setJobParameter(wasJobParam != null && wasJobParam ? Boolean.TRUE : null);
			Boolean wasJobRuleParam = svtOld.isJobRuleParameter();
			svtNew.setJobRuleParameter(wasJobRuleParam != null && wasJobRuleParam ? Boolean.TRUE : null);
		}
	}
}
