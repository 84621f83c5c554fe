/*
 * Declares the title service: it builds Title entities from a metadata Asset or from a DOM
 * Document, looks up descendant fields and assets by file name, creates and updates titles on
 * behalf of a user with a URL and token, saves drafts, rolls back to a revision, and approves or
 * disapproves by id. Three of its methods are deprecated.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Service to provide logic related to manipulating Title objects.
 */
public interface ITitleService extends Service {
    
    public Title getTitle(Asset asset);
    
    public Collection<Title> getTitle(Document document);
    
    public Collection<Field> getAllDecendantFields(long recordId);
    
    public Collection<Asset> findAssetsWithFileName (String fileName);
    
    /**
     * create, update and updateMetadata take the same username, URL and token arguments and may
     * reject the title with TitleValidationException; only updateMetadata returns a Title.
     */
    public void create(Title title, String username, String url, String token) throws TitleValidationException;
    
    public void update(Title title, String username, String url, String token) throws TitleValidationException;
    
    public Title updateMetadata(Title title, String username, String url, String token) throws TitleValidationException;
    
    public void saveAsDraft(Title title);
    
    public void nationalizeAndSave(Long profileId, String specName, String username, String titleId);
    
    /**
     * rollback may fail with any of three metadata manager exceptions, which callers must handle.
     */
    public Title rollback(Long revision, String titleId) throws MetadataException, SearchException, TranslationException;
    
    public String evaluateJobParameterMenuOption(Title title, String parameter);
    
    public Title approve(long vodQmsId) throws PMMException;
    
    public Title disapprove(long vodQmsId) throws PMMException;
    
    @Deprecated
    public Title getExternalTitle(String titleId, String qmsId, Map<String, String> info);
    
    @Deprecated
    public Title importTitle(Title title);
    
    @Deprecated
    public Title syncTitle(Title title);
}
