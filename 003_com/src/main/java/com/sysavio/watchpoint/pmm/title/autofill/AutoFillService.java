/*
 * Fills empty fields across a title's asset tree with values computed by pluggable provider
 * classes. autoFill starts at the title's root asset and walks it depth-first. It builds a
 * slash-joined path of asset types to find each asset's content-class definition and keeps the
 * fields marked autofillable that name a provider. For each kept field that is missing or has a
 * null value, it loads the provider through the specification's class loader and adds a new field
 * flagged as autofilled. The specification, title and metadata are fixed in the constructor and
 * shared by every step.
 */
package com.sysavio.watchpoint.pmm.title.autofill;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class AutoFillService
{
    private Logger logger = Logger.getLogger(AutoFillService.class);
    private UISpecification spec;
    private Title title;
    private ContentClassMetadata contentClassMetadata;


    /**
     * If cc is null the metadata stays null, and autoFill then returns without touching any asset.
     */
    public AutoFillService(UISpecification spec, ContentClass cc, Title title)
    {
        this.spec = spec;
        if (cc != null)
        {
            contentClassMetadata = cc.getMetadata();
        }
        this.title = title;
    }

    /**
     * Initiates the autofill process for this title (Title, and relations - any asset in the tree).
     */
    public void autoFill()
    {
        if (title == null) return;
        Asset rootAsset = title.getAsset();
        if (rootAsset == null) return;
        if (contentClassMetadata == null) return;
        walkAssetTree(rootAsset, null);
    }

    private void walkAssetTree(Asset asset, String parentPath)
    {
        // For example, a root of type "Title" gets path "Title", and its child of type "Episode"
        // gets "Title/Episode"; children receive this path as their prefix.
        String path = parentPath == null ? asset.getAssetType() : parentPath + "/" + asset.getAssetType();
        ContentClassAsset ccAsset = contentClassMetadata.getAsset(path);
        processAsset(asset, ccAsset);
        //recurse into children
        for (Relation r : asset.getRelations())
        {
            walkAssetTree(r.getTargetAsset(), path);
        }
    }

    private void processAsset(Asset asset, ContentClassAsset ccAsset)
    {
        // Assets whose path has no content-class definition are skipped, but their children are
        // still visited by the caller.
        if (ccAsset == null) return;
        Collection<ContentClassField> ccFields = ccAsset.getFieldList();
        if (ccFields == null || ccFields.isEmpty()) return;
        List<ContentClassField> autofillableFields = new ArrayList<>();
        for (ContentClassField ccField : ccFields)
        {
            // Fields that are autofillable but name no provider class are left out.
            if (ccField.isAutofillable() && ccField.getAutofillProvider() != null)
            {
                autofillableFields.add(ccField);
            }
        }
        autoFill(asset, autofillableFields);
    }

    private void autoFill(Asset asset, List<ContentClassField> ccFields)
    {
        if (ccFields == null || ccFields.isEmpty()) return;
        for (ContentClassField ccField : ccFields)
        {
            String xpath = ccField.getPath();
            Field field = asset.getFirstField(xpath);

            //TODO value might not be empty.....
            if (field == null || field.getValue() == null)
            {
                // Reached only when no field exists at the path or its value is null, so an
                // existing non-null value is kept.
                String className = ccField.getAutofillProvider();
                String value = getAutoFillValue(spec, className, title, asset);
                // A null from the provider leaves the asset unchanged.
                if (value != null)
                {
                    field = new Field(xpath, value);
                    field.setAutoFill(true);
                    field.setIndices(getIndicesFromXpath(xpath));
                    asset.addField(field);
                }
            }
        }
    }

    private ArrayList<Integer> getIndicesFromXpath(String xpath)
    {
        // For example, "/a/b/@id" splits into "", "a", "b", "@id"; the empty and attribute
        // segments are dropped, giving [1, 1], one index per element step.
        String[] segments = xpath.split("/");
        if (segments.length == 0)
        {
            // String.split drops trailing empty strings, so an xpath made only of slashes such as
            // "/" yields no segments and is rejected.
            throw new IllegalArgumentException("Invalid xpath");
        }
        ArrayList<Integer> indices = new ArrayList<>();
        for(String segment : segments) {
            if (!segment.equals("") && !segment.startsWith("@"))
            {
                indices.add(new Integer(1));
            }
        }
        return indices;
    }

    private String getAutoFillValue(UISpecification spec, String className, Title title, Asset asset)
    {
        try
        {
            ClassLoader classloader = spec.getClassLoader();
            // Any failure to load, instantiate or query the provider is logged and returns null,
            // so the remaining fields are still processed.
            Class<?> providerClass = classloader.loadClass(className);
            Object obj = providerClass.newInstance();
            // A class that is not an IAutoFillVariableProvider yields null without any log entry.
            if (!(obj instanceof IAutoFillVariableProvider))
            {
                return null;
            }
            IAutoFillVariableProvider provider = (IAutoFillVariableProvider) obj;
            return provider.getValue(title, asset);
        }
        catch(Exception ex)
        {
            logger.error("Unable to generate value", ex);
        }
        return null;
    }


}
