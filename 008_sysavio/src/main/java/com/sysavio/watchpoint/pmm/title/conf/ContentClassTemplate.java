/*
 * Builds a content class from the defaultContentClass.xml template on the classpath, adjusted to
 * match the new specification's title tree. For each title path it finds the template asset and
 * the spec's TitleInfo. Assets with no TitleInfo are disabled. The others get their limits and
 * flags copied, and then their fields are shown, hidden, created or tuned from the matching
 * FieldInfo. processTitle sets currentTitleInfo and currentContentClassAsset for each title and
 * walkVariableTree reads them, so the variable walk only runs once both are non-null. When
 * converting from 2x, limits and field settings stay as in the template, while hiding and creating
 * fields still happen.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.util.StringUtil;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class ContentClassTemplate {
	private boolean DEBUG = false;
	
	private SpecInfo specInfo;
		
	private TitleInfo currentTitleInfo;
	private ContentClassAsset currentContentClassAsset;
	
	private ContentClass defaultContentClass;

	public ContentClassTemplate(SpecInfo specInfo) {
		this.specInfo = specInfo;
	}
	
	public ContentClass createDefaultContentClass() throws Exception {
		// Loaded fresh on each call, so changes from an earlier call are not carried into the next
		// result.
		this.defaultContentClass = loadDefaultContentClassTemplate();
					
		walkTitleTree(specInfo.newSpec.getTitle(), null);
		
		debug("======================================================");
		return defaultContentClass;
	}

	

	
	private void walkTitleTree(TitleType title, String parentPath) {
		
		
		String name = title.getName();
		String path = parentPath == null? name : parentPath + "/" + name;
		
		// Child titles are still visited when this title's asset is skipped, since processTitle's
		// early return does not stop the walk.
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
		currentTitleInfo = specInfo.findTitleByPath(path);
		currentContentClassAsset = defaultContentClass.getMetadata().getAsset(path);
		
		// A title path missing from the template is reported, and its variables are left
		// untouched.
		if (currentContentClassAsset == null) {
			System.out.println("WARNING: Default content class doesn't contain asset " + path + ". Skipping.");
			return;
		}
		
		if (currentTitleInfo == null) {
			// Without a TitleInfo the asset is disabled and its variables are not walked, which
			// keeps currentTitleInfo non-null inside walkVariableTree.
			currentContentClassAsset.setDisabled(true);
			debug("Disabled asset " + path);
		} else {
			if (!specInfo.convertingFrom2x()) {
				// Negative limits become 99999, e.g. a max of -1 is stored as 99999, while null
				// limits leave the template value in place.
				if (currentTitleInfo.min != null)
					currentContentClassAsset.setMin(currentTitleInfo.min < 0 ? 99999 : currentTitleInfo.min);
				
				if (currentTitleInfo.max != null) {
					currentContentClassAsset.setMax(currentTitleInfo.max < 0? 99999 : currentTitleInfo.max);
				}
				
				if (currentTitleInfo.batchMin != null) {
					currentContentClassAsset.setBatchMin(currentTitleInfo.batchMin < 0? 99999 : currentTitleInfo.batchMin);
				}
				
				if (currentTitleInfo.batchMax != null) {
					currentContentClassAsset.setBatchMax(currentTitleInfo.batchMax < 0? 99999 : currentTitleInfo.batchMax);
				}
				
				currentContentClassAsset.setRequiresFile(currentTitleInfo.hasAsset);	
				currentContentClassAsset.setHideFileView(currentTitleInfo.hideFileView);
			}
			
			List<VariableType> variables = newTitle.getMetadata().getVariable();
			walkVariableTree(variables, "/Fields");
		}
	}


	private void walkVariableTree(List<VariableType> variables, String parentPath) {
		for (VariableType variable : variables) {
			String name = variable.getName();
			String path = parentPath + "/" + name;
			
			// check to see if this is an attribute
			if (variable instanceof SimpleVariableType) {
				SimpleVariableType simpleVar = (SimpleVariableType) variable;
				
				if (simpleVar.isAttribute()) {
					path = parentPath + "/@" + name;
				}				
			} 
			
			// field is null when the template asset lacks this path, and fieldInfo is null when
			// the title info has no settings for it.
			ContentClassField field = currentContentClassAsset.getField(path);
			FieldInfo fieldInfo = currentTitleInfo.getFieldInfo(path);
			
			// don't process the "showCollapsed" fields yet, we need to fill in those attrs too.
			if (fieldInfo == null && !variable.isShowCollapsed()) {
				// A variable with no FieldInfo is added if needed and then hidden; the continue
				// also skips the child walk below, so its descendants keep their template state.
				if (field == null) {
					field = new ContentClassField(path);
					
					if (variable instanceof SimpleVariableType) {
						field.setAttribute(((SimpleVariableType)variable).isAttribute());
					}
					
					currentContentClassAsset.addField(field);
				}

				field.setHidden(true);
				debug("Disabled variable " + path);
				continue;
			} else {
				// Reached when fieldInfo exists or the variable is showCollapsed; a missing field
				// is created only when FieldInfo carries something to store: autofill, a limit or
				// batch.
				if ((field == null) && (fieldInfo != null) && 
					(fieldInfo.autoFillable ||
					 fieldInfo.min != null ||
					 fieldInfo.max != null ||
					 fieldInfo.batch)) {
					
					field = new ContentClassField(path);
					
					if (variable instanceof SimpleVariableType) {
						field.setAttribute(((SimpleVariableType)variable).isAttribute());
					}
					
					currentContentClassAsset.addField(field);
				}
				
				// Settings are copied only when both exist, so a showCollapsed variable without
				// FieldInfo stays unchanged apart from its children being walked.
				if ((field != null) && (fieldInfo != null) && !specInfo.convertingFrom2x()) {
					field.setHidden(false);
					field.setAutofillable(fieldInfo.autoFillable);
					
					if (!StringUtil.isEmpty(fieldInfo.autoFillProvider)) {
						field.setAutofillProvider(fieldInfo.autoFillProvider);
					}

					
					if (fieldInfo.min != null) {
						// Non-positive limits clear the field's limit, e.g. min 0 becomes null and
						// min 3 stays 3, unlike the 99999 used for asset limits.
						field.setMin(fieldInfo.min > 0 ? fieldInfo.min : null);
					}
					
					if (fieldInfo.max != null) {
						field.setMax(fieldInfo.max > 0 ? fieldInfo.max : null);
					}
					
					// only guess at these we haven't reached the custom fields level.
					if (path.startsWith("/Fields/CustomFields/CustomField[")) {
						field.setIncludeInBatch(false);
					} else {
						field.setIncludeInBatch(fieldInfo.batch);
					}
				}
			}
			
			List<VariableType> children = variable.getVariable();
			
			if ((children != null) && !children.isEmpty()) {
				walkVariableTree(children, path);
			}
		}
	}
	
	private ContentClass loadDefaultContentClassTemplate() throws Exception {
		// The reader is closed in the finally block whether or not unmarshalling succeeds.
		BufferedReader reader = new BufferedReader(
    			new InputStreamReader(ContentClassTemplate.class.getClassLoader().getResourceAsStream("defaultContentClass.xml")));

		try {
			ContentClassJaxbService service = new ContentClassJaxbService();
			return service.unmarshalContentClass(reader);
		} finally {
			reader.close();
		}
	}
	
	private void debug(String s) {
		if (DEBUG) {
			System.out.println(s);
		}
	}


}
