package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.driver.service.IPersistenceService;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.jdbc.Work;

/**
 * Stand-in for the workflow engine's persistence service: it holds the session factory and checks
 * on start that the database answers; the simulator keeps its processes in memory.
 */
public class HibernatePersistenceService implements Service, IPersistenceService {

	private final SessionFactory factory;

	public HibernatePersistenceService(SessionFactory factory) {
		this.factory = factory;
	}

	public String getServiceName() {
		return "persistence-service";
	}

	public void start() {
		Session session = factory.openSession();
		try {
			session.doWork(new Work() {
				public void execute(Connection connection) throws SQLException {
					connection.getMetaData();
				}
			});
		} finally {
			session.close();
		}
	}

	public void stop() {
	}
}
