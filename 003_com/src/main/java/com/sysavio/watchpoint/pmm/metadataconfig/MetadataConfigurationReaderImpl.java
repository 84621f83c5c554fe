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

import org.hibernate.Session;

/**
 * Lists the metadata configuration entities in a caller-chosen order and hands out one shared
 * option provider per entity type.
 */
public class MetadataConfigurationReaderImpl implements IMetadataConfigurationReader
{
    /**
     * Keyed by provider class name. It is filled only in the constructor, so each getter returns
     * the same instance on every call.
     */
    private Map<String, IVariableOptionProvider> variableOptionProviders = new HashMap<String, IVariableOptionProvider>();

    /**
     * Constructor that registers the option providers.
     *
     */
    public MetadataConfigurationReaderImpl()
    {
        variableOptionProviders.put(AppTypeOptionProvider.class.getName(),         new AppTypeOptionProvider());
        variableOptionProviders.put(ContentAdvisoryOptionProvider.class.getName(), new ContentAdvisoryOptionProvider());
        variableOptionProviders.put(GenreOptionProvider.class.getName(),           new GenreOptionProvider());
        variableOptionProviders.put(ProductOptionProvider.class.getName(),         new ProductOptionProvider());
        variableOptionProviders.put(RatingOptionProvider.class.getName(),          new RatingOptionProvider());
        variableOptionProviders.put(StudioOptionProvider.class.getName(),          new StudioOptionProvider());
    }

    @Override
    @Transactional
    public List<AppType> getAllAppTypes(String sortColumn, Boolean descending)
    {
        // A null descending throws NullPointerException when it is unboxed here. The same applies
        // to every getAll method.
        String asc = ((descending) ? "desc" : "asc");
        String orderByStr = "a.appType " + asc;
        // sortColumn is only compared against fixed names and never put into the query text. A
        // null or unknown value keeps the default order on appType.
        if ("Notes".equalsIgnoreCase(sortColumn))
        {
            // appType is added as a second key so rows with equal notes still come back in a fixed
            // order. The chosen direction applies to both keys.
            orderByStr = "a.notes " + asc + ", a.appType " + asc;
        }

        String query = "from AppType a order by " + orderByStr;
        Session session = getSession();
        org.hibernate.Query queryObject = session.createQuery(query);
        // Hibernate returns a raw List, which is handed back unchecked as List<AppType>.
        List appTypes = queryObject.list();
        return appTypes;
    }

    /**
     * get all the content advisories from the metadata configuration
     * @param sortColumn the column that is being sorted
     * @param descending true if sorting by descending order otherwise false.
     * @return the list of content advisories
     */
    @Override
    @Transactional
    public List<ContentAdvisory> getAllContentAdvisories(String sortColumn, Boolean descending)
    {
        String asc = descending ? "desc" : "asc";
        String orderBy = "ca.contentAdvisory " + asc;
        if ("description".equalsIgnoreCase(sortColumn))
        {
            orderBy = "ca.description " + asc + ", ca.contentAdvisory " + asc;
        }

        String query = "from ContentAdvisory ca order by " + orderBy;
        Session session = getSession();
        org.hibernate.Query queryObject = session.createQuery(query);
        List contentAdvisories = queryObject.list();
        return contentAdvisories;
    }

    /**
     * get all genres
     *
     * @param sortColumn the column that is being sorted
     * @param descending true if sorting by descending order otherwise false.
     * @return the list of genres
     */
    @Override
    @Transactional
    public List<Genre> getAllGenre(String sortColumn, Boolean descending)
    {
        String asc = descending ? "desc" : "asc";
        String orderBy = "g.genre " + asc;
        if ("description".equalsIgnoreCase(sortColumn))
        {
            orderBy = "g.description " + asc + ", g.genre " + asc;
        }

        String query = "from Genre g order by " + orderBy;
        Session session = getSession();
        org.hibernate.Query queryObject = session.createQuery(query);
        List genres = queryObject.list();
        return genres;
    }

