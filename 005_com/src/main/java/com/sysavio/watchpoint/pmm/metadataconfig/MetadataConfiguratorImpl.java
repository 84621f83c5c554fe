/*
 * Maintains the metadata lookup tables through the current Hibernate session by removing rows in
 * bulk, fetching single rows and adding new ones. Each delete method returns false for a null or
 * empty key list or at the first key it cannot find. It returns true once every key has been found
 * and passed to session.delete, and it wraps HibernateException in MetadataConfigException. Each
 * update method only creates rows: it copies selected fields of the argument into a fresh entity
 * stamped with the current date and saves it, and throws MetadataConfigException with a localized
 * message when the key already exists. Ratings are keyed by the rating and rating system pair
 * through a named query; the other tables use a single string key.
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
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class MetadataConfiguratorImpl implements IMetadataConfigurator {
    /**
     * Named query that selects one Rating by its "rating" and "ratingSystem" parameters;
     * deleteRating, getRating and updateRating all bind both parameters before running it.
     */
    private static final String SELECT_RATING = "SelectRating";
    /**
     * Shared by all instances; supplies the localized duplicate-key messages from the "content"
     * messages, looked up by key with the duplicate value as argument.
     */
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil(
        "content");

    @Transactional
    public Boolean deleteAppType(List<String> appTypes) throws MetadataConfigException {
        // Null and empty lists both report false without touching the session.
        if ((appTypes != null) && (appTypes.size() != 0)) {
            try {
                Session session = getSession();
                for (String appType : appTypes) {
                    AppType obj = session.get(AppType.class, appType);
                    // The first unknown key ends the loop with false, and rows passed to
                    // session.delete in earlier passes are not undone here. For ["a", "missing",
                    // "b"], "a" has already been deleted and "b" is never looked at.
                    if (obj == null) {
                        return false;
                    }
                    session.delete(obj);
                }
            } catch (HibernateException he) {
                // Hibernate failures raised during the lookups or deletes reach the caller as
                // MetadataConfigException.
                throw new MetadataConfigException(he);
            }
        } else {
            return false;
        }
        return true;
    }

    @Transactional
    public Boolean deleteContentAdvsory(List<String> contentAdvisories)
        throws MetadataConfigException {
        if ((contentAdvisories != null) && (contentAdvisories.size() != 0)) {
            try {
                Session session = getSession();
                for (String contentAdvisory : contentAdvisories) {
                    ContentAdvisory obj =
                            session.get(ContentAdvisory.class, contentAdvisory);
                    // Same early false as deleteAppType; earlier advisories in the list have
                    // already been handed to session.delete.
                    if (obj == null) {
                        return false;
                    }
                    session.delete(obj);
                }
            } catch (HibernateException he) {
                throw new MetadataConfigException(he);
            }
        } else {
            return false;
        }
        return true;
    }

    @Transactional
    public Boolean deleteGenre(List<String> genres) throws MetadataConfigException {
        if ((genres != null) && (genres.size() != 0)) {
            try {
                Session session = getSession();
                for (String genre : genres) {
                    Genre obj = session.get(Genre.class, genre);
                    // Same rule as deleteAppType: the first missing genre stops the loop and
                    // returns false.
                    if (obj == null) {
                        return false;
                    }
                    session.delete(obj);
                }
            } catch (HibernateException he) {
                throw new MetadataConfigException(he);
            }
        } else {
            return false;
        }
        return true;
    }

    @Transactional
    public Boolean deleteProduct(List<String> productCodes) throws MetadataConfigException {
        if ((productCodes != null) && (productCodes.size() != 0)) {
            try {
                Session session = getSession();
                for (String productCode : productCodes) {
                    Product obj = session.get(Product.class, productCode);
                    // Same rule: the first missing product code stops the loop and returns false.
                    if (obj == null) {
                        return false;
                    }
                    session.delete(obj);
                }
            } catch (HibernateException he) {
                throw new MetadataConfigException(he);
            }
        } else {
            return false;
        }
        return true;
    }

    @Transactional
    public Boolean deleteRating(Map<String, String> ratings) throws MetadataConfigException {
        if ((ratings != null) && (ratings.size() != 0)) {
            try {
                Session session = getSession();
                Query query = session.getNamedQuery(SELECT_RATING);
                // The map key is the rating and the value is its rating system, so one call can
                // remove at most one system's entry per rating string. For example, {"R": "X"}
                // deletes only the row whose rating is R and whose rating system is X.
                Iterator<String> ratingsItr = ratings.keySet().iterator();
                while (ratingsItr.hasNext()) {
                    String rating = ratingsItr.next();
                    String ratingSystem = ratings.get(rating);
                    // The single Query object is reused, with both parameters rebound on every
                    // pass before uniqueResult runs.
                    query.setParameter("rating", rating);
                    query.setParameter("ratingSystem", ratingSystem);
                    // uniqueResult returns null when no row matches, and throws a
                    // HibernateException (wrapped below) when more than one row does.
                    Rating obj = (Rating) query.uniqueResult();
                    if (obj == null) {
                        return false;
                    }
                    session.delete(obj);
                }
            } catch (HibernateException he) {
                throw new MetadataConfigException(he);
            }
        } else {
            return false;
        }
        return true;
    }

    @Transactional
    public Boolean deleteStuido(List<String> displayNames) throws MetadataConfigException {
        if ((displayNames != null) && (displayNames.size() != 0)) {
            try {
                Session session = getSession();
                for (String displayName : displayNames) {
                    Studio obj = session.get(Studio.class, displayName);
                    // Same rule: the first display name with no studio stops the loop and returns
                    // false.
                    if (obj == null) {
                        return false;
                    }
                    session.delete(obj);
                }
            } catch (HibernateException he) {
                throw new MetadataConfigException(he);
            }
        } else {
            return false;
        }
        return true;
    }

    @Transactional
    public AppType getAppType(String appType) {
        Session session = getSession();
        // load may return an uninitialised proxy without reading the row, so a missing key shows
        // up as ObjectNotFoundException when the proxy is first used, not as null.
        return session.load(AppType.class, appType);
    }

    @Transactional
    public ContentAdvisory getContentAdvisory(String contentAdvisory) {
        Session session = getSession();
        // Same load behaviour as getAppType: a missing advisory is not reported as null.
        return session.load(ContentAdvisory.class, contentAdvisory);
    }

    @Transactional
    public Genre getGenre(String genre) {
        Session session = getSession();
        // Same load behaviour as getAppType for genres.
        return session.load(Genre.class, genre);
    }

    @Transactional
    public Product getProduct(String productCode) {
        Session session = getSession();
        // Same load behaviour as getAppType for product codes.
        return session.load(Product.class, productCode);
    }

    @Transactional
    public Rating getRating(String rating, String ratingSystem) {
        Session session = getSession();
        Query query = session.getNamedQuery(SELECT_RATING);
        query.setParameter("rating", rating);
        query.setParameter("ratingSystem", ratingSystem);
        // Unlike the single-key getters, this returns null when no rating matches the pair,
        // because it runs a query instead of calling load.
        return (Rating) query.uniqueResult();
    }

    @Transactional
    public Studio getStudio(String displayName) {
        Session session = getSession();
        // Same load behaviour as getAppType, keyed by display name.
        return session.load(Studio.class, displayName);
    }

    @Transactional
    public AppType updateAppType(AppType appType) throws MetadataConfigException {
        Session session = getSession();
        // The lookup by the argument's key decides the branch: a miss creates a new row and a hit
        // is rejected, so existing app types are never modified here. A null argument fails with
        // NullPointerException.
        AppType obj = session.get(AppType.class, appType.getAppType());
        if (obj == null) {
            // A fresh entity is built instead of saving the argument, so only appType and notes
            // come from it and createDate is always the current time.
            obj = new AppType();
            obj.setAppType(appType.getAppType());
            obj.setCreateDate(new java.util.Date());
            obj.setNotes(appType.getNotes());
            session.saveOrUpdate(obj);
        } else {
            String msg =
                    messageUtil.getMessageValue("errorAppTypeAlreadyExistsInSystem",
                        new Object[] {appType.getAppType()});
            throw new MetadataConfigException(msg);
        }
        // Returns the newly built entity, not the argument passed in.
        return obj;
    }

    @Transactional
    public ContentAdvisory updateContentAdvisory(ContentAdvisory contentAdvisory)
        throws MetadataConfigException {
        Session session = getSession();
        ContentAdvisory obj =
                session.get(ContentAdvisory.class,
                    contentAdvisory.getContentAdvisory());
        if (obj == null) {
            // Only contentAdvisory and description are copied; createDate is set to now.
            obj = new ContentAdvisory();
            obj.setContentAdvisory(contentAdvisory.getContentAdvisory());
            obj.setCreateDate(new java.util.Date());
            obj.setDescription(contentAdvisory.getDescription());
            session.saveOrUpdate(obj);
        } else {
            String msg =
                    messageUtil.getMessageValue("errorContentAdvisoryAlreadyExistsInSystem",
                        new Object[] {contentAdvisory.getContentAdvisory()});
            throw new MetadataConfigException(msg);
        }
        return obj;
    }

    @Transactional
    public Genre updateGenre(Genre genre) throws MetadataConfigException {
        Session session = getSession();
        Genre obj = session.get(Genre.class, genre.getGenre());
        if (obj == null) {
            // Same create-only rule, copying genre and description.
            obj = new Genre();
            obj.setGenre(genre.getGenre());
            obj.setCreateDate(new java.util.Date());
            obj.setDescription(genre.getDescription());
            session.saveOrUpdate(obj);
        } else {
            String msg =
                    messageUtil.getMessageValue("errorGenreAlreadyExistsInSystem",
                        new Object[] {genre.getGenre()});
            throw new MetadataConfigException(msg);
        }
        return obj;
    }

    @Transactional
    public Product updateProduct(Product product) throws MetadataConfigException {
        Session session = getSession();
        Product obj = session.get(Product.class, product.getProductCode());
        if (obj == null) {
            // Same create-only rule, keyed by product code and copying the description.
            obj = new Product();
            obj.setProductCode(product.getProductCode());
            obj.setCreateDate(new java.util.Date());
            obj.setDescription(product.getDescription());
            session.saveOrUpdate(obj);
        } else {
            String msg =
                    messageUtil.getMessageValue("errorProductCodeAlreadyExistsInSystem",
                        new Object[] {product.getProductCode()});
            throw new MetadataConfigException(msg);
        }
        return obj;
    }

    @Transactional
    public Rating updateRating(Rating rating) throws MetadataConfigException {
        Session session = getSession();
        // The existence check uses the rating and rating system pair, so the same rating string
        // passes it once per system. For example, adding "R" for system "X" passes even when "R"
        // exists for "Y", but adding it again for "X" throws.
        Query query = session.getNamedQuery(SELECT_RATING);
        query.setParameter("rating", rating.getRating());
        query.setParameter("ratingSystem", rating.getRatingSystem());
        Rating obj = (Rating) query.uniqueResult();
        if (obj == null) {
            obj = new Rating();
            obj.setRating(rating.getRating());
            obj.setRatingSystem(rating.getRatingSystem());
            obj.setCreateDate(new java.util.Date());
            obj.setDescription(rating.getDescription());
            session.saveOrUpdate(obj);
        } else {
            String msg =
                    messageUtil.getMessageValue("errorRatingAlreadyExistsForRatingSystem",
                        new Object[] {rating.getRating(), rating.getRatingSystem()});
            throw new MetadataConfigException(msg);
        }
        return obj;
    }

    @Transactional
    public Studio updateStudio(Studio studio) throws MetadataConfigException {
        Session session = getSession();
        Studio obj = session.get(Studio.class, studio.getDisplayName());
        if (obj == null) {
            // Keyed by display name; organization name, organization code and description are
            // copied, and createDate is set to now.
            obj = new Studio();
            obj.setDisplayName(studio.getDisplayName());
            obj.setCreateDate(new java.util.Date());
            obj.setOrganizationName(studio.getOrganizationName());
            obj.setOrganizationCode(studio.getOrganizationCode());
            obj.setDescription(studio.getDescription());
            session.saveOrUpdate(obj);
        } else {
            String msg =
                    messageUtil.getMessageValue("errorStudioAlreadyExistsInSystem", new Object[] {
                        studio.getDisplayName()});
            throw new MetadataConfigException(msg);
        }
        return obj;
    }

    /**
     * Every method here works in this current session; none of them opens, flushes or closes it.
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    @Override
    public String getServiceName() {
        return "Metadata Configurator";
    }

    /**
     * No resources are held, so start and stop do nothing.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
