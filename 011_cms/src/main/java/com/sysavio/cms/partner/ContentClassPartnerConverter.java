package com.sysavio.cms.partner;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class strips the partner specific content class metadata down to the fields
 * that carry non default partner values and saves the partners.
 *
 */
public class ContentClassPartnerConverter
{
    ContentClassServiceHibernate service = new ContentClassServiceHibernate();
   
    /**
     * Removes the fields without non default partner values from the metadata of every
     * content class partner and saves the partners.
     * 
     * @throws ContentClassPersistenceException
     */
    public void convertContentClassPartner() throws ContentClassPersistenceException
    {
        // A new session factory is built from the configuration file on every run, and one session
        // then serves all reads and saves below.
        service.init();
        service.beginTransaction();
        try
        {

        // This never returns null; an empty table yields an empty list, so the commit and close
        // below still run with nothing to save.
        List<ContentClassPartner> partners = service.getAllContentClassPartnersWithoutMetadata();
        if (partners != null)
        {
            for (ContentClassPartner partner : partners) 
            {
                // The returned partner is a detached copy: the entity is evicted from the session,
                // so pruning its fields changes nothing in the database until it is saved.
                ContentClassPartner partnerClass = service.getContentClassPartnerMetadata(partner.getContentClassId(), 
                                                                                  partner.getPartnerId());
                if (partnerClass != null)
                {
                    ContentClassMetadata metadata = partnerClass.getMetadata();
                    if (metadata != null)
                    {
                        Collection<ContentClassAsset> assets = metadata.getAssetList();
                        // The asset list is not checked for null, unlike the field list, so
                        // metadata without an asset list throws here.
                        for (ContentClassAsset asset : assets)
                        {
                            Collection<ContentClassField> fields = asset.getFieldList();
                            if (fields != null)
                            {
                                // An explicit iterator is needed to drop fields while walking the
                                // collection; removing through the collection itself would throw a
                                // concurrent modification error.
                                Iterator<ContentClassField> iter = fields.iterator();
                                while (iter.hasNext())
                                {
                                    ContentClassField field = iter.next();
                                    if (!hasNonDefaultPartnerValues(field))
                                    {
                                        // A field with no default, no lock and no disabled options
                                        // carries nothing partner specific, so it is dropped.
                                        iter.remove();
                                    }
                                }
                            }
                        }
                        partnerClass.setMetadata(metadata);
                        // The pruned metadata is copied onto the list entry because only the
                        // entries of the listed partners are saved, not the loaded copies.
                        partner.setMetadata(metadata);
                    }
                }
            }
            // Partners whose metadata row was missing or null are saved too, with whatever
            // metadata their list entry holds.
            saveContentClassPartnerClasses(partners);
            // All saves share one transaction; on an exception the commit is skipped and the
            // session is still closed below.
            service.commit();
        }
        }
        finally
        {
            service.closeSession();
        }
    }

    /**
     * Saves the list of content class partners to hibernate.
     * 
     * @param partners
     * @throws ContentClassPersistenceException
     */
    private void saveContentClassPartnerClasses(List<ContentClassPartner> partners) throws ContentClassPersistenceException
    {
        // Null entries are skipped by the save call rather than rejected.
        for (ContentClassPartner contentClassPartner : partners)
        {
            service.saveContentClassPartner(contentClassPartner);
        }
    }

    /**
     * Returns true if the field has values that are not default.
     * 
     * @param field
     * @return
     *     True if the field has a default value, is locked or has disabled options
     */
    public boolean hasNonDefaultPartnerValues(ContentClassField field)
    {
        // If a non empty default value was assigned return true.
        if (field.getDefaultValue() != null && !field.getDefaultValue().trim().isEmpty())
        {
            return true;
        }
        // If the field is locked return true;
        else if (field.isLocked())
        {
            return true;
        }
        // If there are disabled options, return true
        else if (hasValues(field.getDisabledOptionKeys()))
        {
            return true;
        }
        else 
        {
            return false;
        }
    }

    /**
     * Returns true if the set is not null/empty
     * 
     * @param set
     * @return
     *     True if the set is not null/empty
     */
    private boolean hasValues(Set<String> set)
    {
        // A null set is treated the same as an empty one.
        if (set != null && !set.isEmpty())
        {
            return true;
        }
        return false;
    }
}
