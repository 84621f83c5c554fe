/*
 * Stores and queries workflow templates through JPA, and most methods just bind their arguments to
 * a named query and return its list, single value or count. One lookup returns only id and name
 * per template, built from raw rows. Saving a template first removes every message, subprocess and
 * manual task node of the stored version, then merges the new state. A native SQL statement
 * deletes a node definition's rows from the template mapping table directly.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.TemplateManualTaskNodeDTO;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.TemplateSubProcessDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class WorkflowTemplateDTOPDAO extends PersistenceDAO<WorkflowTemplateDTO, Long> implements WorkflowTemplateDTODAI {

	public WorkflowTemplateDTOPDAO(JPAPersistenceContext persistenceContext) {
		super(WorkflowTemplateDTO.class, persistenceContext);
	}

	@Override
	public List<WorkflowTemplateDTO> findAll() {
		String queryName = "WorkflowTemplateDTO.All";
		Query query = getEntityManager().createNamedQuery(queryName);
		return query.getResultList();

	}
	@Override
	public List<WorkflowTemplateDTO> findByCurrentVersion() {
	    String queryName = "WorkflowTemplateDTO.ByCurrentVersion";
	    Query query = getEntityManager().createNamedQuery(queryName);
	    // The query returns id/name rows, which are turned into templates
	    return buildTemplates(query.getResultList());
	}
	
	@Override
	public List<WorkflowTemplateDTO> findByTemplateUsage(String subProcessName) {
		String queryName = "WorkflowTemplateDTO.ByTemplateUsage";
		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("subProcessName", subProcessName);
		return query.getResultList();
	}
	
	@Override
	public List<WorkflowTemplateDTO> findByMessageUsage(Collection<String> messageUIDs,NodeDefinitionType type) {
		String queryName = "WorkflowTemplateDTO.ByMessageUsage";
		Query query = getEntityManager().createNamedQuery(queryName);
		// The whole collection is bound to the single messageUID parameter.
		query.setParameter("messageUID", messageUIDs);
		// The node type is converted by constant name, so Enum.valueOf throws
		// IllegalArgumentException when TemplateMessageType has no constant with the same name,
		// and a null type fails at type.name().
		query.setParameter("nodeType", TemplateMessageDTO.TemplateMessageType.valueOf(type.name()));
		return query.getResultList();
	}

	@Override
	public List<WorkflowTemplateDTO> findBySuperStateUsage(String nodeDefinitionName, String systemID) {
		String queryName = "WorkflowTemplateDTO.BySuperStateUsage";
		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("nodeDefinitionName", nodeDefinitionName);
		query.setParameter("systemID", systemID);
		// The node type is fixed to SuperState, so only super-state usages are matched.
		query.setParameter("nodeType", TemplateMessageDTO.TemplateMessageType.SuperState);
		return query.getResultList();
	}

	@Override
    public List<WorkflowTemplateDTO> findByName(String name) {
	    String queryName = "WorkflowTemplateDTO.ByName";
	    Query query = getEntityManager().createNamedQuery(queryName);
	    query.setParameter("name", name);
	    List<WorkflowTemplateDTO> result = null;
	    try {
            result = query.getResultList();
        } catch (NoResultException e) {
            // allow null result when no result found
        }

	    return result;
    }

	@Override
	public List<WorkflowTemplateDTO> findByProjectName(String projectName) {
    	String queryName = "WorkflowTemplateDTO.ByProjectName";
    	Query query = getEntityManager().createNamedQuery(queryName);
    	query.setParameter("projectName", projectName);
    	List<WorkflowTemplateDTO> result = null;
    	try {
    		result = query.getResultList();
    	} catch (NoResultException e) {
    		// allow null result when no result found
    	}
    	return result;
    }

	@Override
    public Long getTemplateIdByName(String name) {
	    String queryName = "WorkflowTemplateDTO.IdByName";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("name", name);
        // Nothing is caught here: when no template matches, getSingleResult's NoResultException
        // reaches the caller, unlike findByPath, which returns null.
        return (Long) query.getSingleResult();
    }

	@Override
    public Long getTemplateIdByNameForOldestVersion(String name) {
	    String queryName = "WorkflowTemplateDTO.IdByNameForOldestVersion";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("name", name);
        // Works like getTemplateIdByName but through the oldest-version query; a missing name
        // throws in the same way.
        return (Long) query.getSingleResult();    }

    @Override
    public Integer getCurrentVersionNumberByName(String name) {
        String queryName = "WorkflowTemplateDTO.CurrentVersionByName";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("name", name);
        // The single result is cast to Integer.
        return (Integer) query.getSingleResult();
    }

    @Override
    public int getCountByName(String name) {
        String queryName = "WorkflowTemplateDTO.CountByName";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("name", name);

        // The count is cast to Long and narrowed with intValue, so a count beyond the int range
        // would wrap.
        Long count = (Long) query.getSingleResult();
        return count.intValue();
    }

    @Override
    public int getCountByResourceGroupUsage(String resourceGroupName) {
        String queryName = "WorkflowTemplateDTO.CountByResourceGroupUsage";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("resourceGroupName", resourceGroupName);

        Long count = (Long) query.getSingleResult();
        return count.intValue();
    }

    @Override
    public void deleteNodeDefinitionReferences(long nodeDefinitionId) {
        // Native SQL acts on the mapping table directly rather than through entities held by the
        // entity manager.
        String sqlQuery = "DELETE from TB_NODEDEFINITIONTEMPLATEMAP WHERE NODEDEFINITIONID = :nodeDefinitionId";
        Query query = getEntityManager().createNativeQuery(sqlQuery);
        query.setParameter("nodeDefinitionId", nodeDefinitionId);
        // executeUpdate needs an active transaction; JPA throws TransactionRequiredException
        // otherwise.
        query.executeUpdate();
    }

    /**
     * Each row is an Object[]: column 0 becomes the id as a Long and column 1 the name as a
     * String. Further columns are ignored, and a shorter row leaves the missing fields unset.
     * Example: row {5L, "Order"} gives a template with id 5 and name "Order". Null data yields an
     * empty list.
     */
    private List<WorkflowTemplateDTO> buildTemplates(List<?> data) {
        List<WorkflowTemplateDTO> templates = new ArrayList<>();
        if (data != null) {
            for (Object dataObject : data) {
                Object[] columns = (Object[]) dataObject;
                WorkflowTemplateDTO template = new WorkflowTemplateDTO();
                for (int i = 0; i < columns.length; i++) {
                    switch(i) {
                    case 0:
                        template.setId((Long) columns[0]);
                        break;
                    case 1:
                        template.setName((String) columns[1]);
                        break;
                    }
                }
                templates.add(template);
            }
            return templates;
        } else {
            return templates;
        }
    }

    @Override
    public WorkflowTemplateDTO findByPath(String path) {
        String queryName = "WorkflowTemplateDTO.ByPath";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("path", path);
        WorkflowTemplateDTO result = null;
        try {
            result = (WorkflowTemplateDTO)query.getSingleResult();
        } catch (NoResultException e) {
            // allow null result when no result found
        }
        return result;
    }

   
    @Override
    public WorkflowTemplateDTO update(WorkflowTemplateDTO entity) {
        // The stored version is loaded by key so its current children can be removed before the
        // new state is merged.
        WorkflowTemplateDTO previous = find(entity.getKey());
        
        // Remove all NodeDefinitions of the previous entity before update
        for (TemplateMessageDTO nodeDefinition : previous.getMessages()) {
            // The stored version's children are removed before the merge, so the merge writes the
            // new entity's messages, subprocesses and manual task nodes without the old ones
            // remaining.
            getEntityManager().remove(nodeDefinition);
        }
        
        // Remove all TemplateSubProcess of the previous entity before update
        for (TemplateSubProcessDTO subProcess : previous.getSubprocesses()) {
            getEntityManager().remove(subProcess);
        }

        for (TemplateManualTaskNodeDTO manTaskNode : previous.getManualTaskNodes()) {
            getEntityManager().remove(manTaskNode);
        }

        // The inherited update runs only after all three kinds of child have been removed.
        return super.update(entity);
    }
    
    @Override
    public List<WorkflowTemplateDTO> findByResourceTypeUsage(String systemID) {
        String queryName = "WorkflowTemplateDTO.ByResourceTypeUsage";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("systemID", systemID);
        return query.getResultList();
    }

    @Override
    public List<WorkflowTemplateDTO> findByResourceGroupUsage(String groupName) {
        String queryName = "WorkflowTemplateDTO.ByResourceGroupUsage";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("resourceGroupName", groupName);
        return query.getResultList();
    }
}
