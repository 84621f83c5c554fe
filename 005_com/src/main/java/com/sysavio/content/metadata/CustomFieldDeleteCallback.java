/*
 * Blocks deletion of a custom field, by throwing CustomFieldDeleteCallbackException, while search
 * finds titles matching the field or a rule references it. beforeCustomFieldDelete picks an
 * Elasticsearch title index from the group's asset path. It then runs up to three one-hit
 * searches: the group's own path, the same path under SERIES, and the season path for package
 * posters and box covers. The rule manager is asked only after all searches come back empty. The
 * after-delete callbacks do nothing.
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
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(CustomFieldDeleteCallback.class));
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");
    /**
     * Looked up once per callback instance when it is constructed, and used only for the final
     * rule check.
     */
    private IRuleManager ruleManager = (IRuleManager)InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);

    public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException
    {
        String assetPath = customField.getGroup().getAssetPath();
        String field = getFieldPath(customField);

        IElasticSearchService elasticSearchService = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
        SearchParameters params = new SearchParameters();

        // The match uses contains, so any path holding PACKAGE goes to the MASTER index first,
        // even if it also holds SERIES. For example, SERIES/SEASON/POSTER uses the SERIES index,
        // and a path with neither word is refused before any search runs.
        if (assetPath.contains("PACKAGE"))
            params.setTitleIndexType(ElasticSearchIndexType.MASTER);
        else if (assetPath.contains("SERIES"))
            params.setTitleIndexType(ElasticSearchIndexType.SERIES);
        else
        {
            String msg = messageUtil.getMessageValue("errorCustomFieldCanNotBeDeleted1", new Object[]{customField.getName(), assetPath});
            throw new CustomFieldDeleteCallbackException(msg);
        }

        // Only the presence of a hit matters, so no fields are fetched and a single result is
        // enough.
        params.setFields(new ArrayList<>());
        params.setPageSize(1);

        ExpList condition1 = new ExpList();
        condition1.addItem(new ExpValue(new Predicate(field, assetPath, FieldType.ASSET,
            LogicalOperator.ISEMPTY, true)));

        boolean exists;
        try
        {
            exists = !elasticSearchService.advancedSearchIds(condition1, params).isEmpty();
            // A package field may also be stored on series assets. For example, PACKAGE/POSTER is
            // checked again as SERIES/POSTER in the SERIES index.
            if (!exists && assetPath.startsWith("PACKAGE/"))
            {
                String seriesAssetPath = assetPath.replace("PACKAGE", "SERIES");
                ExpList condition2 = new ExpList();
                params.setTitleIndexType(ElasticSearchIndexType.SERIES);
                condition2.addItem(new ExpValue(new Predicate(field, seriesAssetPath, FieldType.ASSET,
                    LogicalOperator.ISEMPTY, true)));
                exists = !elasticSearchService.advancedSearchIds(condition2, params).isEmpty();
            }

            // Only these two package paths are also checked at season level, as
            // SERIES/SEASON/POSTER or SERIES/SEASON/BOXCOVER. The params still carry the SERIES
            // index set above, because reaching here means the previous block also ran.
            if (!exists && ("PACKAGE/POSTER".equals(assetPath) || "PACKAGE/BOXCOVER".equals(assetPath)))
            {
                String seasonAssetPath = assetPath.replace("PACKAGE", "SERIES/SEASON");
                ExpList condition3 = new ExpList();
                condition3.addItem(new ExpValue(new Predicate(field, seasonAssetPath, FieldType.ASSET,
                    LogicalOperator.ISEMPTY, true)));
                exists = !elasticSearchService.advancedSearchIds(condition3, params).isEmpty();
            }

        }
        catch (Exception e)
        {
            logger.error(e);
            // Any search failure refuses the delete instead of letting it go ahead unchecked.
            throw new CustomFieldDeleteCallbackException(e.getMessage(), e);
        }

        if (exists)
        {
            String msg = messageUtil.getMessageValue("errorCustomFieldCanNotBeDeleted2", new Object[]{customField.getName(), assetPath});
            throw new CustomFieldDeleteCallbackException(msg);
        }

        // This check sits outside the try, so an exception from the rule manager reaches the
        // caller unwrapped.
        if (ruleManager.isFieldUsedInRules(field))
        {
            String msg = messageUtil.getMessageValue("errorCustomFieldCanNotBeDeleted3", new Object[]{customField.getName(), assetPath});
            throw new CustomFieldDeleteCallbackException(msg);
        }
    }

    public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException
    {
    }

    private String getFieldPath(CustomField customField)
    {
        // Builds the field's value path from its name, inserted unquoted. For example, Genre
        // becomes /Fields/CustomFields/CustomField[@name=Genre]/@value, which is the path that
        // both the search and the rule check use.
        return "/Fields/CustomFields/CustomField[@name=" + customField.getName() + "]/@value";
    }

    @Override
    public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException
    {
    }
}
