/*
 * Data access for workflow templates, built on PersistenceDAO and bound to one persistence context
 * at construction. Each query method looks up a named JPQL query, binds its parameters and either
 * returns the raw result or sends row lists through buildTemplates, which turns each Object[] row
 * into a WorkflowTemplateDTO by column position. Count queries narrow the Long that JPQL COUNT
 * yields to an int. setInactiveByName and the two native SQL deletes are bulk statements: they go
 * straight to the database, so under JPA they need an active transaction and do not touch template
 * objects already loaded into the context.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.lock.ILock;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

public class WorkflowTemplateDTOPDAO extends PersistenceDAO<WorkflowTemplateDTO, Long> implements WorkflowTemplateDTODAI {
	
	// -----------------------------------------------------------------
    /***
     ** Constructor takes the persistence context that's bound to this DAO
     ** instance. This needs to be done before calling any object 
     ** persistence functions.
     **
     ***/
    public WorkflowTemplateDTOPDAO(JPAPersistenceContext persistenceContext) {
        super(WorkflowTemplateDTO.class, persistenceContext);
    }

	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.findAll
     **
     ***/
    @Override
    public List<WorkflowTemplateDTO> findAll() {
    	
		String queryName = "WorkflowTemplateDTO.All";

		Query query = getEntityManager().createNamedQuery(queryName);
		
        // The list is returned as the named query produces it, without buildTemplates, so its
        // elements are whatever that query selects; the cast to the generic list type is
        // unchecked.
        return query.getResultList();
    }
    
	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.findByCurrentVersion
     **
     ***/
    public List<WorkflowTemplateDTO> findByCurrentVersion() {
    	
		String queryName = "WorkflowTemplateDTO.ByCurrentVersion";

		Query query = getEntityManager().createNamedQuery(queryName);
		
		// buildTemplates casts every result element to Object[], so this named query must select
		// several columns in the order buildTemplates expects; a single-column or whole-entity
		// select would fail with ClassCastException there.
		return buildTemplates(query.getResultList());
    }
    
   	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.findByNodeDefinitionUsage
     **
     ***/
    public List<WorkflowTemplateDTO> findByNodeDefinitionUsage(long nodeDefinitionId) {

    	String queryName = "WorkflowTemplateDTO.ByNodeDefinitionUsage";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		
		return buildTemplates(query.getResultList());
    }
    
	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.findByName
     **
     ***/
    public WorkflowTemplateDTO findByName(String name) {

		String queryName = "WorkflowTemplateDTO.ByName";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
    	
		// getSingleResult throws NoResultException when no template has this name and
		// NonUniqueResultException when more than one row matches; neither is caught here, so both
		// reach the caller.
		return (WorkflowTemplateDTO) query.getSingleResult();
    }
    
  	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.getTemplateIdByName
     **
     ***/
    public Long getTemplateIdByName(String name) {
    	
		String queryName = "WorkflowTemplateDTO.IdByName";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
    	
		// The same single-result exceptions apply, and the cast requires the query to select a
		// Long id.
		return (Long) query.getSingleResult();   	
    }
    
  	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.getTemplateIdByNameForOldestVersion
     **
     ***/
    public Long getTemplateIdByNameForOldestVersion(String name) {
    	
		String queryName = "WorkflowTemplateDTO.IdByNameForOldestVersion";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
    	
		return (Long) query.getSingleResult();   	
    }
 
  	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.getCurrentVersionNumberByName
     **
     ***/
    public Integer getCurrentVersionNumberByName(String name) {
    	
		String queryName = "WorkflowTemplateDTO.CurrentVersionByName";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
    	
		return (Integer) query.getSingleResult();   	
    }
 
   	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.getCountByName
     **
     ***/
    public int getCountByName(String name) {

		String queryName = "WorkflowTemplateDTO.CountByName";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		// A JPQL COUNT yields a Long, and intValue wraps to a negative number above
		// Integer.MAX_VALUE; for an unused name the count is 0.
		Long count = (Long) query.getSingleResult();
		
		return count.intValue();
    }
    
	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.getCountByNodeDefinitionUsage
     **
     ***/
    public int getCountByNodeDefinitionUsage(long nodeDefinitionId) {

		String queryName = "WorkflowTemplateDTO.CountByNodeDefinitionUsage";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		Long count = (Long) query.getSingleResult();
		
		return count.intValue();
    }
    
  	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.getCountByResourceGroupUsage
     **
     ***/
    public int getCountByResourceGroupUsage(long resourceGroupId) {

		String queryName = "WorkflowTemplateDTO.CountByResourceGroupUsage";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("resourceGroupId", resourceGroupId);
		Long count = (Long) query.getSingleResult();
		
		return count.intValue();
    }

  	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.setInactiveByName
     **
     ***/
    public int setInactiveByName(String name) {
		String queryName = "WorkflowTemplateDTO.Update.InactiveByName";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		
		// Returns the number of rows the bulk update changed, which is 0 when no template has the
		// name.
		return query.executeUpdate();
    }
 
  	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.deleteNodeDefinitionReferences
     **
     ***/
     public void deleteNodeDefinitionReferences(long nodeDefinitionId) {
    	 
    	// Native SQL works on the join table itself, bypassing the entity mapping, so collections
    	// already loaded in the persistence context still show the removed rows until they are
    	// reloaded.
    	String sqlQuery = "DELETE TB_NODEDEFINITIONTEMPLATEMAP WHERE NODEDEFINITIONID = :nodeDefinitionId";
    	
		Query query = getEntityManager().createNativeQuery(sqlQuery);
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		
		query.executeUpdate();
     }

  	// -----------------------------------------------------------------
    /***
     ** @see WorkflowTemplateDTODAI.deleteResourceGroupMap
     **
     ***/
     public void deleteResourceGroupMap(String templateName) {
    	 
    	// Delete the join table between resource group and template
    	StringBuilder sqlQueryBuf = new StringBuilder();
    	sqlQueryBuf.append("DELETE TB_RESOURCEGROUPTEMPLATEMAP ");
    	sqlQueryBuf.append("WHERE TEMPLATEID IN ");
    	// The subquery matches every TEMPLATEID row with this name, so map rows are removed for
    	// all templates sharing the name, not only one of them.
    	sqlQueryBuf.append("(SELECT TEMPLATEID FROM TB_TEMPLATE WHERE NAME = :templateName)");
    	String sqlQuery = sqlQueryBuf.toString();
       	
		Query query = getEntityManager().createNativeQuery(sqlQuery);
		query.setParameter("templateName", templateName);
		
		query.executeUpdate();

     }
     
  	// -----------------------------------------------------------------
     /***
     ** Build a list of WorkflowTemplateDTO objects from the data passed.
     **
     ** @param data  The database data to be rendered as DTOs
     **
     **  @return A list of WorkflowTemplateDTO objects
     **
     ***/
    private List<WorkflowTemplateDTO> buildTemplates(List<?> data) {
    	
       	// The list is created before the null check, so callers get an empty list for null data,
       	// never null.
       	List<WorkflowTemplateDTO> templates = new ArrayList<WorkflowTemplateDTO>();
    	if( data != null ) {
    		for( Object dataObject : data ) {
    			Object[] columns = (Object[]) dataObject;
    			WorkflowTemplateDTO template = new WorkflowTemplateDTO();
    			// The loop runs to the row's own length, so a shorter row leaves later fields
    			// unset; for example a 4-column row sets only id, name, exportable and version.
    			for( int i=0 ; i<columns.length ; i++ ) {
    				// Position decides the field and the cast: Long, String, Boolean, Integer,
    				// Boolean, ILock, Boolean for columns 0 to 6; a value of another type throws
    				// ClassCastException.
    				switch( i ) {
    				case 0:
	    				template.setId((Long)columns[0]);  
	    				break;
    				case 1:
	    				template.setName((String)columns[1]); 
	    				break;
    				case 2:
	    				template.setExportable( (Boolean)columns[2]); 
	    				break;
    				case 3:
	    				template.setVersion((Integer)columns[3]);
	    				break;
    				case 4:
	    				template.setDirty((Boolean)columns[4]);    
	    				break;
    				case 5:
	    				template.setLock((ILock)columns[5]); 
	    				break;
    				case 6:
	    				// Case 6 falls into the empty default, which does nothing, and any column
	    				// past index 6 is ignored.
	    				template.setActive((Boolean)columns[6]);
					default:
					}
    			}
    			templates.add(template);
    		}
    		// Both returns hand back the same list, filled or empty.
    		return templates;
    	}
    	return templates;
    }
    	
}
