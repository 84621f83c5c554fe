/*
 * Serves the partner user manager page through Struts dispatch methods: it lists the users tied to
 * a partner, searches directory users by name, and creates or removes partner–user associations.
 * The partner is resolved from a shared container cache by the form's numeric context id. User
 * details come from the user manager, and associations come from the partner user manager, both
 * obtained through InjectionUtil on each call. Create and delete collect per-user info and error
 * messages, save them on the request, then delegate to getUsersForPartner so the refreshed list is
 * rendered at "userList"; search and prepare forward to "userFilter". Each public handler stores
 * its form under the request attribute "Search_Criteria".
 */
package com.sysavio.watchpoint.pmm.web.actions.partner.user;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.user.PartnerUserListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.user.PartnerUserManagerForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.util.PageSizeHandler;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * 
 * <p/>
 * <b>Class:</b> PartnerUserDispatchAction :: does user remapping to the actions.  
 * This class has all the entry points to the actions invoked from partner
 * user manager page.
 * <p/>
 */
public class PartnerUserDispatchAction extends DispatchAction {
	
	/**
	 * Appended after every role name and then cut from the end once in preparePartnerUserForm; its
	 * length decides how many trailing characters are removed.
	 */
	private final String ROLE_SEPARATOR = ", ";
    private static final Logger logger = Logger.getLogger(PartnerUserDispatchAction.class);
    /**
     * Registry name of the cache that maps a numeric context id to its container; each handler
     * looks it up again per request.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

   
	/**
	 * Associates each selected user name with the partner given by the form's context id. A user
	 * already associated produces an error message instead of a second association, and a failure
	 * for one user is recorded while the loop continues with the next. Ends by delegating to
	 * getUsersForPartner so the response carries the refreshed list together with the messages.
	 */
	public ActionForward createPartnerUser(
           ActionMapping actionMapping, 
           ActionForm actionForm, 
           HttpServletRequest request, 
           HttpServletResponse response)
            throws Exception {

		PartnerUserManagerForm userManagerForm = (PartnerUserManagerForm) actionForm;
		String[] strUserIds = userManagerForm.getSelectedUsers();

		ActionMessages messages = new ActionMessages();
		ActionMessages errorMessages = new ActionMessages();
		@SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
				.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// The context id goes through parseLong, so a non-numeric id throws NumberFormatException
		// before any user is processed.
		IContainer container = containerCache.get(Long
				.parseLong(userManagerForm.getContextId()));
		// Precondition: the context id must refer to a Partner container, or this cast throws
		// ClassCastException.
		Partner partner = (Partner)container;
		
		// getSelectedUsers must return a non-null array here; an empty array creates nothing and
		// only reloads the list.
		for (int i=0;i<strUserIds.length;i++) {			
			try {
				IPartnerUserManager partnerUserManager = getPartnerUserManager();
				
				PartnerUser partnerUser = new PartnerUser();
				
				partnerUser.setUserName(strUserIds[i]);
			
				partnerUser.setPartnerId(partner.getId());
				
				// A non-null result for this partner id and user name means the association
				// already exists, so create is only reached for new pairs.
				if (partnerUserManager.getByPartnerAndUserName(partnerUser.getPartnerId(), partnerUser.getUserName()) == null) {
					partnerUser = partnerUserManager.create(partnerUser);
					messages.add("infoMessages", new ActionMessage("User [" + strUserIds[i] + "] association created successfully.", false));				
				} else {
					errorMessages.add("errorMessages", new ActionMessage("User [" + strUserIds[i] + "] is already associated with the partner " + partner.getName(), false));
				}
								
			} catch (Exception exception) {
				String message = exception.getMessage();		
				// When the manager wraps a DataOperationException, its message is shown instead of
				// the wrapper's.
				if (exception.getCause() instanceof DataOperationException) {
					message = exception.getCause().getMessage();
				}					
				errorMessages.add("errorMessages", new ActionMessage(message, false));			
			}
		}
		// Both message sets are saved before delegating so the list page produced by
		// getUsersForPartner can show successes and failures together.
		saveErrors(request, errorMessages);
		saveMessages(request, messages);  					
		request.setAttribute("Search_Criteria", userManagerForm);
		 
		return getUsersForPartner(actionMapping, actionForm, request, response);
            
  }
  
