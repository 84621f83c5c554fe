package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Query;

/**
 * Data access for ResourceGroup. The finders return projection rows that buildResourceGroups maps
 * by column position, so the named queries' column order must match that mapping.
 */
public class ResourceGroupPDAO extends PersistenceDAO<ResourceGroup, Long>
                               implements ResourceGroupDAI
{
    public ResourceGroupPDAO (JPAPersistenceContext persistenceContext)
    {
        super (ResourceGroup.class, persistenceContext);
    }

    /**
     * Finds a list of ResourceGroups by the specified ResourceType.
     *
     * @param resourceTypeId - ResourceType ID to search with
     *
     * @return the list of ResourceGroups by the specified ResourceType
     */
    @Override
    public List<ResourceGroup> findByResourceType (long resourceTypeId)
    {
        String queryName = "ResourceGroup.ByResourceType";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("resourceTypeId", resourceTypeId);
        return buildResourceGroups (query.getResultList ());
    }

    /**
     * Finds a list of ResourceGroups by the specified ResourceType
     * systemId.
     *
     * @param systemId - ResourceType systemId to search with
     *
     * @return the list of ResourceGroups by the specified ResourceType
     */
    @Override
    public List<ResourceGroup> findByResourceTypeSystemId (String systemId)
    {
        String queryName = "ResourceGroup.ByResourceTypeSystemId";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("systemId", systemId);
        return buildResourceGroups (query.getResultList ());
    }

    /**
     * Finds a list of ResourceGroups by names. Only the IDs and names are set.
     *
     * @param names - contains names to search with
     *
     * @return the list of ResourceGroups by name.
     */
    @Override
    public List<ResourceGroup> findByNames (Collection<String> names)
    {
        List<ResourceGroup> resourceGroups;
        // With null or empty names no query is run, which also avoids writing an empty "IN ( )"
        // list.
        if (names != null && !names.isEmpty ())
        {
            StringBuilder queryBuf = new StringBuilder ();

            queryBuf.append ("SELECT rg.id, rg.name ");
            queryBuf.append (getFromClause ()).append (" rg ");
            queryBuf.append ("WHERE rg.name IN ( ");

            boolean first = true;
            for (String name : names)
            {
                if (!first)
                {
                    queryBuf.append (", ");
                }
                else
                {
                    first = false;
                }
                // Quotes inside the name are doubled to keep it a single string literal
                queryBuf.append (new StringBuilder ("'").append (String.valueOf (name).replace ("'", "''")).append ("'").toString ());
            }
            queryBuf.append (" ) ");

            Query query = getEntityManager ().createQuery (queryBuf.toString ());

            // Each row holds only ID and name. The other fields stay unset, and the resource type
            // is an empty ResourceType.
            resourceGroups = buildResourceGroups (query.getResultList ());
        }
        else
        {
            // Nothing passed in so nothing to do
            resourceGroups = new ArrayList<ResourceGroup> (); 
        }

        return resourceGroups;
    }

    /**
     * Finds a ResourceGroup by the specified name.
     *
     * @param name - the ResourceGroup name to search with
     *
     * @return the ResourceGroup by the specified name.
     */
    @Override
    public ResourceGroup findByName (String name)
    {
        String queryName = "ResourceGroup.ByName";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("name", name);
        // getSingleResult throws NoResultException when no group has this name, and
        // NonUniqueResultException when more than one does. It does not return null.
        return (ResourceGroup) query.getSingleResult ();
    }

    /**
     * Retrieves the ProtectionKey value based on the specified
     * ResourceGroup name.
     *
     * @param name - the ResourceGroup name
     *
     * @return the ProtectionKey value based on the specified name
     */
    @Override
    public ProtectionKey findProtectionKeyByName (String name)
    {
        String queryName = "ResourceGroup.ProtectionKeyByName";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("name", name);
        // Same single-result rule as findByName: a missing or duplicate name throws instead of
        // returning null.
        return (ProtectionKey) query.getSingleResult ();
    }

    /**
     * Retrieves all functional types for the given ResourceType.
     *
     * @param resourceTypeId - the ID of the ResourceType
     * 
     * @return a list of functional types as strings
     */
    @Override
    public List<String> getAllFunctionalTypesForResourceType (long resourceTypeId)
    {
        String queryName = "ResourceGroup.FunctionalTypeByResourceType";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("resourceTypeId", resourceTypeId);
        // Null functional types are dropped from the result.
        return convertObjectListToStringList (query.getResultList (), true);
    }

    /**
     * Returns <code>true</code> if the specified name exists
     * 
     * @param name - the ResourceGroup name
     *
     * @return <code>true</code> if the specified name exists, <code>false</code> otherwise
     */
    @Override
    public boolean isNameExists (String name)
    {
        String queryName = "ResourceGroup.CountByName";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("name", name);
        Long count = (Long) query.getSingleResult ();
        if (count > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns a count of ResourceGroups that use the
     * specified ResourceType
     * 
     * @param resourceTypeId - the ID of the ResourceType
     *
     * @return a count of ResourceGroups that use the
     *         specified ResourceType
     */
    @Override
    public int getCountByResourceType (long resourceTypeId)
    {
        String queryName = "ResourceGroup.CountByResourceType";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("resourceTypeId", resourceTypeId);
        Long count = (Long) query.getSingleResult ();
        return count.intValue ();
    }

    /**
     * Maps each row by position: 0 id, 1 name, 2 description, 3 functional type, 4 internally
     * acquired, 5 protection key, 6 and 7 resource type id and name. A short row fills only its
     * leading fields, and columns after 7 are ignored.
     */
    private List<ResourceGroup> buildResourceGroups (List<?> data)
    {
        List<ResourceGroup> resourceGroups = new ArrayList<ResourceGroup> ();
        if (data != null)
        {
            for (Object dataObject : data)
            {
                Object[] columns = (Object[])dataObject;

                ResourceGroup resourceGroup = new ResourceGroup ();
                resourceGroup.setResourceType(new ResourceType ());

                for (int i=0; i < columns.length; i++)
                {
                    switch (i)
                    {
                        case 0:
                            resourceGroup.setId ((Long) columns[0]);
                            continue;
                        case 1:
                            resourceGroup.setName ((String) columns[1]);
                            continue;
                        case 2:
                            resourceGroup.setDescription ((String) columns[2]);
                            continue;
                        case 3:
                            resourceGroup.setFunctionalType ((String) columns[3]);
                            continue;
                        case 4:
                            resourceGroup.setInternallyAcquired ((Boolean)columns[4]);
                            continue;
                        case 5:
                            resourceGroup.setProtectionKey ((ProtectionKey)columns[5]);
                            continue;
                        case 6:
                            resourceGroup.getResourceType ().setId ((Long) columns[6]);
                            continue;
                        case 7:
                            resourceGroup.getResourceType ().setName ((String) columns[7]);
                            continue;
                        default:
                            continue;
                    }
                }

                resourceGroups.add (resourceGroup);
            }

        }

        return resourceGroups;
    }

    /**
     * Every element must be a String or null, otherwise the cast throws ClassCastException. Nulls
     * are kept only when ignoreNulls is false.
     */
    private List<String> convertObjectListToStringList (List<?> objList, boolean ignoreNulls)
    {
        List<String> result = new ArrayList<String> ();
        if (objList != null)
        {
            for (Object obj : objList)
            {
                if (ignoreNulls)
                {
                    if (obj != null)
                    {
                        result.add ((String) obj);
                    }
                }
                else
                {
                    result.add((String) obj);
                }
            }
        }

        return result;
    }

}
