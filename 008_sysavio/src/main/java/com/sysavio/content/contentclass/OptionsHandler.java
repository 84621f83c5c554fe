/*
 * Reads option values from a UI specification and from the content classes into one map keyed by
 * XPath. It turns the option keys found at the app type, content advisory, genre, product and
 * rating paths into AppType, ContentAdvisory, Genre, Product and Rating entities, then upserts
 * each entity into the database. run drives the sequence: Hibernate is initialised first,
 * getFieldsWithOptions merges the two option sources, the convertTo methods build new entities
 * from map keys only, and the store methods each begin and commit their own transaction on the
 * current session. Ratings need both the rating and the rating-system maps, because each rating
 * value is paired with a system by checking it against fixed rating lists.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.content.contentclass.util.HibernateUtil;
import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.OptionsBuilder;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class OptionsHandler {
	private static final Logger logger = Logger.getLogger(OptionsHandler.class);
	
	/**
	 * Keys into the map returned by getFieldsWithOptions; each names a field whose option values
	 * become entities, and a missing key yields a null map that the converters turn into an empty
	 * list.
	 */
	private static final String APP_TYPE_XPATH = "/Fields/ApplicationInfo/Name";
	private static final String CONTENT_ADVISORY_XPATH = "/Fields/Rating/ContentAdvisories/ContentAdvisory";
	private static final String GENRE_XPATH = "/Fields/Genres/Genre/Value";
	private static final String PRODUCT_XPATH = "/Fields/ProductInfo/Name";
	private static final String RATING_XPATH = "/Fields/Rating/RatingValues/RatingValue/Value";
	private static final String RATING_SYSTEM_XPATH = "/Fields/Rating/RatingValues/RatingValue/System";
	private static final String STUDIO_DISPLAY_NAME_XPATH = "/Fields/CreationInfo/Studio/DisplayName";
	private static final String STUDIO_ORGANIZATION_CODE_XPATH = "/Fields/CreationInfo/Studio/Code";
	private static final String STUDIO_ORGANIZATION_NAME_XPATH = "/Fields/CreationInfo/Studio/Name";
	/**
	 * Name of a Hibernate named query that storeRating binds with the parameters rating and
	 * ratingSystem; uniqueResult requires it to match at most one row.
	 */
	private static final String SELECT_RATING = "SelectRating";
	
	/**
	 * Fixed rating values that isCLRating and isMSTVRating test with List.contains, so matching is
	 * exact and case-sensitive; membership decides which rating-system key is looked up.
	 */
	private List<String> CL_MPAA_RATINGS;
	private List<String> CL_TV_RATINGS;
	private List<String> CL_OTHER_RATINGS;
	private List<String> MSTV_ADULTONLY_RATING;
	/**
	 * Path handed to SpecUtil.loadUISpecification when run starts.
	 */
	private String specPath;
	
	/**
	 * Only stores the path and fills the rating lists; nothing touches Hibernate or the file until
	 * run is called.
	 */
	public OptionsHandler(String specPath) {
		this.specPath = specPath;
		CL_MPAA_RATINGS = new ArrayList<String>();
		CL_MPAA_RATINGS.add("G");
		CL_MPAA_RATINGS.add("PG");
		CL_MPAA_RATINGS.add("PG-13");
		CL_MPAA_RATINGS.add("R");
		CL_MPAA_RATINGS.add("NC-17");
		
		CL_TV_RATINGS = new ArrayList<String>();
		CL_TV_RATINGS.add("TV-Y");
		CL_TV_RATINGS.add("TV-Y7");
		CL_TV_RATINGS.add("TV-G");
		CL_TV_RATINGS.add("TV-PG");
		CL_TV_RATINGS.add("TV-14");
		CL_TV_RATINGS.add("TV-MA");
		
		CL_OTHER_RATINGS = new ArrayList<String>();
		CL_OTHER_RATINGS.add("NR-ADULT");
		CL_OTHER_RATINGS.add("NR");
		CL_OTHER_RATINGS.add("Unrated");
		CL_OTHER_RATINGS.add("X");
		CL_OTHER_RATINGS.add("XX");
		CL_OTHER_RATINGS.add("XXX");
		
		MSTV_ADULTONLY_RATING = new ArrayList<String>();
		MSTV_ADULTONLY_RATING.add("AO");
	}
	
	/**
	 * Hibernate is initialised before the specification is merged, because getFieldsWithOptions
	 * begins and commits a transaction through HibernateContext. Exceptions from loading, merging
	 * or converting leave run directly, so closeHibernate is reached only after the store loop.
	 */
	public void run() throws Exception {
		HibernateUtil.initHibernate();
		
		UISpecification spec = SpecUtil.loadUISpecification(specPath);
		Map<String, Map<String, String>> fieldsWithOptions = getFieldsWithOptions(spec);
		logger.info("Converting to use Option Providers for App Type, Content Advisory Genre, Product, Rating and Studio");
		
		Map<String, String> appTypeOptions = fieldsWithOptions.get(APP_TYPE_XPATH);
		Map<String, String> contentAdvisories = fieldsWithOptions.get(CONTENT_ADVISORY_XPATH);
		Map<String, String> genreOptions = fieldsWithOptions.get(GENRE_XPATH);
		Map<String, String> productOptions = fieldsWithOptions.get(PRODUCT_XPATH);
		Map<String, String> ratingOptions = fieldsWithOptions.get(RATING_XPATH);
		Map<String, String> ratingSystemOptions = fieldsWithOptions.get(RATING_SYSTEM_XPATH);
		
		List<AppType> newAppTypes = convertToAppTypes(appTypeOptions);
		List<ContentAdvisory> newContentAdvisories = convertToContentAdvisories(contentAdvisories);
		List<Genre> newGenres = convertToGenres(genreOptions);
		List<Product> newProducts = convertToProducts(productOptions);
		List<Rating> newRatings = convertToRatings(ratingOptions, ratingSystemOptions);
		
		// Entity kinds are stored in a fixed order, one transaction per entity. The store methods
		// catch their own failures, so this catch sees only what escapes them, and it stops the
		// remaining stores.
		try {
			for (AppType appType : newAppTypes)
				storeAppType(appType);
			
			for (ContentAdvisory contentAdvisory : newContentAdvisories)
				storeContentAdvisory(contentAdvisory);
			
			for (Genre genre : newGenres)
				storeGenre(genre);
			
			for (Product product : newProducts)
				storeProduct(product);
			
			for (Rating rating : newRatings)
				storeRating(rating);
			
		} catch(Throwable t) {
			logger.fatal("Operation failed", t);
		}
		
		// Reached both after a clean store loop and after a failure caught above.
		HibernateUtil.closeHibernate();
	}
	
	/**
	 * Only the map keys are used and the values are ignored; each key becomes both the identifier
	 * and the notes. For example, keys {"Web", "Mobile"} give two AppTypes whose appType and notes
	 * are "Web" and "Mobile". A null map gives an empty list.
	 */
	private List<AppType> convertToAppTypes(Map<String, String> optionsMap) {
		List<AppType> appTypes = new ArrayList<AppType>();
		if (optionsMap == null)
			return appTypes;
		Iterator<String> iter = optionsMap.keySet().iterator();
		
		while (iter.hasNext()) {
			String appName = iter.next();
			AppType appType = new AppType();
			appType.setAppType(appName);
			appType.setNotes(appName);
			appTypes.add(appType);
		}
		
		return appTypes;
	}
	
	/**
	 * Each key becomes both the advisory value and its description; a null map gives an empty
	 * list.
	 */
	private List<ContentAdvisory> convertToContentAdvisories(Map<String, String> optionsMap) {
		List<ContentAdvisory> contentAdvisories = new ArrayList<ContentAdvisory>();
		if (optionsMap == null)
			return contentAdvisories;
		Iterator<String> iter = optionsMap.keySet().iterator();
		
		while (iter.hasNext()) {
			String contentAdvisoryValue = iter.next();
			ContentAdvisory contentAdvisory = new ContentAdvisory();
			contentAdvisory.setContentAdvisory(contentAdvisoryValue);
			contentAdvisory.setDescription(contentAdvisoryValue);
			contentAdvisories.add(contentAdvisory);
		}
		
		return contentAdvisories;
	}
	
	/**
	 * Each key becomes both the genre value and its description; a null map gives an empty list.
	 */
	private List<Genre> convertToGenres(Map<String, String> optionsMap) {
		List<Genre> genres = new ArrayList<Genre>();
		if (optionsMap == null)
			return genres;
		Iterator<String> iter = optionsMap.keySet().iterator();
		
		while (iter.hasNext()) {
			String genreValue = iter.next();
			Genre genre = new Genre();
			genre.setGenre(genreValue);
			genre.setDescription(genreValue);
			genres.add(genre);
		}
		
		return genres;
	}
	
	/**
	 * Each key becomes both the product code and its description; a null map gives an empty list.
	 */
	private List<Product> convertToProducts(Map<String, String> optionsMap) {
		List<Product> products = new ArrayList<Product>();
		if (optionsMap == null)
			return products;
		Iterator<String> iter = optionsMap.keySet().iterator();
		
		while (iter.hasNext()) {
			String productCode = iter.next();
			Product product = new Product();
			product.setProductCode(productCode);
			product.setDescription(productCode);
			products.add(product);
		}
		
		return products;
	}
	
	/**
	 * Example: rating keys {"PG-13", "Foo"} and system keys {"MPAA", "TV"} give (PG-13, MPAA) from
	 * isCLRating, then (Foo, MPAA) and (Foo, TV), because "Foo" is in no list. With a null or
	 * empty system map they give (PG-13, NR) and (Foo, NR). Only the rating map's null check ends
	 * early.
	 */
	private List<Rating> convertToRatings(Map<String, String> ratingOptinsMap, Map<String, String> ratingSystemMap) {
		List<Rating> ratings = new ArrayList<Rating>();
		if (ratingOptinsMap == null)
			return ratings;
		Iterator<String> ratingIter = ratingOptinsMap.keySet().iterator();
		
		// for every rating value, for every rating system, make a new Rating.
		while (ratingIter.hasNext()) {
			String rate = ratingIter.next();
			Rating rating = new Rating();
			rating.setRating(rate);
			
			// if there are no rating systems, set the rating system to NR.
			if (ratingSystemMap == null || ratingSystemMap.isEmpty()) {
				rating.setRatingSystem("NR");
				ratings.add(rating);
			} else {
				// figure out if this is a CL Rating.
				if (isCLRating(rating, ratingSystemMap)) {
					ratings.add(rating);
				} else if (isMSTVRating(rating, ratingSystemMap)){
					ratings.add(rating);
				} else {
					// The object made above is dropped here, and a new Rating is built for each
					// system so that every list entry is a distinct object.
					Iterator<String> ratingSystemIter = ratingSystemMap.keySet().iterator();
					while (ratingSystemIter.hasNext()) {
						String ratingSystem = ratingSystemIter.next();
						rating = new Rating();
						rating.setRating(rate);
						rating.setRatingSystem(ratingSystem);
						ratings.add(rating);
					}
				}
			}
		}
		return ratings;
	}
	
	/**
	 * A match requires the value to be in a list and the matching system key to map to a non-null
	 * value; the system is then set on the passed rating as a side effect. An MPAA or TV value
	 * whose system key is absent still falls through to the later checks before false is returned.
	 */
	private boolean isCLRating(Rating rating, Map<String, String> ratingSystemMap) {
		if (CL_MPAA_RATINGS.contains(rating.getRating())) {
			if (ratingSystemMap != null && ratingSystemMap.get("MPAA") != null) {
				rating.setRatingSystem("MPAA");
				return true;
			}
		}  else if (CL_TV_RATINGS.contains(rating.getRating())) {
			if (ratingSystemMap != null && ratingSystemMap.get("TV") != null) {
				rating.setRatingSystem("TV");
				return true;
			}
		} 
		// check for the Other rating system, which may be spelled "OTHER" or "Other".
		if (CL_OTHER_RATINGS.contains(rating.getRating())) {
			if (ratingSystemMap != null && ratingSystemMap.get("OTHER") != null) {
				rating.setRatingSystem("OTHER");
				return true;
			} else if (ratingSystemMap != null && ratingSystemMap.get("Other") != null) {
				rating.setRatingSystem("Other");
				return true;
			}
		}
		// some rating values carry extra text after a TV rating; match on the first word.
		if (rating.getRating().indexOf(' ') > 0) {
			// For "TV-PG DL" the text before the first space is "TV-PG", which is in the TV list.
			// A value that begins with a space has indexOf 0 and skips this check.
			String ratingSystem = rating.getRating().substring(0, rating.getRating().indexOf(' '));
			if (CL_TV_RATINGS.contains(ratingSystem)) {
				if (ratingSystemMap != null && ratingSystemMap.get("TV") != null) {
					rating.setRatingSystem("TV");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only the value "AO" matches, and only when the system map holds a non-null value under
	 * "AdultOnly".
	 */
	private boolean isMSTVRating(Rating rating, Map<String, String> ratingSystemMap) {
		if (MSTV_ADULTONLY_RATING.contains(rating.getRating())) {
			if (ratingSystemMap != null && ratingSystemMap.get("AdultOnly") != null) {
				rating.setRatingSystem("AdultOnly");
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * This is an upsert keyed by the app type name. An existing row keeps its create date and gets
	 * only its notes overwritten. Any failure is rolled back and logged but not rethrown, so a row
	 * that fails to store is skipped.
	 */
	private void storeAppType(AppType appType) {
		if (appType == null)
			return;
		
		Transaction transaction = null;
		try {
			// getSession returns the HibernateContext current session, so the get, saveOrUpdate
			// and commit below all run on the transaction begun here.
			Session s = getSession();
			transaction = s.beginTransaction();
			
			// Looked up by identifier, so an existing row is changed in place rather than
			// duplicated.
			AppType existingAppType = s.get(AppType.class, appType.getAppType());
			if (existingAppType == null) {
				existingAppType = new AppType();
				existingAppType.setAppType(appType.getAppType());
				existingAppType.setCreateDate(new Date());
			} else {
				logger.warn("App Type [" + appType.getAppType() + "] already exists in the system.");
			}
			existingAppType.setNotes(appType.getNotes());		
			s.saveOrUpdate(existingAppType);
			transaction.commit();
		} catch (Throwable t) {
			logger.error("Failed to store App Type [" + appType.getAppType() + "]", t);
			// transaction stays null when getting the session or beginning the transaction failed,
			// and then there is nothing to roll back.
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (Throwable th) {
					logger.error("Failed to roll back transaction on exception", th);
				}
			}
		}
	}
	
	/**
	 * This is an upsert keyed by the advisory value. An existing row keeps its create date, and a
	 * failure is rolled back and logged.
	 */
	private void storeContentAdvisory(ContentAdvisory contentAdvisory) {
		if (contentAdvisory == null)
			return;
		
		Transaction transaction = null;
		try {
			Session s = getSession();
			transaction = s.beginTransaction();
			
			// The advisory value is the identifier here, as convertToContentAdvisories also copies
			// it into the description.
			ContentAdvisory existingContentAdvisory = s.get(ContentAdvisory.class, contentAdvisory.getContentAdvisory());
			if (existingContentAdvisory == null) {
				existingContentAdvisory = new ContentAdvisory();
				existingContentAdvisory.setContentAdvisory(contentAdvisory.getContentAdvisory());
				existingContentAdvisory.setCreateDate(new Date());
			} else {
				logger.warn("Content Advisory [" + contentAdvisory.getContentAdvisory() + "] already exists in the system.");
			}
			existingContentAdvisory.setDescription(contentAdvisory.getDescription());		
			s.saveOrUpdate(existingContentAdvisory);
			transaction.commit();
		} catch (Throwable t) {
			logger.error("Failed to store Content Advisory [" + contentAdvisory.getContentAdvisory() + "]", t);
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (Throwable th) {
					logger.error("Failed to roll back transaction on exception", th);
				}
			}
		}
	}
	
	/**
	 * This is an upsert keyed by the genre value. An existing row keeps its create date, and a
	 * failure is rolled back and logged.
	 */
	private void storeGenre(Genre genre) {
		if (genre == null)
			return;
		
		Transaction transaction = null;
		try {
			Session s = getSession();
			transaction = s.beginTransaction();
			
			Genre existingGenre = s.get(Genre.class, genre.getGenre());
			if (existingGenre == null) {
				existingGenre = new Genre();
				existingGenre.setGenre(genre.getGenre());
				existingGenre.setCreateDate(new Date());
			} else {
				logger.warn("Genre [" + genre.getGenre() + "] already exists in the system.");
			}
			existingGenre.setDescription(genre.getDescription());		
			s.saveOrUpdate(existingGenre);
			transaction.commit();
		} catch (Throwable t) {
			logger.error("Failed to store Genre [" + genre.getGenre() + "]", t);
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (Throwable th) {
					logger.error("Failed to roll back transaction on exception", th);
				}
			}
		}
	}
	
	/**
	 * This is an upsert keyed by the product code. An existing row keeps its create date, and a
	 * failure is rolled back and logged.
	 */
	private void storeProduct(Product product) {
		if (product == null)
			return;
		
		Transaction transaction = null;
		try {
			Session s = getSession();
			transaction = s.beginTransaction();
			
			// The product code is the identifier; a second product with the same code overwrites
			// the description of the first.
			Product existingProduct = s.get(Product.class, product.getProductCode());
			if (existingProduct == null) {
				existingProduct = new Product();
				existingProduct.setProductCode(product.getProductCode());
				existingProduct.setCreateDate(new Date());
			} else {
				logger.warn("Product code [" + product.getProductCode() + "] already exists in the system.");
			}
			existingProduct.setDescription(product.getDescription());		
			s.saveOrUpdate(existingProduct);
			transaction.commit();
		} catch (Throwable t) {
			logger.error("Failed to store Product code [" + product.getProductCode() + "]", t);
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (Throwable th) {
					logger.error("Failed to roll back transaction on exception", th);
				}
			}
		}
	}
	
	/**
	 * Upsert keyed by the pair of rating and rating system. The existing row is found through the
	 * SELECT_RATING query rather than by identifier, so the same rating value can be stored once
	 * per system. Any failure is rolled back and logged.
	 */
	private void storeRating(Rating rating) {
		if (rating == null)
			return;
		
		Transaction transaction = null;
		try {
			Session s = getSession();
			transaction = s.beginTransaction();
			
			Query q = s.getNamedQuery(SELECT_RATING);
			q.setParameter("rating", rating.getRating());
			q.setParameter("ratingSystem", rating.getRatingSystem());
			// A null result means no row has this rating and system, so a new one is created with
			// the current date.
			Rating existingRating = (Rating) q.uniqueResult();
			
			if (existingRating == null) {
				existingRating = new Rating();
				existingRating.setRating(rating.getRating());
				existingRating.setRatingSystem(rating.getRatingSystem());
				existingRating.setCreateDate(new Date());
			} else {
				logger.warn("Rating [" + rating.getRating() + "] already exists for Rating System [" + rating.getRatingSystem() + "].");
			}
			// Converted ratings never set a description, so a stored description is kept unless
			// the rating carries one.
			if (rating.getDescription() != null)
				existingRating.setDescription(rating.getDescription());		
			s.saveOrUpdate(existingRating);
			transaction.commit();
		} catch (Throwable t) {
			logger.error("Failed to store Rating [" + rating.getRating() + "] for Rating System [" + rating.getRatingSystem() + "]", t);
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (Throwable th) {
					logger.error("Failed to roll back transaction on exception", th);
				}
			}
		}
	}
	
	/**
	 * Upsert keyed by the studio display name; an existing row keeps its create date and has its
	 * organization name, code and description overwritten. On failure the transaction is rolled
	 * back.
	 */
	@SuppressWarnings("unused")
	private void storeStudio(Studio studio) {
		if (studio == null)
			return;
		
		Transaction transaction = null;
		try {
			Session s = getSession();
			transaction = s.beginTransaction();
			
			Studio existingStudio = s.get(Studio.class, studio.getDisplayName());
			if (existingStudio == null) {
				existingStudio = new Studio();
				existingStudio.setDisplayName(studio.getDisplayName());
				existingStudio.setCreateDate(new Date());
			} else {
				logger.warn("Studio [" + studio.getDisplayName() + "] and Organization [" + 
						     studio.getOrganizationName() + "] combination already exists in the system.");
			}
			existingStudio.setOrganizationName(studio.getOrganizationName());
			existingStudio.setOrganizationCode(studio.getOrganizationCode());
			existingStudio.setDescription(studio.getDescription());		
			s.saveOrUpdate(existingStudio);
			transaction.commit();
		} catch (Throwable t) {
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (Throwable th) {
					logger.error("Failed to roll back transaction on exception", th);
				}
			}
		}
	}
	
	/**
	 * Every store method takes its session from here, so each one joins whatever session
	 * HibernateContext currently holds.
	 */
	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
	
	/**
	 * Collects all fields with options from the UI specification (definition.xml) and from the content classes.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String,Map<String,String>> getFieldsWithOptions(UISpecification spec) throws Exception {
		logger.info("Creating option field map...");
		OptionsBuilder builder = new OptionsBuilder();
		logger.info("Adding options from UI specification (definition.xml)...");
		builder.addOptions(spec);
		logger.info("Adding options from content classes...");
		ContentClassServiceHibernate service = new ContentClassServiceHibernate();
		// The content-class fields are read inside a transaction begun and committed on
		// HibernateContext, which needs Hibernate to be initialised first.
		HibernateContext.getContext().beginTransaction();
		Map<String,Map<String,String>> ccFields = service.getFieldsWithOptions();
		HibernateContext.getContext().commitTransaction();
		// Both sources go into the same builder, the specification first and the content classes
		// second, and getFields returns the combined map.
		builder.addOptions(ccFields);
		logger.info("Created option field map");
		
		return builder.getFields();
	}
}
