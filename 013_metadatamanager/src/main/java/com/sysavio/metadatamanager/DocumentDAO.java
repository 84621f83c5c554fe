/*
 * Stores and loads asset trees as whole XML documents, one per root asset: the current document is
 * kept in a current table and earlier ones in a revision table. Each database step is a Hibernate
 * Work object that builds its SQL in its constructor, in Oracle or PostgreSQL form chosen by
 * isOracle, and runs it with raw JDBC on the session's connection. saveAsset first gives sequence
 * ids to assets that lack them, then binds the tree into one document and inserts or updates it.
 * Updating to a new revision, and every delete, first copies the current document into the
 * revision table. getAsset reads the current table for the latest revision and the revision table
 * otherwise, falling back to the revision table when the current row is gone.
 */
package com.sysavio.metadatamanager;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.search.postgresql.PgConditionBuilder;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.DBTypeEnum;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;
import com.sysavio.metadatamanager.util.binder.ECMFBinderConstants;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentDAO {

    // DAO operates on documents (using xml data type) in mdm_metadata table 

    private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
    /**
     * On Oracle the XML sits in the object_value column, and rows are matched through the
     * documentId attribute of the ECMFSpec root element.
     */
    private static final String METADATA_XML_TABLE = "mdm_metadata";
    private static final String METADATA_REVISION_XML_TABLE = "mdm_metadata_revision";
    private static final String SQL_COMMON_1 = "]' PASSING object_value AS \"p\")";
    /**
     * Oracle form of the sequence query; each execution yields one new id.
     */
    private static final String ASSET_SEQ_SQL = "select mdm_asset_seq.nextval from dual";
    /**
     * The PostgreSQL form of ASSET_SEQ_SQL. On PostgreSQL the document tables have the columns
     * document_id (the documentId attribute) and document (xml), and the ids are bound parameters.
     */
    private static final String PG_ASSET_SEQ_SQL = "select nextval('mdm_asset_seq')";
    private HibernateTemplate template;
    
    /**
     * Constructor. No need for injection of the template here.
     * 
     * @param template The HibernateTemplate to use for DB access. 
     */
    public DocumentDAO(HibernateTemplate template) {
        this.template = template;
    }
    
    /**
     * Saves the asset tree under the specified root asset to the document table.
     * @param asset Root of asset tree to save.
     * @throws MetadataException Thrown if problem saving to the database or saving nextval of Asset id sequence. 
     */
    @Transactional
    public void saveAsset(Asset asset) throws MetadataException {
        
        // Becomes false only when a MDM_ROOTASSETREVISION row already exists for this asset and
        // revision number.
        boolean isNewRevision = true;
        Session session = getCurrentSession();
        // The asset must be a Group, or this cast throws ClassCastException.
        Group rootAsset = (Group) asset;
        int revision = rootAsset.getLatestRevisionNumber();
        RootAssetRevision newRootAssetRevision = rootAsset.getRevision(revision);
        // If revision is 0 or below, the query returns every revision of the asset instead of one,
        // so any stored revision would make isNewRevision false.
        List<RootAssetRevision> rootAssetRevisions = getRootAssetRevisions(session, rootAsset.getTTVId(), revision);

        // A stored record for this revision means the revision already exists.
        if (rootAssetRevisions != null && !rootAssetRevisions.isEmpty())
            isNewRevision = false;

        // Check whether we are creating or updating root asset.
        boolean newAsset = !rootAsset.getTTVId().isValidIdentifier();

        // Get asset tree.
        List<Asset> assets = rootAsset.getAllAssets(true);
        // For a new root every asset in the tree needs an id; for an existing root, only assets
        // whose id is below 1.
        List<Asset> newAssetList = new ArrayList<Asset>();
        if (newAsset)
            newAssetList = assets;
        else
            for(Asset a : assets)
                if (a.getId() < 1)
                    newAssetList.add(a);
        
        if (newAssetList.size() > 0) {
            // Draws one sequence value per listed asset and writes it back through setId. This
            // must happen before binding, so that the document carries the new ids.
            AssetIdGen work = new AssetIdGen(newAssetList, isOracle());
            try {
                session.doWork(work);
            } catch(Exception e ) {
                logger.error(e);
                throw new MetadataException(e.getMessage(), e);
            }
        } 
        // rootAsset.getId() holds the generated id only after AssetIdGen has run, so this step
        // must follow it.
        if (newAsset)
            newRootAssetRevision.setDocumentId(rootAsset.getId());
        
        logger.debug("Saving asset tree, new revision: " + isNewRevision);
        List<Asset> assetList = new ArrayList<Asset>();
        assetList.add(rootAsset);
        Document ecmfDoc = new ECMFBinder().bind(assetList);       
        Work work;
        
        // A new root is inserted into the current table. An existing root is updated in place,
        // after its old document is archived when the revision is new.
        if (newAsset)
            work = new InsertMetadata(false, ecmfDoc, isOracle());
        else
            work = new UpdateMetadata(rootAsset.getId(), ecmfDoc, isNewRevision, isOracle());
            
        try {
            session.doWork(work);
        } catch(Exception e ) {
            // On failure the serialized document is logged, and the cause stays chained in the
            // thrown MetadataException.
            logger.error(getString(ecmfDoc));
            throw new MetadataException("Error saving metadata.", e);
        }
        
        // The revision record is merged after the document write, in the same transaction.
        session.merge(newRootAssetRevision);
    }
    
    /**
     * Delete the corresponding document from the database table.
     * @param asset Root of asset tree to delete.
     */
    @Transactional
    public void deleteAsset(Asset asset) throws MetadataException {
        Session session = getCurrentSession();
        // Marks the in-memory tree inactive before the stored document is archived and removed.
        inactivateAllChildren(asset);
        Group rootAsset = (Group) asset;
        int revision = rootAsset.getLatestRevisionNumber();
        RootAssetRevision newRootAssetRevision = rootAsset.getRevision(revision);
        // DeleteMetadata copies the current document into the revision table before deleting it.
        // That copy is what lets getAsset still return a deleted asset.
        Work work = new DeleteMetadata(rootAsset.getTTVId().getId(), isOracle());
        try {
            session.doWork(work);
        } catch(Exception e ) {
            logger.error(e);
            throw new MetadataException("Error deleting metadata.", e);
        }  
        session.merge(newRootAssetRevision);
    }
    
    @Transactional
    public Asset getAsset(TTVId identifier, int revisionNumber, boolean withCurrentSession) throws SearchException, InvalidRevisionException {
        
        // A session opened here is closed by this method on each exit path that follows: the
        // no-revisions branch and the finally block.
        Session session = (withCurrentSession) ? getCurrentSession() : getNewSession();
        
        // Specifying 0 or Integer.MAX_VALUE means "get latest", which we can 
        // do from the current table. Get the list of the existent revision objects 
        // in any case, as we are going to set them into the returned object.
        if (revisionNumber == 0)
            revisionNumber = Integer.MAX_VALUE;
        List<RootAssetRevision> allRevisions = null;
        // A revision argument of 0 returns every revision ordered newest first, so get(0) below is
        // the latest.
        allRevisions = getRootAssetRevisions(session, identifier, 0);

        if (allRevisions.size() < 1) {
            String msg = "No RootAssetRevisions found for document with id=" + identifier.getId();
            logger.info(msg);
            if (!withCurrentSession)
                session.close();
            throw new SearchException(msg);
        }
        
        // With latest revision 5, a request for 7 (or 0, turned into Integer.MAX_VALUE) reads the
        // current table. A request for 3 reads revision 3 from the revision table.
        boolean isGettingLatest = (revisionNumber >= allRevisions.get(0).getRevisionNumber());
        Asset asset = null;
        try {
            
            asset = getAsset(identifier, isGettingLatest, revisionNumber, allRevisions, session);
            
            // Check if we got null for specified latest revision. Could be a 
            // valid scenario when asset has been deleted, as deleted asset metadata 
            // resides only in revision table. In that case, retry getting latest 
            // using latest id from revision list.
            if (asset == null && isGettingLatest) {
                // The current row is gone, as after a delete, so the latest revision number is
                // read from the revision table instead.
                revisionNumber = allRevisions.get(0).getRevisionNumber();
                asset = getAsset(identifier, false, revisionNumber, allRevisions, session);
                // A tree recovered this way is marked inactive throughout.
                if (asset != null)
                    inactivateAllChildren(asset);
            }
            if (asset == null) {
                String msg = "No document found with id=" + identifier.getId();
                if (!isGettingLatest)
                    msg += " and revision=" + revisionNumber;
                logger.info(msg);
                throw new SearchException(msg);
            }
        } finally {
            if (!withCurrentSession)
                session.close();
        }
        
        return asset;
    }
    
    /**
     * Depth-first: sets state false on the asset, then on each relation target and everything
     * below it.
     */
    private void inactivateAllChildren(Asset asset) {
        asset.setState(false);
        
        for(Relation r : asset.getRelations()) {
            Asset a = r.getTargetAsset();
            a.setState(false);
            inactivateAllChildren(a);
        }
    }
    
    /**
     * Returns null when no document matches, so the caller can fall back to the revision table.
     * More than one match raises SearchException. The first bound asset is taken to be the root
     * Group, and the full revision list is set into it.
     */
    private Asset getAsset(TTVId identifier, boolean isGettingLatest, int revisionNumber, List<RootAssetRevision> allRevisions, Session session) throws SearchException, InvalidRevisionException {
      
        GetMetadata work = new GetMetadata(isGettingLatest, identifier.getId(), revisionNumber, isOracle());
        List<Document> ecmfDocs = null;
        try {
            session.doWork(work);
            ecmfDocs = work.getDocuments();
            if (ecmfDocs.size() > 1) {
                String msg = "More than one document found with id=" + identifier.getId();
                if (!isGettingLatest)
                    msg += " and revision=" + revisionNumber;
                logger.info(msg);
                throw new SearchException(msg);
            } else if (ecmfDocs.size() < 1)
                return null;
        } catch(HibernateException he) {
            // HibernateException is rethrown as SearchException carrying only the message.
            throw new SearchException(he.getMessage());
        }
        
        // Bind xml into Model objects...
        List<Asset> pkgs = new ECMFBinder().bind(ecmfDocs.get(0));
        
        // Return the root.
        Group rootAsset = (Group) pkgs.get(0);
        
        // ...then set the list of existing revisions into the root.
        rootAsset.setRevisions(allRevisions);
        
        return rootAsset;
    }
    
    private static String getInsertSelectSql(long documentId, boolean oracle)   {
        if (!oracle)
            return "INSERT into " + METADATA_REVISION_XML_TABLE + " (document_id, document)"
                    + " select document_id, document from " + METADATA_XML_TABLE + " where document_id = ?";
        StringBuilder s = new StringBuilder("INSERT into ").append(METADATA_REVISION_XML_TABLE).append(" (object_value)"); 
        s.append(" select object_value from mdm_metadata mdm"); 
        s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
        s.append(documentId).append("]' PASSING mdm.object_value AS \"p\")");
        return s.toString();
    }
            
    /**
     * Logs each asset at info level, depth-first through relation targets.
     */
    private void dumpAssetTree(Asset asset) {
        if ( asset == null )
            return;
        
         logger.info( asset.toString() );
        
        for ( Relation r : asset.getRelations()  )
            dumpAssetTree( r.getTargetAsset());
    }
    
    /**
     * Serializes with indenting turned on, since OutputFormat's third argument is the indenting
     * flag. An IOException is rethrown unchecked.
     */
    private static String getString(Document doc) {
        String xmlString = null;
        StringWriter out = new StringWriter();
        XMLSerializer serializer = new XMLSerializer(out, new OutputFormat(doc, null, true));
        try {
            serializer.serialize(doc);
            xmlString = out.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return xmlString;
    }

    /**
     * Evaluated on every call from the template's session factory.
     */
    private boolean isOracle() {
        return isOracle(template.getSessionFactory());
    }

    /**
     * Whether the session factory's dialect is Oracle's, as the asset search decides it.
     */
    static boolean isOracle(SessionFactory sessionFactory) {
        // Any dialect other than Oracle takes the PostgreSQL-style branches throughout this class.
        return DBTypeEnum.of(sessionFactory) == DBTypeEnum.ORACLE;
    }

    /**
     * The caller owns this session and must close it.
     */
    private Session getNewSession() {
        return template.getSessionFactory().openSession();
    }
    
    /**
     * Returns the session the template binds to the running transaction; callers must not close
     * it.
     */
    private Session getCurrentSession() { 
        return (Session)template.executeWithNativeSession(new HibernateCallback() {
            public Session doInHibernate(Session session) {
                return session;
            }
        });
    }

    /**
     * Native query mapped to RootAssetRevision entities. With revision above 0 it returns at most
     * that revision's rows; otherwise it returns all revisions, newest first.
     */
    private List<RootAssetRevision> getRootAssetRevisions(Session session, TTVId id, int revision) {
        
        StringBuilder sql = new StringBuilder("select * from MDM_ROOTASSETREVISION where asset_id=");
        sql.append(id.getId());
        if (revision > 0)
            sql.append(" and revisionnumber=" + revision);
        else
            sql.append(" order by revisionnumber desc");
        Query query = session.createSQLQuery(sql.toString()).addEntity(RootAssetRevision.class);
        List<RootAssetRevision> revs = query.list();
        
        return revs;
    }
    
    // Hibernate Work Classes 
    
    private static class InsertMetadata implements Work {
        private String strXml;
        private String sql;
        private boolean oracle;
        private long documentId;

        /**
         * Serializes up front, so an empty document fails before any SQL runs. isRevisionTable
         * selects the target table.
         */
        public InsertMetadata(boolean isRevisionTable, Document ecmfDoc, boolean oracle) throws MetadataException  {
            strXml = getString(ecmfDoc);
            if (strXml == null || strXml.isEmpty())
                throw new MetadataException("Error: Empty Document");
            StringBuilder s = new StringBuilder("INSERT into ");
            if (isRevisionTable)
                s.append(METADATA_REVISION_XML_TABLE);
            else
                s.append(METADATA_XML_TABLE);
            this.oracle = oracle;
            if (oracle) {
                // Oracle stores the document as the table's single value, and the id lives only
                // inside the XML.
                s.append(" VALUES (?)");
            } else {
                s.append(" (document_id, document) VALUES (?, ?)");
                // PostgreSQL needs the id as its own column, read from the root element's
                // attribute. A missing or non-numeric value makes parseLong throw
                // NumberFormatException.
                documentId = Long.parseLong(ecmfDoc.getDocumentElement().getAttribute(ECMFBinderConstants.DOCUMENT_ID));
            }
            sql = s.toString();
        }
        public void execute(Connection con) throws SQLException {
            PreparedStatement st = null;
            SQLXML xmlObj = null;

            try {
                logger.debug(sql);
                st = con.prepareStatement(sql);
                xmlObj = con.createSQLXML();
                xmlObj.setString(strXml);
                if (!oracle)
                    st.setLong(1, documentId);
                // The XML is parameter 1 on Oracle, and parameter 2 on PostgreSQL, after the id.
                st.setSQLXML(oracle ? 1 : 2, xmlObj);
                st.execute();
            } finally {
                if (xmlObj != null)
                    xmlObj.free();
                // If prepareStatement throws, st is still null here and there is nothing to close.
                if (st != null)
                    st.close();
            }
        } // execute
        public String getXMLString() {
            return strXml;
        }
    } // class InsertMetadata
    
    private static class UpdateMetadata implements Work {
        private String insSelSql;
        private String updSql;
        private String strXml;
        private boolean oracle;
        private long documentId;

        /**
         * insSelSql stays null unless isNewRevision is set, so an update within the same revision
         * overwrites without archiving.
         */
        public UpdateMetadata(long documentId, Document ecmfDoc, boolean isNewRevision, boolean oracle) throws MetadataException  {
            strXml = getString(ecmfDoc);
            if (strXml == null || strXml.isEmpty())
                throw new MetadataException("Error: Empty Document");
            this.oracle = oracle;
            this.documentId = documentId;
            if (isNewRevision)
                insSelSql = getInsertSelectSql(documentId, oracle);
            // PostgreSQL binds the document as parameter 1 and the id as parameter 2.
            if (!oracle) {
                updSql = "UPDATE " + METADATA_XML_TABLE + " SET document = ? WHERE document_id = ?";
                return;
            }
            StringBuilder s = new StringBuilder("UPDATE ").append(METADATA_XML_TABLE);
            s.append(" SET object_value = ? ");
            s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
            s.append(documentId).append(SQL_COMMON_1);
            updSql = s.toString();
        }
        public void execute(Connection con) throws SQLException {
            PreparedStatement st = null;
            SQLXML xmlObj = null;
            
            try {
                // The copy has to run before the update, or the revision table would receive the
                // new document instead of the previous one.
                if (insSelSql != null && !insSelSql.isEmpty()) {
                    logger.debug(insSelSql);
                    st = con.prepareStatement(insSelSql);
                    if (!oracle)
                        st.setLong(1, documentId);
                    st.execute();
                    // The first statement is closed here because st is reassigned next. The
                    // finally block closes only the second.
                    st.close();
                }
                logger.debug(updSql);
                st = con.prepareStatement(updSql);
                xmlObj = con.createSQLXML();
                xmlObj.setString(strXml);
                st.setSQLXML(1, xmlObj);
                if (!oracle)
                    st.setLong(2, documentId);
                st.executeUpdate();
            } finally {
                if (xmlObj != null) 
                    xmlObj.free();
                if (st != null)
                    st.close();
            }
        } // execute
        public String getXMLString() {
            return strXml;
        }
    } // class UpdateMetadata 

    private static class DeleteMetadata implements Work {
        private String insSelSql;
        private String delSql;
        private boolean oracle;
        private long documentId;
               
        /**
         * Unlike an update, a delete always archives the current document first.
         */
        public DeleteMetadata(long documentId, boolean oracle)  {
             this.oracle = oracle;
             this.documentId = documentId;
             insSelSql = getInsertSelectSql(documentId, oracle);
             if (!oracle) {
                 delSql = "DELETE from " + METADATA_XML_TABLE + " WHERE document_id = ?";
                 return;
             }
             StringBuilder s = new StringBuilder("DELETE from ").append(METADATA_XML_TABLE); 
             s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
             s.append(documentId).append(SQL_COMMON_1);
             delSql = s.toString();
         }
        /**
         * The copy runs before the delete; in the other order there would be nothing left to copy.
         */
        public void execute(Connection con) throws SQLException {
            PreparedStatement st = null;
            try {
                logger.debug(insSelSql);
                st = con.prepareStatement(insSelSql);
                if (!oracle)
                    st.setLong(1, documentId);
                st.execute();
                st.close();
                
                logger.debug(delSql);
                st = con.prepareStatement(delSql);
                if (!oracle)
                    st.setLong(1, documentId);
                st.execute();
            } finally {
                if (st != null)
                    st.close();
            }
        } // execute
    } // class DeleteMetadata 

    /**
     * Package-visible so DocumentDAOHelper can run it with its own SQL.
     */
    static class GetMetadata implements Work {
        private String sql;
        private List<Document> docs = new ArrayList<Document>();
        private boolean oracle;
        /**
         * Stays empty for the SQL-only constructor. That is what routes such SQL to
         * PgConditionBuilder on PostgreSQL.
         */
        private Object[] parameters = {};

        public GetMetadata(boolean isGettingLatest, long documentId, int revision, boolean oracle)   {
            this.oracle = oracle;
            if (!oracle) {
                // The document as text, by its id (and, from the revision table, its revision attribute).
                sql = "SELECT xmlserialize(DOCUMENT x.document AS text) FROM "
                        + (isGettingLatest ? METADATA_XML_TABLE : METADATA_REVISION_XML_TABLE) + " x WHERE x.document_id = ?";
                if (isGettingLatest) {
                    parameters = new Object[] {documentId};
                } else {
                    // Compares the revision attribute as text, so revision 3 is matched against
                    // '3'.
                    sql += " and (xpath('/ECMFSpec/@revision', x.document))[1]::text = ?";
                    parameters = new Object[] {documentId, String.valueOf(revision)};
                }
                return;
            }
            // Oracle returns the document as a CLOB with no indentation.
            StringBuilder s = new StringBuilder("SELECT XMLSERIALIZE(content x.OBJECT_VALUE as clob no indent) FROM ");
            if (!isGettingLatest)
                s.append(METADATA_REVISION_XML_TABLE).append(" x");
            else
                s.append(METADATA_XML_TABLE).append(" x");
            s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
            s.append(documentId);
            // For id 42 and revision 3 the predicate becomes [@documentId=42 and @revision=3].
            if (!isGettingLatest)
                    s.append(" and @revision=").append(revision);
            s.append(SQL_COMMON_1);
            sql = s.toString();
        }

        /**
         * The given SQL must return the XML in its first column: a CLOB on Oracle, text otherwise.
         */
        public GetMetadata(String sql, boolean oracle)   {
            this.sql = sql;
            this.oracle = oracle;
        }
        
        public void execute(Connection con) throws SQLException {
            PreparedStatement st = null;
            ResultSet rs = null;
            DocumentBuilder builder = null;
            try {
                logger.debug(sql);
                // the asset search's SQL (no parameters of its own) takes the values of its conditions
                st = oracle || parameters.length > 0 ? con.prepareStatement(sql) : PgConditionBuilder.prepareStatement(con, sql);
                for (int i = 0; i < parameters.length; i++)
                    st.setObject(i + 1, parameters[i]);
                rs = st.executeQuery();
                // The pooled builder is handed back in the finally block, even when parsing fails.
                builder = XmlUtil.borrowDocumentBuilder();
                while(rs.next()  ) {
                    // Oracle rows are read through the CLOB's character stream, and others through
                    // the column's stream. Each CLOB and reader is released after its row is
                    // parsed.
                    Clob c = oracle ? rs.getClob(1) : null;
                    Reader r = oracle ? c.getCharacterStream() : rs.getCharacterStream(1);
                    Document doc = builder.parse(new InputSource(r));
                    docs.add(doc);
                    if (c != null)
                        c.free();
                    if (r != null)
                        r.close();
                }
            } catch(IOException io) {
                logger.error(io);
                throw new SQLException(io);
            } catch(SAXException se) {
                logger.error(se);
                throw new SQLException(se);
            } finally {
                XmlUtil.returnDocumentBuilder(builder);
                if (rs != null)
                    rs.close(); 
                if (st != null)
                    st.close();
            }
        } // execute
        /**
         * Documents appear in row order and accumulate across execute calls, since the list is
         * never cleared.
         */
        public List<Document> getDocuments() {
            return docs;
        }
    } // class GetMetadata
    
    private static class AssetIdGen implements Work {
        private String sql;
        private List<Asset> newAssets = new ArrayList<Asset>();

        /**
         * Keeps the caller's list itself, so ids set in execute reach the assets of the tree being
         * saved.
         */
        public AssetIdGen(List<Asset> newAssets, boolean oracle)   {
            this.newAssets = newAssets;
            sql = oracle ? ASSET_SEQ_SQL : PG_ASSET_SEQ_SQL;
        }
        
        public void execute(Connection con) throws SQLException {
            if (newAssets.size() < 1)
                return; 
            
            PreparedStatement st = null;
            ResultSet rs = null;
            
            try {
                st = con.prepareStatement(sql);
                // The prepared query is re-executed once per asset, and each run yields the next
                // sequence value. If a run returns no row, that asset keeps its old id.
                for(int i = 0; i < newAssets.size(); i++) {
                    rs = st.executeQuery();
                    if (rs.next())
                        newAssets.get(i).setId(rs.getInt(1));
                }
                
            } finally {
                if (rs != null)
                    rs.close(); 
                if (st != null)
                    st.close();
            }
        } // execute
    } // AssetIdGen

}