    /**
     * get all the products from the metadata configuration
     * @param sortColumn the column that is being sorted
     * @param descending true if sorting by descending order otherwise false.
     * @return the list of products
     */
    @Override
    @Transactional
    public List<Product> getAllProducts(String sortColumn, Boolean descending)
    {
        String asc = descending ? "desc" : "asc";
        String orderBy = "p.productCode " + asc;
        if ("description".equalsIgnoreCase(sortColumn))
        {
            orderBy = "p.description " + asc + ", p.productCode " + asc;
        }

        String query = "from Product p order by " + orderBy;
        Session session = getSession();
        org.hibernate.Query queryObject = session.createQuery(query);
        List products = queryObject.list();
        return products;
    }

    /**
     * get all the ratings from the metadata configuration
     *
     * @param sortColumn the column that is being sorted
     * @param descending true if sorting by descending order otherwise false.
     * @return the list of ratings
     */
    @Override
    @Transactional
    public List<Rating> getAllRatings(String sortColumn, Boolean descending)
    {
        String asc = descending ? "desc" : "asc";
        // By default ratings sort by rating, and ratingSystem separates equal ratings.
        String orderBy = "r.rating " + asc + ", r.ratingSystem " + asc;
        if ("description".equalsIgnoreCase(sortColumn))
        {
            orderBy = "r.description " + asc + ", r.rating " + asc + ", r.ratingSystem " + asc;
        }
        else if ("ratingSystem".equalsIgnoreCase(sortColumn))
        {
            // Only this branch puts ratingSystem first. The rating then orders the entries within
            // each system.
            orderBy =  "r.ratingSystem " + asc + ", r.rating " + asc;
        }

        String query = "from Rating r order by " + orderBy;
        Session session = getSession();
        org.hibernate.Query queryObject = session.createQuery(query);
        List ratings = queryObject.list();
        return ratings;
    }

    /**
     * get all the studios from the metadata configuration
     * @param sortColumn the column that is being sorted
     * @param descending true if sorting by descending order otherwise false.
     * @return the list of studios
     */
    @Override
    @Transactional
    public List<Studio> getAllStudios(String sortColumn, Boolean descending)
    {
        String asc = descending ? "desc" : "asc";
        // Any sortColumn other than the three names below, including null, sorts by displayName
        // alone.
        String orderBy = "s.displayName " + asc;
        if ("description".equalsIgnoreCase(sortColumn))
        {
            orderBy = "s.description " + asc + ", s.displayName " + asc;
        }
        else if ("organizationName".equalsIgnoreCase(sortColumn))
        {
            // displayName is the tie-breaker for every alternative studio sort.
            orderBy = "s.organizationName " + asc + ", s.displayName " + asc;
        }
        else if ("organizationCode".equalsIgnoreCase(sortColumn))
        {
            orderBy = "s.organizationCode " + asc + ", s.displayName " + asc;
        }

        String query = "from Studio s order by " + orderBy;
        Session session = getSession();
        org.hibernate.Query queryObject = session.createQuery(query);
        List studios = queryObject.list();
        return studios;
    }
    
    /**
     * Never returns null, because the constructor always registers this key.
     */
    public IVariableOptionProvider getAppTypeOptionProvider()
    {
        return variableOptionProviders.get(AppTypeOptionProvider.class.getName());
    }

    public IVariableOptionProvider getContentAdvisoryOptionProvider()
    {
        return variableOptionProviders.get(ContentAdvisoryOptionProvider.class.getName());
    }

    public IVariableOptionProvider getGenreOptionProvider()
    {
        return variableOptionProviders.get(GenreOptionProvider.class.getName());
    }

    public IVariableOptionProvider getProductOptionProvider()
    {
        return variableOptionProviders.get(ProductOptionProvider.class.getName());
    }

    public IVariableOptionProvider getRatingOptionProvider()
    {
        return variableOptionProviders.get(RatingOptionProvider.class.getName());
    }

    public IVariableOptionProvider getStudioOptionProvider()
    {
        return variableOptionProviders.get(StudioOptionProvider.class.getName());
    }

    /**
     * get the database session for this context
     * @return a database session that has the context of this instance
     */
    private Session getSession()
    {
        return HibernateContext.getContext().getCurrentSession();
    }

    @Override
    public String getServiceName()
    {
        return "Metadata Configuration Reader";
    }

    /**
     * Nothing to set up, because the providers are built in the constructor and sessions are taken
     * per call.
     */
    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }
}
