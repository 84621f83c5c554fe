package com.sysavio.metadatamanager.util;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;

/**
 * Finds the table columns that the Hibernate mappings give entity properties, so that the search
 * builders can write SQL over the mapped tables. The session factory is handed in when the search
 * builders start (QueryBuilderFactory.init).
 */
public class DBNameFinder {

	private static final DBNameFinder INSTANCE = new DBNameFinder();

	private SessionFactory sessionFactory;

	private DBNameFinder() {
	}

	public static DBNameFinder getInstance() {
		return INSTANCE;
	}

	public synchronized void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * The column of a mapped property, for example ("id" of an entity whose id is mapped to id_)
	 * gives "id_". For an association the column is its foreign key.
	 *
	 * @throws IllegalStateException when no session factory was handed in
	 * @throws IllegalArgumentException when the class or property is not mapped
	 */
	public String getColumnName(Class<?> entityClass, String propertyName) {
		if (sessionFactory == null) {
			throw new IllegalStateException("DBNameFinder has no session factory");
		}
		AbstractEntityPersister persister = (AbstractEntityPersister) sessionFactory
				.unwrap(SessionFactoryImplementor.class).getMetamodel().entityPersister(entityClass);
		if (propertyName.equals(persister.getIdentifierPropertyName())) {
			return persister.getIdentifierColumnNames()[0];
		}
		try {
			return persister.getPropertyColumnNames(propertyName)[0];
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(entityClass.getName() + " has no mapped property " + propertyName, e);
		}
	}

	/**
	 * The database the session factory's dialect speaks.
	 */
	public DBTypeEnum getDBType() {
		return DBTypeEnum.of(sessionFactory);
	}
}
