/*
 * Vetoes the deletion of a custom field while any indexed asset or any rule still uses it.
 * beforeCustomFieldDelete builds the field's path, chooses the Elasticsearch title index from the
 * group's asset path, and searches for a single hit with a condition on that field. Package-level
 * poster and box cover fields are also looked up at series and season level. A hit, a failed
 * search, an unsupported asset path, or use of the field in rules all throw
 * CustomFieldDeleteCallbackException, which stops the delete. The after-delete hooks do nothing.
 */
package com.sysavio.content.metadata;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CustomFieldDeleteCallback implements ICustomFieldDeleteCallback
{

    private static Logger logger = Logger.getLogger(CustomFieldDeleteCallback.class);
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");
    /**
     * Looked up once per callback instance through the injection helper and used only for the
     * rules check at the end.
     */
    private IRuleManager ruleManager =  InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);


    @Override
    public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException
    {
        // Implementation not needed


    }

    @Override
    public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException
    {
        // Implementation not needed


    }

    @Override
    public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException
    {
        String assetPath = customField.getGroup().getAssetPath();
        String field = getFieldPath(customField);

        IElasticSearchService elasticSearchService = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);

        SearchParameters params = new SearchParameters();
        // "PACKAGE" is tested before "SERIES", so a path containing both searches the MASTER
        // index. A path containing neither word cannot be checked and is refused outright.
        if(assetPath.contains("PACKAGE"))
        {
            params.setTitleIndexType(ElasticSearchIndexType.MASTER);
        }
        else if (assetPath.contains("SERIES"))
        {
            params.setTitleIndexType(ElasticSearchIndexType.SERIES);
        }
        else
        {
            String msg = messageUtil.getMessageValue("errorCustomFieldCanNotBeDeleted1", new Object[] {customField.getName(), assetPath});
            throw new CustomFieldDeleteCallbackException(msg);
        }

        // No fields and a page size of 1 are enough here, because only whether any id comes back
        // matters.
        params.setFields(new ArrayList<String>());
        params.setPageSize(1);

        ExpList condition = new ExpList();

        condition.addItem(new ExpValue(new Predicate(field, assetPath, FieldType.ASSET, LogicalOperator.ISEMPTY, true)));
        boolean exists;
        
        // check if the Custom Field is present in the Package or Series
        try
        {
            exists = !elasticSearchService.advancedSearchIds(condition, params).isEmpty();
            
            // if not present in a package, check series
            if ( ! exists) 
            { 
                // if it's a package field, see if it's part of the item's parent series

                if (assetPath.startsWith("PACKAGE/")  )
                {
                    // replace changes every occurrence, so "PACKAGE/POSTER" becomes
                    // "SERIES/POSTER". The same params object is then switched to the SERIES
                    // index.
                    String seriesAssetPath = assetPath.replace("PACKAGE", "SERIES"); // search Series level as well
    
                    ExpList condition2 = new ExpList();
                    params.setTitleIndexType(ElasticSearchIndexType.SERIES);
                    condition2.addItem(new ExpValue(new Predicate(field, seriesAssetPath, FieldType.ASSET, LogicalOperator.ISEMPTY, true)));
                    exists = !elasticSearchService.advancedSearchIds(condition2, params).isEmpty();
                }
                
                // Only the exact poster and box cover paths get the extra season-level lookup. For
                // example, "PACKAGE/POSTER" becomes "SERIES/SEASON/POSTER", still searched in the
                // SERIES index set above.
                if ( ! exists && ("PACKAGE/POSTER".equals(assetPath) || "PACKAGE/BOXCOVER".equals(assetPath)) )
                {
                    String seasonAssetPath = assetPath.replace("PACKAGE","SERIES/SEASON");
                   
                    ExpList condition3 = new ExpList();
                    condition3.addItem(new ExpValue(new Predicate(field, seasonAssetPath, FieldType.ASSET, LogicalOperator.ISEMPTY, true)));
                    exists = !elasticSearchService.advancedSearchIds(condition3, params).isEmpty();                    
                } 
            }
        }
        catch(Exception e)
        {
            logger.error(e);
            // A failed search blocks the delete rather than letting it proceed unchecked.
            throw new CustomFieldDeleteCallbackException(e.getMessage(), e);
        }

        if (exists)
        {
            String msg = messageUtil.getMessageValue("errorCustomFieldCanNotBeDeleted2", new Object[] {customField.getName(), assetPath});
            throw new CustomFieldDeleteCallbackException(msg);
        }

        // The rules check runs only after the index search found no use, and it is given the same
        // field path.
        if(ruleManager.isFieldUsedInRules(field))
        {
            String msg = messageUtil.getMessageValue("errorCustomFieldCanNotBeDeleted3", new Object[] {customField.getName(), assetPath});
            throw new CustomFieldDeleteCallbackException(msg);
        }

    }



    private String getFieldPath(CustomField customField)
    {
        // For a field named "rating" this yields
        // "/Fields/CustomFields/CustomField[@name=rating]/@value", with the name inserted
        // unquoted.
        StringBuilder builder = new StringBuilder();

        builder.append("/Fields/CustomFields/CustomField[@name=");
        builder.append(customField.getName());
        builder.append("]/@value");

        return builder.toString();
    }

}
