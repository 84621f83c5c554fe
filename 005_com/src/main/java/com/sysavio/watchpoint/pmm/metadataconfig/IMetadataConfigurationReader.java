/*
 * A registered service that reads the six metadata value lists, each sorted by a column the caller
 * names. It also hands out one option provider per list for the metadata forms.
 * MetadataOptionProvider looks this reader up in the service registry to fill its options.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Reads the metadata value lists (application types, content advisories, genres, products,
 * ratings, studios), sorted by a column, and offers them as option providers of the metadata forms.
 */
public interface IMetadataConfigurationReader extends Service {

    /**
     * sortColumn names the column to order by, and descending chooses the direction. The same pair
     * of arguments applies to every list getter below.
     */
    List<AppType> getAllAppTypes(String sortColumn, Boolean descending);

    List<ContentAdvisory> getAllContentAdvisories(String sortColumn, Boolean descending);

    List<Genre> getAllGenre(String sortColumn, Boolean descending);

    List<Product> getAllProducts(String sortColumn, Boolean descending);

    List<Rating> getAllRatings(String sortColumn, Boolean descending);

    List<Studio> getAllStudios(String sortColumn, Boolean descending);

    /**
     * Each provider offers the same list as the matching getter above, shaped as variable options.
     */
    IVariableOptionProvider getAppTypeOptionProvider();

    IVariableOptionProvider getContentAdvisoryOptionProvider();

    IVariableOptionProvider getGenreOptionProvider();

    IVariableOptionProvider getProductOptionProvider();

    IVariableOptionProvider getRatingOptionProvider();

    IVariableOptionProvider getStudioOptionProvider();
}
