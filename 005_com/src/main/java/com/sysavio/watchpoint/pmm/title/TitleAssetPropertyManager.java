/*
 * Stores and loads TitleAssetProperty rows through the Hibernate session that HibernateContext
 * reports as current, with lookups by id, by title, by title with asset or name, and deletes by
 * id, title or title and asset. Each data method is marked @Transactional and fetches
 * getCurrentSession() on every call, so it depends on a current session being available when it
 * runs. The three-argument getByTitleAsset is the only query with an ordering.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class TitleAssetPropertyManager implements ITitleAssetPropertyManager
{
	@Override
	@Transactional
	public boolean delete(long id)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		TitleAssetProperty prop = session.get(TitleAssetProperty.class, id);
		// Session.get returns null when no row has this id, so a missing id gives false instead of
		// an exception.
		if (prop != null)
		{
			session.delete(prop);
			return true;
		}

		return false;
	}

	@Override
	@Transactional
	public void deleteByTitle(long titleId)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		// Matching rows are loaded as entities and deleted one at a time through the session
		// rather than with a bulk delete statement; when nothing matches, the loop does nothing.
		Query query = session.createQuery("select tap from TitleAssetProperty as tap where tap.titleId = :titleid");
		query.setParameter("titleid", titleId);
		List<TitleAssetProperty> list = query.list();
		for(TitleAssetProperty assetProperty: list)
			session.delete(assetProperty);
	}

	@Override
	@Transactional
	public void deleteByTitleAsset(long titleId, long assetId)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		// Deletes only the rows of one asset within the title; other assets of the same title keep
		// their properties.
		Query query = session.createQuery("select tap from TitleAssetProperty as tap where tap.titleId = :titleid and tap.assetId = :assetid");
		query.setParameter("titleid", titleId);
		query.setParameter("assetid", assetId);
		List<TitleAssetProperty> list = query.list();
		for(TitleAssetProperty assetProperty: list)
			session.delete(assetProperty);
		
	}

	@Override
	@Transactional
	public TitleAssetProperty get(long id)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		// get returns an initialised instance, or null for a missing id.
		return session.get(TitleAssetProperty.class, id);
	}

	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitle(long titleId)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		Query query = session.createQuery("select tap from TitleAssetProperty as tap where tap.titleId = :titleid");
		query.setParameter("titleid", titleId);
		return query.list();
	}

	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitleAsset(long titleId, String name)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		// This overload filters by title and property name, not by asset, so its result spans
		// every asset of the title in no set order.
		Query query = session.createQuery("select tap from TitleAssetProperty as tap where tap.titleId = :titleid and tap.name = :name");
		query.setParameter("titleid", titleId);
		query.setParameter("name", name);
		return query.list();
	}

	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		Query query = session.createQuery("select tap from TitleAssetProperty as tap where tap.titleId = :titleid and tap.assetId = :assetid");
		query.setParameter("titleid", titleId);
		query.setParameter("assetid", assetId);
		return query.list();
	}

	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId, String name)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		// Rows come back newest first by updateDate, so a caller that takes element 0 gets the
		// most recently updated match.
		Query query = session.createQuery("select tap from TitleAssetProperty as tap where tap.titleId = :titleid and tap.assetId = :assetid and tap.name = :name ORDER BY tap.updateDate DESC");
		query.setParameter("titleid", titleId);
		query.setParameter("assetid", assetId);
		query.setParameter("name", name);
		return query.list();
	}

	@Override
	@Transactional
	public TitleAssetProperty save(TitleAssetProperty property)
	{
		Session session = HibernateContext.getContext().getCurrentSession();
		// saveOrUpdate inserts a transient instance or updates a detached one; the same object is
		// returned, holding its generated id after an insert.
		session.saveOrUpdate(property);

		return property;
	}

	@Override
	public String getServiceName()
	{
		// Fixed service name; start and stop have no work to do.
		return "TitleAssetPropertyManager";
	}

	@Override
	public void start()
	{
		
	}


	@Override
	public void stop()
	{
		
	}

    
}
