/*
 * Hibernate data access for lookup keys and their asset links; each method works on the current
 * session of the shared context, so callers open and commit the transaction around them.
 */
package com.sysavio.content.lookupkey;

import com.sysavio.content.contentclass.util.HibernateContext;
import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.entities.LookupKeyAsset;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.SQLQuery;

public class LookupKeyService {

	public Long findLookupKeyIdByName(String name)
	{
		// Native SQL with one positional parameter; uniqueResult yields null when no row matches,
		// which the converter treats as a missing key.
		SQLQuery query = HibernateContext.getContext().getCurrentSession().createSQLQuery("select id from CMS_LOOKUP_KEY where name = ?");
		query.setString(0, name);
		query.addScalar("id", StandardBasicTypes.LONG);
		return (Long) query.uniqueResult();
	}

	public Long insertLookupKey(String name) {
		LookupKey key = new LookupKey();
		key.setName(name);
		// save returns the generated identifier, cast to Long here.
		return (Long) HibernateContext.getContext().getCurrentSession().save(key);
	}

	public void saveLookupKeyAsset(Long lookupKeyId, String assetType) {
		LookupKeyAsset asset = new LookupKeyAsset();
		asset.setLookupKeyId(lookupKeyId);
		asset.setAssetType(assetType);
		// saveOrUpdate inserts or updates depending on whether Hibernate sees the entity as new.
		HibernateContext.getContext().getCurrentSession().saveOrUpdate(asset);
	}
}