   /**
    * Resolves the user manager under the name "cms/UserManager/local"; nothing is kept in a field,
    * so each caller gets a fresh lookup.
    */
   private IUserManager getUserManager() {
 	    /* get user manager instance */
		IUserManager userManager = (IUserManager)InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);		
		/* return user manager instance */
	    return userManager;	
   }
   
   private IPartnerUserManager getPartnerUserManager() {
	    /* get partner user manager instance */
		IPartnerUserManager partnerUserManager = (IPartnerUserManager)InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);		
		return partnerUserManager;		
   }
   
   /**
    * Builds one row form per association of the partner by joining the association record with the
    * directory user of the same user name. The read runs inside a JTA transaction that is
    * committed on success. On any exception the error is logged, the transaction rolled back and
    * the exception rethrown; if the rollback itself fails, that failure is thrown instead.
    */
   private List<PartnerUserManagerForm> getUserFormsForPartner(Long partnerContextId) throws Exception {	   
	   
	   List<PartnerUserManagerForm> userForms = new ArrayList<PartnerUserManagerForm>();
	    
		TransactionManager transactionManager = null;
	    try {	    	
	    	
	    	Context jndiContext = new InitialContext();
	    	// The transaction manager is looked up through JNDI under "java:TransactionManager" on
	    	// every call.
	    	transactionManager = (TransactionManager) jndiContext.lookup("java:TransactionManager");
	       
	        transactionManager.begin();
       
	        IPartnerUserManager partnerUserManager = getPartnerUserManager();
	        
	        List<PartnerUser> partnerUsers = partnerUserManager.getAllUsersAssociatedWithPartner(partnerContextId);
	     		    	
	    	IUserManager userManager = getUserManager();  
	    	for (PartnerUser partnerUser : partnerUsers)
	    	{    		
	    		// preparePartnerUserForm accepts a null user, in which case only the association
	    		// fields are filled.
	    		User user = userManager.getUser(partnerUser.getUserName());
	    	    PartnerUserManagerForm userManagerForm = preparePartnerUserForm(partnerUser, user);
	    		userForms.add(userManagerForm);
	    	}               
	        
	        transactionManager.commit();
	        
	        return userForms;
	        
	    } catch (Exception e) {
	        logger.error(e);
	        try {
	            transactionManager.rollback();
	        } catch (Exception t) {
	            logger.error("Error rolling back transaction", t);	            
	            throw t;
	        }	        
	        throw e;	       
	    }
   }
   
   /**
    * Copies paging and sorting from the criteria into SearchMetadata. Only parameters with a
    * sorting order take part, and each one overwrites the sort field and order, so the last sorted
    * parameter in the list wins. Example: [userName ASCENDING, lastName DESCENDING] gives sort
    * field lastName, Descending.
    */
   private SearchMetadata searchCriteriaToSearchMetadata(SearchCriteria criteria) {
       SearchMetadata metadata = new SearchMetadata();
       metadata.setMaximumRecordCount(criteria.getRecordsCount());
       
       metadata.setStartRecord(criteria.getStartingRecordNumber());

       for (SearchParameterBase param : criteria.getSearchList()) {
           // Unsorted parameters are skipped, so with none sorted the metadata holds only the
           // start record and maximum record count.
           if (param.getSortingOrder() == null) {
               continue;
           }
           
           String orderProperty = param.getFieldName();
           
           metadata.setSortField(orderProperty);
           
           switch(param.getSortingOrder()) {
           case ASCENDING:
               metadata.setSortOrder(SearchMetadata.SortOrder.Ascending);
               break;
           case DESCENDING:
               metadata.setSortOrder(SearchMetadata.SortOrder.Descending);
               break;
           }
       }
       return metadata;
   }
   
   /**
    * Searches directory users matching the trimmed name filter, one page at a time according to
    * the form's search criteria, and lists them for selection. A null, empty or blank filter adds
    * "User Name is required." and skips the search. In that case the page still forwards to
    * "userFilter" with zero records.
    */
   public ActionForward searchUsers(
           ActionMapping actionMapping, 
           ActionForm actionForm, 
           HttpServletRequest request, 
           HttpServletResponse response)
           throws Exception {
		
	   PartnerUserManagerForm partnerUserListForm = (PartnerUserManagerForm)actionForm;
	   
	   updatePageSize(partnerUserListForm, request, response);
  
	   // Switches the shared form to the user search table so the page renders search results
	   // rather than the association list.
	   partnerUserListForm.setTable(partnerUserListForm.getUserSearchTable());    
    
	   String userNameFilter = partnerUserListForm.getUserNameFilter();

	   if (userNameFilter != null) {
		   userNameFilter = userNameFilter.trim();    	
	   } 
    
	   boolean hasErrors = false;

	   if (userNameFilter == null || userNameFilter.equals("")) {
		   ActionMessages messages = new ActionMessages();
		   messages.add("userNameFilter", new ActionMessage("User Name is required.", false));
		   saveErrors(request, messages);
		   saveMessages(request, messages); 
		   hasErrors = true;    	 
	   } 
	   
	   TransactionManager transactionManager = null;
	   
	   List<PartnerUserManagerForm> userForms = new ArrayList<PartnerUserManagerForm>();
	   int iTotalRecords = 0;
	   
	   if (!hasErrors) {	        
	        try {
	        		            	        
	        	// Paging and sort settings are converted before the transaction begins, so a
	        	// failure there happens with transactionManager still unset.
	        	SearchMetadata searchMetadata = searchCriteriaToSearchMetadata(partnerUserListForm.getSearchCriteria());
	        	
	        	Context jndiContext = new InitialContext();
	        	transactionManager = (TransactionManager) jndiContext.lookup("java:TransactionManager");
	               
	        	transactionManager.begin();
	               
	    	    SearchResult<User> searchResult = getUserManager().getUsers(userNameFilter, searchMetadata);	    	      	    	
	    	    
	    	    for (User user : searchResult.getRecords())
	    	    {   
	    	    	logger.debug("User Name is---->" + user.getUserName());
	    	    	PartnerUserManagerForm userForm = new PartnerUserManagerForm();
	    	    	userForm.setSpec(partnerUserListForm.getSpec());
	    	    	// With no association passed, the row's user name comes from the directory
	    	    	// user, and the id and inherited flag stay unset.
	    	    	userForm = preparePartnerUserForm(null, user);
	    		    userForms.add(userForm);
	    	    }   
	    	    
	    	    // The total is taken from the search result's count rather than from the records
	    	    // iterated, and it drives the form's paging.
	    	    iTotalRecords = searchResult.getCount();
	    	    
	            transactionManager.commit();	        
	    	    
	    	} catch (Exception e) {
	            logger.error(e);
	            try {
	                transactionManager.rollback();
	            } catch (Exception t) {
	                logger.error("Error rolling back transaction", t);	   	            	
	                throw t;
	            }	            	            
	            throw e;
	        }	            	    
	    }  
	    
	    logger.debug("Total number of records -->" + iTotalRecords);
	    
	    partnerUserListForm.setTotalRecords(iTotalRecords);
	  
	    @SuppressWarnings("unchecked")
	    ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// The partner name is set only when the context is a PARTNER container; otherwise the form
		// keeps whatever name it already had.
		IContainer container = containerCache.get(Long.valueOf(partnerUserListForm.getContextId()));		
		ContainerType containerType = container.getContainerType();
		if (containerType == ContainerType.PARTNER) {
			Partner partner = (Partner)container;		
			partnerUserListForm.setName(partner.getName());
		}
	    	  
	    partnerUserListForm.setUserList(userForms);   
	    request.setAttribute("Search_Criteria", partnerUserListForm);
     	    
		return actionMapping.findForward("userFilter");
  }
   
  /**
   * Resets the search page to an empty list with zero total records and the partner name, without
   * querying the directory.
   */
  public ActionForward prepareUserSeach(
           ActionMapping actionMapping, 
           ActionForm actionForm, 
           HttpServletRequest request, 
           HttpServletResponse response)
            throws Exception {
	 
	    PartnerUserManagerForm partnerUserListForm = (PartnerUserManagerForm)actionForm;
	    
	   updatePageSize(partnerUserListForm, request, response);	
	    
       List<PartnerUserManagerForm> userForms = new ArrayList<PartnerUserManagerForm>();
       partnerUserListForm.setTotalRecords(0);
	   partnerUserListForm.setUserList(userForms);
       
	   @SuppressWarnings("unchecked")
	   ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
	   IContainer container = containerCache.get(Long.valueOf(partnerUserListForm.getContextId()));		
	   ContainerType containerType = container.getContainerType();
	   if (containerType == ContainerType.PARTNER) {
		   Partner partner = (Partner)container;		
		   partnerUserListForm.setName(partner.getName());
	   }
	    		
	  request.setAttribute("Search_Criteria", partnerUserListForm);
	  return actionMapping.findForward("userFilter");
  }
  
  /**
   * Loads every association of the partner and renders the list page. It accepts either a
   * PartnerUserListForm or a PartnerUserManagerForm; createPartnerUser and deletePartnerUser pass
   * the latter through. There is no paging here, so the total record count equals the size of the
   * returned list.
   */
  public ActionForward getUsersForPartner(
		   ActionMapping actionMapping, 
		   ActionForm actionForm, 
		   HttpServletRequest request, 
		   HttpServletResponse response)
		  throws Exception {
	 
	    PartnerUserListForm partnerUserListForm = null;
	    
	    PartnerUserManagerForm partnerUserManagerForm = null;
	    
	    Long contextId = null;
	    
	    // Any form that is not a PartnerUserListForm is cast to PartnerUserManagerForm, so only
	    // these two form types are accepted.
	    if (actionForm instanceof PartnerUserListForm) {
	    	partnerUserListForm = (PartnerUserListForm)actionForm;
	        contextId = Long.parseLong(partnerUserListForm.getContextId());
	    } else {
	    	partnerUserManagerForm = (PartnerUserManagerForm)actionForm;
	    	contextId = Long.parseLong(partnerUserManagerForm.getContextId());
	    }     
		 
		List<PartnerUserManagerForm> userForms =  getUserFormsForPartner(contextId);
		
		int iTotalRecords = 0;
		
		if (userForms != null) {		
			iTotalRecords = userForms.size();
		}
		  
		logger.debug("Total number of records -->" + iTotalRecords);
		  
		String partnerName = null;
		
		String partnerType = null;
		  
		@SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		IContainer container = containerCache.get(contextId);		
		ContainerType containerType = container.getContainerType();
		
		// The partner type becomes "SOURCE" or "DISTRIBUTION", and any other type becomes "SELF".
		// Both name and type stay null when the container is not a partner.
		if (containerType == ContainerType.PARTNER) {
			Partner partner = (Partner)container;		
			partnerName = partner.getName();
			PartnerType pt = partner.getType();
			if (pt == PartnerType.SOURCE) {
				 partnerType = "SOURCE";
			} else if (pt == PartnerType.DISTRIBUTION) { 
				 partnerType = "DISTRIBUTION";
			} else {
				partnerType = "SELF";
			}
		}
		  
		if (actionForm instanceof PartnerUserListForm) {
			
			partnerUserListForm.setTotalRecords(iTotalRecords);			
			partnerUserListForm.setName(partnerName);				
			partnerUserListForm.setTypeName(partnerType);	    	  
			partnerUserListForm.setUserList(userForms);   
			request.setAttribute("Search_Criteria", partnerUserListForm);
			 
		} else {
			partnerUserManagerForm.setTotalRecords(iTotalRecords);			
			partnerUserManagerForm.setName(partnerName);	
			partnerUserManagerForm.setTypeName(partnerType);	
			partnerUserManagerForm.setUserList(userForms);   
			request.setAttribute("Search_Criteria", partnerUserManagerForm);
		}
		  
	    return actionMapping.findForward("userList");		  
  }
  
  /**
   * Removes the associations whose ids are listed in selectedUsers; unlike createPartnerUser,
   * these entries are numeric association ids, not user names. Each id is parsed, loaded and
   * deleted in turn. A false result from delete becomes an error message, and any exception, such
   * as a non-numeric id, is recorded while the loop moves on. Ends by reloading the list through
   * getUsersForPartner.
   */
  public ActionForward deletePartnerUser(
          ActionMapping actionMapping, 
          ActionForm actionForm, 
          HttpServletRequest request, 
          HttpServletResponse response)
          throws Exception {

	  PartnerUserManagerForm userManagerForm = (PartnerUserManagerForm) actionForm;    	  
	  String[] strUserIds = userManagerForm.getSelectedUsers();
     
      ActionMessages messages = new ActionMessages();
      ActionMessages errorMessages = new ActionMessages();
      
      for (int i=0;i<strUserIds.length;i++) {                 

          try
          {                	
        	IPartnerUserManager partnerUserManager = getPartnerUserManager();
      	    long partnerUserID = Long.parseLong(strUserIds[i]);
      	    // If no association is found, the getId call on the next line throws, and the catch
      	    // below reports that exception's message.
      	    PartnerUser partnerUser = partnerUserManager.get(partnerUserID);
          	boolean isDeleted = partnerUserManager.delete(partnerUser.getId());
          	
          	if (isDeleted) {
                messages.add("infoMessages", new ActionMessage("User [" + partnerUser.getUserName() +  "] association removed successfully.", false));                
          	} else {
          	    errorMessages.add("errorMessages", new ActionMessage("User [" + partnerUser.getUserName() +  "] association cannot be removed.", false));          	
          	}
          	

          } catch (Exception exception) {
        	String message  = exception.getMessage();		
			if (exception.getCause() instanceof DataOperationException) {
				message = exception.getCause().getMessage();
			}          	
			errorMessages.add("errorMessages", new ActionMessage(message, false));
          }         
      }
      saveErrors(request, errorMessages);
      saveMessages(request, messages);                     
	  request.setAttribute("Search_Criteria", userManagerForm);
	  return getUsersForPartner(actionMapping, actionForm, request, response);
  }
  
  /**
   * Merges an association and a directory user into one row form; either argument may be null. The
   * association supplies the id, user name and inherited flag, while the user supplies the active
   * flag, names and roles. The user's own name is used only when there is no association.
   */
  private PartnerUserManagerForm preparePartnerUserForm(PartnerUser partner,User user)
  {
      PartnerUserManagerForm partnerUserForm = new PartnerUserManagerForm();

      if (partner != null) {
    	  partnerUserForm.setId(Long.toString(partner.getId()));
    	  partnerUserForm.setUserName(partner.getUserName());
    	  partnerUserForm.setInherited(partner.getInheritedFlag());
      }    	  
      
      if (user != null) {
    	  partnerUserForm.setActive(user.isActive());
    	  partnerUserForm.setFirstName(user.getFirstName());
    	  partnerUserForm.setLastName(user.getLastName());
    	  
    	  if (partner == null) {
    		  partnerUserForm.setUserName(user.getUserName());
    	  }
    	        	  
    	  // Example: roles Admin and Viewer build "Admin, Viewer, ", and cutting the two separator
    	  // characters leaves "Admin, Viewer"; a user with no roles leaves the roles field unset.
    	  StringBuilder roles = new StringBuilder();
    	  for (Role r : user.getRoles()) {
    	      roles.append(r.getName()).append(ROLE_SEPARATOR);
    	  }
    	  if (roles.length() > 0) {
    	        String rolesStr = roles.substring(0, roles.length() - ROLE_SEPARATOR.length());
    	        partnerUserForm.setRoles(rolesStr);
    	  }
      }
      
      return partnerUserForm;
  }
  
  /**
   * Reads the page size through a PageSizeHandler keyed "PartnerUserSearch_pageSize". Only a
   * positive value is applied, so zero or a negative value keeps the form's current page size.
   */
  private void updatePageSize(PartnerUserManagerForm form, HttpServletRequest request, HttpServletResponse response) {
	  PageSizeHandler handler = new PageSizeHandler("PartnerUserSearch_pageSize");
	  int pageSize = handler.getPageSize(request, response);
	  if (pageSize > 0) {
        form.setPageSize(pageSize);
      }
    }
}
