package com.sysavio.watchpoint.pmm.web.actions.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleData;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.watchpoint.pmm.web.title.TitleExternalKeySerializer;
import com.sysavio.watchpoint.pmm.web.util.TitleFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.sanmanager.SANManagementException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts.actions.DispatchAction;

/**
 * Base action for the title actions. Loads a title either from the database or from an
 * external source and hands it to the form population.
 * <p>
 */
public abstract class TitleAction extends DispatchAction {

    /** Setup logger. */
    private static final Logger logger = Logger.getLogger(TitleAction.class);

    /**
     * Populate the form from either the stored title identified by the form id or an
     * external title identified by the form's external key.
     *
     * @param form Title form
     * @param external true to load an external title; otherwise, the internal title is loaded
     */
    protected void populateForm(final TitleForm form, final boolean external) {
        // The external flag alone decides the source: database id for internal, serialized
        // external key plus type and asset DB for external.
        Title rootTitle = (external) ? getExternalTitle(form) : getInternalTitle(form);
        form.setTitle(rootTitle);

        // The overload called here has an empty body, so no other field of the form is set from
        // the loaded title.
        populateForm(form, rootTitle);
    }

    /**
     * Populate the form with the associated Title. Does nothing.
     *
     * @param form TitleForm
     * @param rootTitle Title
     * @deprecated
     */
    @Deprecated
    protected void populateForm(final TitleForm form, final Title rootTitle) {
    }

    /**
     * Retrieve a title using the internal (i.e., database) identifier for the title.
     * @param form Title edit form.
     * @return Title title.
     */
    private Title getInternalTitle(final TitleForm form) {
    	
        Title rootTitle = null;
        long id = form.getId();
   
        // The title is returned as the facade finds it; this method makes no check for a missing
        // title.
        rootTitle = TitleFacade.findTitle(id);        
 
        return rootTitle;
    }

    /**
     * Retrieve a title using an external lookup based on Title metadata values that identify
     * the title uniquely in an external raw source system.
     * @param form Title edit form.
     * @return Title title.
     */
    private Title getExternalTitle(final TitleForm form) {
        
        // Get raw metadata values for external title
        String externalKey = form.getExternalKey();
        // The external key on the form is serialized, so it is decoded into metadata name/value
        // pairs before the lookup.
        TitleExternalKeySerializer keySerializer = TitleExternalKeySerializer.newInstance();
        Map<String, String> metadataKeys = keySerializer.deserialize(externalKey);                
        
        // Get the selected title provider instance
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleService titleService = registry.lookup(ITitleService.class);
        // The type and the asset DB pick the title provider instance that resolves the metadata
        // keys.
        return titleService.getExternalTitle(form.getType(), form.getAssetDB(), metadataKeys);
    }

    /**
     * Save the form data into the title. Does nothing.
     *
     * @param form TitleForm
     * @param rootTitle Title
     * @throws Exception on failure
     * @deprecated
     */
     @Deprecated
    protected void save(final TitleForm form, Title rootTitle) throws Exception {
    }

    /**
     * Handle changes to asset locations. Does nothing and returns null.
     *
     * @param titlesData List of TitleData
     * @param rootTitle Title
     * @return always null
     * @throws SANManagementException SAN error
     * @throws IOException IO error
     * @deprecated
     */
    @Deprecated
    private List<Title> handleChangeInAssetLocations(final List<TitleData> titlesData, final Title rootTitle)
            throws SANManagementException, IOException {
        // Always null; the parameters are not read.
        return null;
    }
}
