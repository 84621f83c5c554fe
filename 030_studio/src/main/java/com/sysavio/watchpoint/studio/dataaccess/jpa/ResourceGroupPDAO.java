/*
 * Reads resource groups through JPA for lookups by path, name, resource type system id, project
 * and template usage, plus counts and a protection key lookup. Most methods run a named query and
 * return its results. findByNames builds JPQL with one named parameter per name, then maps the
 * projection rows by position in buildResourceGroups. Single-result lookups return null when
 * nothing matches.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ResourceGroupPDAO extends PersistenceDAO<ResourceGroup, Long> implements ResourceGroupDAI {

	/**
	 * Constructor.
	 *
	 * @param persistenceContext The persistence context for this DAO to use for
	 *                           database usage.
	 */
	public ResourceGroupPDAO(JPAPersistenceContext persistenceContext) {
		// Supplies ResourceGroup.class so the inherited getFromClause yields the fully qualified
		// ResourceGroup entity name for findByNames.
		super(ResourceGroup.class, persistenceContext);
	}

	@Override
	public ResourceGroup findByPath(final String path) {
		final String queryName = "ResourceGroup.ByPath";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("path", path);
		ResourceGroup result = null;
		try {
			// No match leaves result null through the caught NoResultException; several matches
			// raise NonUniqueResultException, which propagates.
			result = (ResourceGroup)query.getSingleResult();
		} catch (NoResultException e) {
			// just don't set
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ResourceGroup> findByResourceTypeSystemId(String systemId) {
		final String queryName = "ResourceGroup.ByResourceTypeSystemId";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("systemId", systemId);
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ResourceGroup> findByNames(final Collection<String> names) {

		// A null or empty collection returns a new empty list without querying, since an IN clause
		// needs at least one placeholder.
		if ((names == null) || (names.isEmpty())) {
			return new ArrayList<ResourceGroup>();
		}

		final StringBuilder queryBuf = new StringBuilder();
		queryBuf.append("SELECT rg.id, rg.name ");
		queryBuf.append(getFromClause()).append(" rg ");
		queryBuf.append("WHERE rg.name IN ( ");

		boolean first = true;
		int index = 0;
		for (final String name : names) {
			if (!first) {
				queryBuf.append(", ");
			}
			else {
				first = false;
			}
			// Names go in as placeholders rather than text. Two names give "WHERE rg.name IN (
			// :name0, :name1 ) ".
			queryBuf.append(":name").append(index++);
		}
		queryBuf.append(" ) ");
		final Query query = getEntityManager().createQuery(queryBuf.toString());
		// bind each name to its placeholder
		index = 0;
		for (final String name : names) {
			// Both loops walk names in the same iteration order from index 0, so each placeholder
			// nameN is bound to the name that produced it.
			query.setParameter("name" + index++, name);
		}
		// Only id and name are selected, so the built groups have just those two fields set.
		return buildResourceGroups(query.getResultList());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ResourceGroup> findByName(final String name) {
		final String queryName = "ResourceGroup.ByName";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		return query.getResultList();
	}

	@Override
	public ProtectionKey findProtectionKeyByName(final String name) {
		final String queryName = "ResourceGroup.ProtectionKeyByName";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		ProtectionKey result = null;
		try {
			result = (ProtectionKey)query.getSingleResult();
		} catch (NoResultException e) {
			// just don't set
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getAllFunctionalTypesForResourceType(String resourceTypeSystemId) {
		final String queryName = "ResourceGroup.FunctionalTypeByResourceType";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("systemId", resourceTypeSystemId);
		// true drops null functional types, so the list holds only non-null strings.
		return convertObjectListToStringList(query.getResultList(), true);
	}

	@Override
	public boolean isNameExists(final String name) {
		final String queryName = "ResourceGroup.CountByName";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		final Long count = (Long)query.getSingleResult();
		// Any count above zero means at least one group already has this name.
		if (count > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public int getCountByResourceType(String resourceTypeSystemId) {
		final String queryName = "ResourceGroup.CountByResourceType";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("systemId", resourceTypeSystemId);
		final Long count = (Long)query.getSingleResult();
		// The Long count is narrowed with intValue, so a value above Integer.MAX_VALUE would wrap.
		return count.intValue();
	}

	/**
	 * Maps each Object[] row by position, 0 to 6: id, name, description, functional type,
	 * internally acquired flag, protection key and system id. Shorter rows leave later fields
	 * unset, and extra columns are ignored.
	 */
	private List<ResourceGroup> buildResourceGroups(final List<?> data) {
		final List<ResourceGroup> resourceGroups = new ArrayList<ResourceGroup>();
		if (data != null) {
			for (final Object dataObject : data) {
				final Object[] columns = (Object[])dataObject;
				final ResourceGroup resourceGroup = new ResourceGroup();
				for (int i = 0; i < columns.length; i++) {
					switch (i) {
						case 0:
							resourceGroup.setId((Long)columns[0]);
							break;
						case 1:
							resourceGroup.setName((String)columns[1]);
							break;
						case 2:
							resourceGroup.setDescription((String)columns[2]);
							break;
						case 3:
							resourceGroup.setFunctionalType((String)columns[3]);
							break;
						case 4:
							resourceGroup.setInternallyAcquired((Boolean)columns[4]);
							break;
						case 5:
							// protection key
							resourceGroup.setProtectionKey((ProtectionKey)columns[5]);
							break;
						case 6:
							resourceGroup.setSystemId((String)columns[6]);
					}
				}
				resourceGroups.add(resourceGroup);
			}
		}
		return resourceGroups;
	}

	/**
	 * With ignoreNulls false, null elements are kept. Any element that is not a String throws
	 * ClassCastException in either mode.
	 */
	private List<String> convertObjectListToStringList(final List<?> objList, final boolean ignoreNulls) {
		final List<String> result = new ArrayList<String>();
		if (objList != null) {
			for (final Object obj : objList) {
				if (ignoreNulls) {
					if (obj != null) {
						result.add((String)obj);
					}
				}
				else {
					result.add((String)obj);
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<ResourceGroup> findByProject(final String project) {
		final String queryName = "ResourceGroup.ByProject";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("projectName", project);
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ResourceGroup> findByTemplateUsage(final String templatePath) {
		final String queryName = "ResourceGroup.ByTemplateUsage";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("templatePath", templatePath);
		return query.getResultList();
	}
}
