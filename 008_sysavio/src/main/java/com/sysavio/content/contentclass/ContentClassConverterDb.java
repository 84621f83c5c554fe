/*
 * Converts every content class stored in the database to the structure of the given specification,
 * one class at a time. run() loads the specification and builds one ContentClassBuilder, opens
 * Hibernate and registers the title topic service. It then lists all classes without metadata,
 * reloads each by ID in its own transaction, converts its metadata and saves it in a further
 * transaction. Classes whose metadata version already equals CONTENT_CLASS_VERSION are left as
 * they are. A failure on one class is logged and the loop moves on to the next. Afterwards
 * Hibernate, the topic service and Hazelcast are shut down in that order.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.content.contentclass.util.HibernateUtil;
import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.util.DistributedTopic;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

import java.util.List;

import com.hazelcast.core.Hazelcast;
import org.apache.log4j.Logger;

/**
 * The program reads content classes from DB, updates content class structure and saves it back to DB.
 */
public class ContentClassConverterDb {
    /**
     * Target version: metadata reporting exactly this string counts as already converted, so "2.5"
     * is skipped while "2.4" or a null version is converted.
     */
    private static final String CONTENT_CLASS_VERSION = "2.5";

    private static Logger logger = Logger.getLogger(ContentClassConverterDb.class);
    private String specPath;
    private ContentClassServiceHibernate service;
    private Specification spec;
    private ContentClassBuilder ccBuilder;

    /**
     * Only stores the path; nothing is loaded until run(), and convertContentClasses() relies on
     * run() having set service and ccBuilder first.
     */
    public ContentClassConverterDb(String specPath) {
        this.specPath = specPath;
    }

    /**
     * Main entry point.
     * @throws Exception
     */
    public void run() throws Exception {
        loadSpecification(specPath);
        HibernateUtil.initHibernate();
        service = new ContentClassServiceHibernate();
        // A saved class is announced on the cluster's title topic, as the server's TitleActivator registers it.
        ServiceUtil.addService(new DistributedTopic<DistributedTitleMessage>(TitleActivator.DISTRIBUTED_TITLE_TOPIC_NAME));
        convertContentClasses();
        HibernateUtil.closeHibernate();
        ServiceUtil.removeService(TitleActivator.DISTRIBUTED_TITLE_TOPIC_NAME);
        // Stops every Hazelcast instance in this JVM; it is the last step, so nothing may use the
        // cluster after it.
        Hazelcast.shutdownAll();
    }

    private List<ContentClass> getAllContentClasses() throws Exception {
        HibernateContext.getContext().beginTransaction();
        // The service lists its cache, which start() fills from the database.
        service.start();
        List<ContentClass> ccList = service.getAllContentClassesWithoutMetadata();
        HibernateContext.getContext().commitTransaction();
        return ccList;
    }

    public void convertContentClasses() {
        logger.info("Converting Content Classes");
        List<ContentClass> ccl = null;
        try {
            // A failed listing ends the whole conversion with only a log entry, and a null list is
            // treated as nothing to do.
            ccl = getAllContentClasses();
        } catch (Exception e) {
            logger.error("Could not read list of content classes", e);
            return;
        }
        if (ccl == null) {
            logger.info("There are no content classes to convert");
            return;
        }
        for (ContentClass cc : ccl) {
            try {
                convertContentClass(cc.getId());
            } catch (Exception e) {
                // Per-class failures are logged at info level and do not stop the loop, so one bad
                // class still leaves the others converted.
                logger.info("Could not convert content class with ID = " + cc.getId(), e);
            }
        }
    }

    private void convertContentClass(long id) throws Exception {
        ContentClass cc = loadContentClass(id);
        // A class that no longer loads, or one without metadata, is skipped without any log entry.
        if (cc == null || cc.getMetadata() == null) {
            return;
        }
        if (CONTENT_CLASS_VERSION.equals(cc.getMetadata().getVersion())) {
            logger.info("Skipping content class: id = " + id + ", name = " + cc.getName() + ". It is already at version " + CONTENT_CLASS_VERSION);
            return;
        }
        logger.info("Converting content class: id = " + id + ", name = " + cc.getName());
        // Reload, conversion and save run in separate transactions, so a class whose conversion
        // throws is never saved and keeps its old metadata.
        saveContentClass(convertContentClass(cc));
        logger.info("Done.");
    }

    private ContentClass convertContentClass(ContentClass contentClass) throws Exception {
        // The builder assigns its working fields afresh on each convertMetadata call, so one
        // builder serves all classes in turn; the returned object is the same ContentClass with
        // its metadata replaced.
        ContentClassMetadata meta = ccBuilder.convertMetadata(contentClass.getMetadata());
        contentClass.setMetadata(meta);
        return contentClass;
    }

    private ContentClass loadContentClass(long id) throws Exception {
        HibernateContext.getContext().beginTransaction();
        ContentClass cc = service.getContentClassById(id);
        HibernateContext.getContext().commitTransaction();
        return cc;
    }

    private void saveContentClass(ContentClass cc) throws Exception {
        HibernateContext.getContext().beginTransaction();
        service.saveContentClass(cc);
        HibernateContext.getContext().commitTransaction();
    }

    /**
     * Also replaces ccBuilder, so conversions after a second call follow the newest specification.
     */
    public void loadSpecification(String specPath) throws Exception {
        spec = SpecUtil.loadSpecification(specPath);
        ccBuilder = new ContentClassBuilder(spec);
    }
}
