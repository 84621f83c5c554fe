package com.sysavio.metadatamanager;

import java.util.List;

import org.hibernate.Session;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Runs DocumentDAO's GetMetadata work for an arbitrary SQL query within the 
 * given Hibernate session and returns the parsed documents.
 */
public class DocumentDAOHelper {
    
    @Transactional
    public static List<Document> getDocuments(Session session, String sql) {
        // The SQL is executed exactly as given, and its first column must be the XML (a CLOB on Oracle). Parse
        // failures are logged and thrown.
        DocumentDAO.GetMetadata work = new DocumentDAO.GetMetadata(sql, DocumentDAO.isOracle(session.getSessionFactory()));
        
        session.doWork(work);
        
        return work.getDocuments();
    }

}
