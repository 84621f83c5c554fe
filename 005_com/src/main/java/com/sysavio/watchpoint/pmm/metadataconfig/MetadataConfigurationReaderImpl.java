/*
 * Reads the metadata lookup tables (app types, content advisories, genres, products, ratings,
 * studios) through the current Hibernate session, and owns one option provider per table. Each
 * getAll method picks an HQL order-by clause from a small fixed set, chosen by a case-insensitive
 * sort column name, and returns every row of its entity. The constructor fills a map of providers
 * keyed by class name, and the getters look them up in it, so repeated calls return the same
 * provider instance. start and stop do nothing.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

public class MetadataConfigurationReaderImpl implements IMetadataConfigurationReader {

    /**
     * Filled only in the constructor. The keys are fully qualified provider class names, so each
     * getter below finds exactly the instance put here.
     */
    private Map<String, IVariableOptionProvider> variableOptionProviders =
        new HashMap<String, IVariableOptionProvider>();

    public MetadataConfigurationReaderImpl() {
        variableOptionProviders.put(AppTypeOptionProvider.class.getName(),
            new AppTypeOptionProvider());
        variableOptionProviders.put(ContentAdvisoryOptionProvider.class.getName(),
            new ContentAdvisoryOptionProvider());
        variableOptionProviders.put(GenreOptionProvider.class.getName(), new GenreOptionProvider());
        variableOptionProviders.put(ProductOptionProvider.class.getName(),
            new ProductOptionProvider());
        variableOptionProviders.put(RatingOptionProvider.class.getName(),
            new RatingOptionProvider());
        variableOptionProviders.put(StudioOptionProvider.class.getName(),
            new StudioOptionProvider());
    }

    @Override
    @Transactional
    public List<AppType> getAllAppTypes(String sortColumn, Boolean descending) {

        // default sort column appType.
        String asc = (descending) ? "desc" : "asc";
        // descending must be non-null, because the ternary above unboxes it and throws
        // NullPointerException on null; true gives desc and false gives asc.
        String orderByStr = "a.appType " + asc;

        // Only "Notes", in any case, changes the order; any other value, including null, keeps the
        // appType default. For example, sortColumn "notes" with descending true runs "from AppType
        // a order by a.notes desc, a.appType desc". sortColumn is only compared and is never
        // copied into the query text.
        if ("Notes".equalsIgnoreCase(sortColumn)) {
            orderByStr =
                    "a.notes " + asc + ", a.appType " + asc;
        }

        String query = "from AppType a order by " + orderByStr;

        // The query runs in whatever session HibernateContext has bound as current.
        Session session = getSession();
        Query queryObject = session.createQuery(query);
        List<AppType> results = queryObject.list();
        return (results);
    }

    @Override
    @Transactional
    public List<ContentAdvisory> getAllContentAdvisories(String sortColumn, Boolean descending) {

        // default sort column contentAdvisory.
        String asc = (descending) ? "desc" : "asc";
        String orderByStr =
                "ca.contentAdvisory " + asc;

        // Only "description" is recognised, and the advisory string stays as the tie-breaker for
        // rows with equal descriptions.
        if ("description".equalsIgnoreCase(sortColumn)) {
            orderByStr =
                    "ca.description " + asc + ", ca.contentAdvisory " + asc;
        }

        String query = "from ContentAdvisory ca order by " + orderByStr;

        Session session = getSession();
        Query queryObject = session.createQuery(query);
        List<ContentAdvisory> results = queryObject.list();
        return (results);
    }

    @Override
    @Transactional
    public List<Genre> getAllGenre(String sortColumn, Boolean descending) {

        // default sort column genre.
        String asc = (descending) ? "desc" : "asc";
        String orderByStr = "g.genre " + asc;

        if ("description".equalsIgnoreCase(sortColumn)) {
            orderByStr =
                    "g.description " + asc + ", g.genre " + asc;
        }

        String query = "from Genre g order by " + orderByStr;

        Session session = getSession();
        Query queryObject = session.createQuery(query);
        List<Genre> results = queryObject.list();
        return (results);
    }

    @Override
    @Transactional
    public List<Product> getAllProducts(String sortColumn, Boolean descending) {

        // default sort column product code.
        String asc = (descending) ? "desc" : "asc";
        String orderByStr = "p.productCode " + asc;

        if ("description".equalsIgnoreCase(sortColumn)) {
            orderByStr =
                    "p.description " + asc + ", p.productCode " + asc;
        }

        String query = "from Product p order by " + orderByStr;

        Session session = getSession();
        Query queryObject = session.createQuery(query);
        List<Product> results = queryObject.list();
        return (results);
    }

    @Override
    @Transactional
    public List<Rating> getAllRatings(String sortColumn, Boolean descending) {

        // default sort column rating + rating system.
        String asc = (descending) ? "desc" : "asc";
        // Ratings have no single key column, so the default sorts by rating and then by rating
        // system, which keeps the same rating from different systems together.
        String orderByStr = "r.rating " + asc + ", r.ratingSystem " + asc;

        if ("description".equalsIgnoreCase(sortColumn)) {
            // With "description", rating and rating system break ties; with "ratingSystem", the
            // system comes first and then the rating. For example, "RATINGSYSTEM" with descending
            // false yields "r.ratingSystem asc, r.rating asc".
            orderByStr = "r.description " + asc + ", r.rating " + asc + ", r.ratingSystem " + asc;
        } else if ("ratingSystem".equalsIgnoreCase(sortColumn)) {
            orderByStr = "r.ratingSystem " + asc
                + ", r.rating " + asc;
        }

        String query = "from Rating r order by " + orderByStr;

        Session session = getSession();
        Query queryObject = session.createQuery(query);
        List<Rating> results = queryObject.list();
        return (results);

    }

    @Override
    @Transactional
    public List<Studio> getAllStudios(String sortColumn, Boolean descending) {

        // default sort column display name.
        String asc = (descending) ? "desc" : "asc";
        String orderByStr = "s.displayName " + asc;

        // Three alternative sort columns, each with displayName as the tie-breaker; an unmatched
        // name keeps the displayName default.
        if ("description".equalsIgnoreCase(sortColumn)) {
            orderByStr = "s.description " + asc + ", s.displayName " + asc;
        } else if ("organizationName".equalsIgnoreCase(sortColumn)) {
            orderByStr = "s.organizationName " + asc + ", s.displayName " + asc;
        } else if ("organizationCode".equalsIgnoreCase(sortColumn)) {
            orderByStr = "s.organizationCode " + asc + ", s.displayName " + asc;
        }

        String query = "from Studio s order by " + orderByStr;

        Session session = getSession();
        Query queryObject = session.createQuery(query);

        List<Studio> results = queryObject.list();
        return (results);
    }

    /**
     * Returns the instance registered in the constructor and never a new one; the same holds for
     * the five getters below.
     */
    public IVariableOptionProvider getAppTypeOptionProvider() {
        return variableOptionProviders.get(AppTypeOptionProvider.class.getName());
    }

    public IVariableOptionProvider getContentAdvisoryOptionProvider() {
        return variableOptionProviders.get(ContentAdvisoryOptionProvider.class.getName());
    }

    public IVariableOptionProvider getGenreOptionProvider() {
        return variableOptionProviders.get(GenreOptionProvider.class.getName());
    }

    public IVariableOptionProvider getProductOptionProvider() {
        return variableOptionProviders.get(ProductOptionProvider.class.getName());
    }

    public IVariableOptionProvider getRatingOptionProvider() {
        return variableOptionProviders.get(RatingOptionProvider.class.getName());
    }

    public IVariableOptionProvider getStudioOptionProvider() {
        return variableOptionProviders.get(StudioOptionProvider.class.getName());
    }

    /**
     * Shared by every query method; nothing here opens or closes the session.
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    @Override
    public String getServiceName() {
        return "Metadata Configuration Reader";
    }

    /**
     * No resources are held, so starting and stopping have nothing to do.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
