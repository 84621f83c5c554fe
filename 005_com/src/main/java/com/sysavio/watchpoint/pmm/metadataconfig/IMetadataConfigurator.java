/*
 * A registered service that edits the same six value lists that IMetadataConfigurationReader
 * reads. Every delete and update can throw MetadataConfigException, while the single-entry getters
 * declare no checked exception.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.workflow.core.service.Service;

import java.util.List;
import java.util.Map;

/**
 * Edits the metadata value lists: gets, creates or updates and deletes their entries.
 */
public interface IMetadataConfigurator extends Service {

    /**
     * Each delete takes the keys of its entries (names, product codes, display names) and reports
     * the outcome as a Boolean.
     */
    Boolean deleteAppType(List<String> appTypes) throws MetadataConfigException;

    Boolean deleteContentAdvsory(List<String> contentAdvisories) throws MetadataConfigException;

    Boolean deleteGenre(List<String> genres) throws MetadataConfigException;

    Boolean deleteProduct(List<String> productCodes) throws MetadataConfigException;

    /**
     * A rating is found by two values, rating and rating system (see getRating), so its delete
     * takes them as a map rather than a list.
     */
    Boolean deleteRating(Map<String, String> ratings) throws MetadataConfigException;

    Boolean deleteStuido(List<String> displayNames) throws MetadataConfigException;

    /**
     * The getters take the same keys as the deletes: name, product code, display name, or rating
     * with its rating system.
     */
    AppType getAppType(String appType);

    ContentAdvisory getContentAdvisory(String contentAdvisory);

    Genre getGenre(String genre);

    Product getProduct(String productCode);

    Rating getRating(String rating, String ratingSystem);

    Studio getStudio(String displayName);

    /**
     * Each update takes a whole entity and returns one of the same type.
     */
    AppType updateAppType(AppType appType) throws MetadataConfigException;

    ContentAdvisory updateContentAdvisory(ContentAdvisory contentAdvisory) throws MetadataConfigException;

    Genre updateGenre(Genre genre) throws MetadataConfigException;

    Product updateProduct(Product product) throws MetadataConfigException;

    Rating updateRating(Rating rating) throws MetadataConfigException;

    Studio updateStudio(Studio studio) throws MetadataConfigException;
}
