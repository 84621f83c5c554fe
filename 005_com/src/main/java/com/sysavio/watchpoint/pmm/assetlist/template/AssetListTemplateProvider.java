package com.sysavio.watchpoint.pmm.assetlist.template;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListTemplateProvider;
import com.sysavio.watchpoint.pmm.util.TemplateProvider;
import com.sysavio.workflow.core.WorkflowTemplate;

import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * This class is the provider for the PMM asset list templates.  Asset
 * templates are found by scanning all workflow templates for the start variables
 * listed under "name" in this package's "variable" resource bundle.
 */
public class AssetListTemplateProvider implements IAssetListTemplateProvider {

    /**
     * Holds the names read from the bundle; stays null until start() has run.
     */
    private Collection<String> variablenames;

    private static final Logger logger = Logger.getLogger(AssetListTemplateProvider.class);

    /**
     * Rescans the latest templates on every call, so the result tracks newly deployed templates. A
     * call before start() passes null for the name list.
     */
    public Collection<WorkflowTemplate> getTemplates() {
        return new TemplateProvider().getTemplates(variablenames);
    }

    @Override
    public String getServiceName() {
        return "AssetList Template Provider";
    }

    @Override
    public void start() {
        ResourceBundle bundle = ResourceBundle.getBundle(this.getClass().getPackage().getName() + ".variable");
        // The value is split on commas only, so spaces around a name become part of it and will
        // not match a variable name.
        variablenames = Arrays.asList(bundle.getString("name").split(","));
        logger.info(getServiceName() + " started");
    }

    @Override
    public void stop() {
    }

}
