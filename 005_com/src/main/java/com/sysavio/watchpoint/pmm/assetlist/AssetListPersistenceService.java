/*
 * Keeps asset lists of type E in Hibernate, taking the session from HibernateContext's current
 * session. Deleting is soft: the list is marked inactive, its titles are detached and it is saved
 * again. addTitles and removeTitles load the list, collect the Title objects to change, update the
 * list and save it through save(). Titles are fetched from the ITitleManager found in the default
 * ServiceRegistry.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class AssetListPersistenceService <E extends AssetList> implements IAssetListPersistenceService<E>
{

	private Logger logger = Logger.getLogger(this.getClass());
	private String serviceName;

	public AssetListPersistenceService(String serviceName){
		this.serviceName = serviceName;
	}
	/**
	 * Deactivates the asset list with the given id.
	 */
	@Transactional
	public void delete(Serializable id)
    {
		try{
			// Hibernate's load can hand back a proxy, so an unknown id may only fail inside
			// delete(E) when the entity is first touched; that failure is wrapped again here.
			E assetList = get(id);
			delete(assetList);
		}
		catch(Exception e){
			throw new RuntimeException("Failed to delete enity with id: " + id,e);
		}
    }
	
	/**
     * {@inheritDoc}
     */
	@Override
	@Transactional
    public void delete (E entity)
    {
		try{
			
			Session session = getSession();
			//Mark entity as inactive
			entity.setIsActive(false);
			entity.removeTitles();
			// saveOrUpdate keeps the row, so the inactive flag and the emptied titles are stored
			// in place of a real delete.
			session.saveOrUpdate(entity);
			logger.debug("Deleted entity " + entity);
		}
		catch(Exception e){
			throw new RuntimeException("Failed to delete " + entity,e);
		}
    }  
	
	/**
     * {@inheritDoc}
     */
	@Override
	@Transactional
    public E get (Serializable id)
    {
		Session session = getSession();
		// Loads by AssetList.class and casts to E unchecked, so a list of another subtype only
		// fails where the caller uses it as E.
		E entity = (E)session.load(AssetList.class, id);
		return entity;
    }
	
	/**
     * {@inheritDoc}
     */
	@Override
	@Transactional
    public E save (E entity)
    {
		try{
			Session session = getSession();
			session.saveOrUpdate(entity);
			logger.debug("Updated: " + entity);
			
		}
		catch(Exception e){
			throw new RuntimeException("Failed to save " + entity,e);
		}
		return entity;
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
		
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		
		
	}
	/**
	 * Adds the given active titles to the asset list.
	 */
	@Transactional
	public void addTitles(long assetListId,List<Long> titleId) {
		E assetList = get(assetListId);
		List<Title> titlesToAdd = new ArrayList<Title>();
		Title title = null;
		// Every title is checked before any is added: with ids [3, 7] and title 7 inactive, the
		// exception names title[7] and title 3 is not added either.
		for (long id:titleId) {
			title = getTitleManager().get(id);
			if (title.getIsActive()) {
				titlesToAdd.add(title);
			} else {
				throw new RuntimeException("Cannot add inactive title["+id+"] to the asset list["+assetListId+"].");
			}
		}
		assetList.addTitles(titlesToAdd);
		save(assetList);
		
	}
	
	/**
	 * Removes the titles with the given ids from the asset list.
	 */
	@Transactional
	public void removeTitles(long assetListId,List<Long> titleId) {
		E assetList = get(assetListId);
		List<Title> titlesToRemove = new ArrayList<Title>();
		// Only titles already on the list are collected, so ids that are not on it are ignored.
		for (Title t : assetList.getTitles()) {
			if (titleId.contains(t.getId())) {
				titlesToRemove.add(t);
			}
		}
		assetList.removeTitles(titlesToRemove);
		save(assetList);
		
	}
	/**
	 *Returns an instance of TitleManager 
	 */
	private ITitleManager getTitleManager(){
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}
	
	/**
	 * Returns hibernate session from the current context
	 */
	protected Session getSession(){
		return HibernateContext.getContext().getCurrentSession();
	}
}
