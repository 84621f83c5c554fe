package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;

/**
 * Rebuilds content class metadata so its assets and fields follow the title and variable tree of
 * the given spec. Keeps per-call state in fields, so one instance must not convert two metadata
 * objects at the same time.
 */
public class ContentClassBuilder {
    private Specification spec;
    private ContentClassMetadata ccMeta;
    private ContentClassAsset currentCCAsset;
    private ContentClassMetadata newCCMeta;
    private ContentClassAsset currentNewCCAsset;

    public ContentClassBuilder(Specification spec) throws Exception {
        this.spec = spec;
        XPathTranslator.instance().init();
    }

    /**
     * Every spec title becomes an asset in the result, even when the old metadata lacks it. Old
     * assets or fields not present in the spec are dropped.
     */
    public ContentClassMetadata convertMetadata(ContentClassMetadata ccMeta) throws Exception {
        this.ccMeta = ccMeta;
        this.newCCMeta = new ContentClassMetadata();
        TitleType title = spec.getTitle();
        walkTitleTree(title, null);
        // append missing TrickModeRestrictions fields
        convertTrickModeRestrictions(newCCMeta, "PACKAGE/MOVIE");
        convertTrickModeRestrictions(newCCMeta, "PACKAGE/PREVIEW");
        return newCCMeta;
    }

    /**
     * Appends the TrickModeRestrictions field to the given asset, e.g.:
     * <assets>
     *     <asset name="PACKAGE/MOVIE" disabled="true">
     *         <fields>
     *             <field path="/Fields/TrickModeRestrictions/TrickModeRestriction" disabled="true" max="1"/>
     *         </fields>
     *     </asset>
     *     <asset name="PACKAGE/PREVIEW" disabled="true">
     *         <fields>
     *             <field path="/Fields/TrickModeRestrictions/TrickModeRestriction" disabled="true" max="1"/>
     *         </fields>
     *     </asset>
     * </assets>
     *
     * Asset and field objects are created only if they don't exist, always with disabled=true.
     * max=1 is only set if the field has no max yet.
     */
    private void convertTrickModeRestrictions(ContentClassMetadata ccMeta, String asset) {
        ContentClassAsset newAsset = ccMeta.getAsset(asset);
        if (newAsset == null) {
            // don't copy asset status of optional flag. Always disabled=true
            newAsset = new ContentClassAsset(asset);
            newAsset.setDisabled(true);
            ccMeta.addAsset(newAsset);
        }
        String path = "/Fields/TrickModeRestrictions/TrickModeRestriction";
        ContentClassField ccField = newAsset.getField(path);
        if (ccField == null) {
            // don't copy field status of optional flag. Always disabled=true
            ccField = new ContentClassField(path);
            ccField.setDisabled(true);
            newAsset.addField(ccField);
        }

        // again - only set default max=1 if it's not set before
        // don't process other attributes - keep default values for new field
        if (ccField.getMax() == null) {
            ccField.setMax(1);
        }
    }

    /**
     * Title paths are the names joined by "/" from the root, e.g. a root "PACKAGE" with child
     * "MOVIE" gives "PACKAGE/MOVIE". This is the key used to look up the old asset.
     */
    private void walkTitleTree(TitleType title, String parentPath) {
        String path;
        String name = title.getName();
        if (parentPath == null) {
            path = name;
        } else {
            path = parentPath + "/" + name;
        }
        processTitle(title, path);

        if (title.getChildTitles() == null) {
            return;
        }
        for (TitleType childTitle : title.getChildTitles().getTitle()) {
            walkTitleTree(childTitle, path);
        }
    }

    /**
     * Copies the asset's own settings from the old metadata when it exists. A title missing from
     * the old metadata gets a fresh asset with default settings and default fields.
     */
    private void processTitle(TitleType title, String titlePath) {
        currentCCAsset = ccMeta.getAsset(titlePath);
        currentNewCCAsset = new ContentClassAsset(titlePath);
        newCCMeta.addAsset(currentNewCCAsset);
        if (currentCCAsset != null) {
            currentNewCCAsset.setDisabled(currentCCAsset.isDisabled());
            currentNewCCAsset.setMin(currentCCAsset.getMin());
            currentNewCCAsset.setMax(currentCCAsset.getMax());
            currentNewCCAsset.setBatchMin(currentCCAsset.getBatchMin());
            currentNewCCAsset.setBatchMax(currentCCAsset.getBatchMax());
            currentNewCCAsset.setHideFileView(currentCCAsset.isHideFileView());
            currentNewCCAsset.setRequiresFile(currentCCAsset.isRequiresFile());
            // The disabled asset is still added to the result, just with no fields, so it stays
            // disabled after conversion.
            if (currentCCAsset.isDisabled()) {
                // asset is disabled in the content class. skip its fields
                return;
            }
        }
        List<VariableType> variables = title.getMetadata().getVariable();
        walkVariableTree(variables, "/Fields");
    }

    private void walkVariableTree(List<VariableType> variables, String path) {
        for (VariableType variable : variables) {
            String vname = variable.getName();
            String vpath = path + "/" + vname;
            if (variable instanceof SimpleVariableType) {
                if (((SimpleVariableType) variable).isAttribute()) {
                    vpath = path + "/@" + vname;
                }
                processField(vpath);
            } else {
                // A compound variable gets its own field entry before its children, so the parent
                // path precedes its nested paths in the asset.
                processField(vpath);
                List<VariableType> vars = variable.getVariable();
                if (vars == null || vars.isEmpty()) {
                    continue;
                }
                walkVariableTree(vars, vpath);
            }
        }
    }

    /**
     * Adds the field to the new content class. The settings of the old field are reused if the old
     * content class has it, otherwise a default field is created. The path is translated to the new format.
     */
    private void processField(String fieldPath) {
        ContentClassField ccField = null;
        if (currentCCAsset != null) {
            // Lookup uses the untranslated path, because old fields are keyed by the old format.
            ccField = currentCCAsset.getField(fieldPath);
        }
        if (ccField != null) {
            // The old field object itself is moved into the new asset with a rewritten path, so
            // the old metadata is altered as a side effect.
            ccField.setPath(XPathTranslator.instance().old2new(fieldPath));
            currentNewCCAsset.addField(ccField);
        } else {
            fieldPath = XPathTranslator.instance().old2new(fieldPath);
            currentNewCCAsset.addField(new ContentClassField(fieldPath));
        }
    }
}
