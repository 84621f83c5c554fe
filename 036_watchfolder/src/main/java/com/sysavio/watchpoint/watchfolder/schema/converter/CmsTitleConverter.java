/*
 * Builds a CMS title object tree from an RSS feed item, writes it out as XML with Jackson, and
 * parses such XML back into objects. The string entry point calls toCmsTitle, which adds one
 * package to the spec of a new CmsTitle. It then fills in the package identifiers and the title
 * block, plus a movie block and a poster block only when their URLs are present. Each asset's id
 * is the item id with a suffix. Writing and reading each build a fresh XmlMapper that uses JAXB
 * annotations, writes lists without wrapper elements and leaves out empty values; reading also
 * skips unknown elements. Mapping errors are logged and then rethrown to the caller.
 */
package com.sysavio.watchpoint.watchfolder.schema.converter;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.watchfolder.schema.ttv.CmsTitle;
import com.sysavio.watchpoint.watchfolder.schema.ttv.ContentType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.CustomFieldType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.CustomFieldsType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.DescriptionType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.DurationType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.ECMFSpecComplexType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.FileFieldTypes;
import com.sysavio.watchpoint.watchfolder.schema.ttv.FileType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.IdentifierType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.LocatorType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.MovieFieldTypes;
import com.sysavio.watchpoint.watchfolder.schema.ttv.MovieType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.PackageFieldTypes;
import com.sysavio.watchpoint.watchfolder.schema.ttv.PackageType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.PosterFieldTypes;
import com.sysavio.watchpoint.watchfolder.schema.ttv.PosterType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.ProviderInfoType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.TitleAssetType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.TitleFieldTypes;
import com.sysavio.watchpoint.watchfolder.schema.ttv.TitleType;
import com.sysavio.watchpoint.watchfolder.schema.ttv.TitleWithLanguageType;
import com.sysavio.watchpoint.watchfolder.util.RssFeedItem;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.time.Duration;

import org.apache.log4j.Logger;

/**
 * Holds no instance state; every method is static, and each call to write or read XML builds its
 * own mapper, so calls share only the logger.
 */
public class CmsTitleConverter {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CmsTitleConverter.class));

    /**
     * Every movie and poster file gets this text as its locator description and also as the value
     * of its LookupKey custom field.
     */
    private static final String original = "ORIGINAL";
    private static final String lookupKey = "LookupKey";

    /**
     * Translate and return CMS Title Xml string.
     * @param rssFeedItem
     * @param providerId
     * @return
     * @throws JsonProcessingException
     */
    public static String toXmlString(RssFeedItem rssFeedItem, String providerId) throws JsonProcessingException {
        // Only the XML step can throw the checked exception here; building the object tree
        // declares none.
        return(toXmlString(toCmsTitle(rssFeedItem, providerId)));
    }

    public static String toXmlString(CmsTitle cmsTitle) throws JsonProcessingException {
        try {
            JacksonXmlModule module = new JacksonXmlModule();
            // Lists such as package, movie, poster and file are written as repeated elements
            // straight under their parent, with no extra wrapping element; fromXmlString uses the
            // same setting, so output from here can be read back.
            module.setDefaultUseWrapper(false);

            XmlMapper mapper = new XmlMapper(module);
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            // NON_EMPTY leaves out null fields and empty strings or collections, so a title with
            // no video URL has no movie element at all, and an unset duration is not written.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

            // set annotations to be JAXB compatible
            mapper.setAnnotationIntrospector(new JaxbAnnotationIntrospector(mapper.getTypeFactory()));

            // Forces the root element name to cmsTitle, whatever root name the JAXB annotations on
            // CmsTitle give.
            return mapper.writer().withRootName("cmsTitle").writeValueAsString(cmsTitle);
        } catch (JsonProcessingException e) {
            logger.error("Unable to convert to xml string.", e);
            // The same exception is passed on after logging, so the caller still sees the failure.
            throw (e);
        }
    }

    /**
     * Translate TTV CMS Title XML string to CmsTitle Object.
     * @param s String
     * @return
     * @throws JsonProcessingException
     */
    public static CmsTitle fromXmlString(String s) throws JsonProcessingException {
        try {
            JacksonXmlModule module = new JacksonXmlModule();
            module.setDefaultUseWrapper(false);

            XmlMapper mapper = new XmlMapper(module);
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            // These two settings only affect writing and do not change how readValue parses; the
            // mapper is otherwise set up the same way as in toXmlString.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

            // ignore fail on unknown
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // set annotations to be JAXB compatible
            mapper.setAnnotationIntrospector(new JaxbAnnotationIntrospector(mapper.getTypeFactory()));

            // With unknown properties allowed, elements that match no CmsTitle field are skipped
            // instead of making the parse fail.
            return mapper.readValue(s, CmsTitle.class);
        } catch (JsonProcessingException e) {
            logger.error("Unable to convert string to CmsTitle object.", e);
            throw (e);
        }
    }

    /**
     * Translate RssFeedItem to CmsTitle Java object representation of XML.
     * @param rssFeedItem
     * @param providerId
     * @return
     */
    public static CmsTitle toCmsTitle(RssFeedItem rssFeedItem, String providerId) {
        // Create root document
        CmsTitle cmsTitle = new CmsTitle();
        // Requires a new CmsTitle to return non-null metadata and spec objects; the tree is built
        // into the spec returned here.
        ECMFSpecComplexType specField = cmsTitle.getMetadata().getECMFSpec();

        PackageType packageType = new PackageType();
        // The package is attached by adding it to the list that getPackage returns, so everything
        // the populate methods set on packageType ends up in cmsTitle.
        specField.getPackage().add(packageType);

        // Every generated title gets document id 0 and revision 1.
        specField.setDocumentId(BigInteger.valueOf(0));
        specField.setRevision(BigInteger.valueOf(1));

        // Populate metadata package
        populatePackageFields(packageType, rssFeedItem, providerId);
        // Each populate step writes a separate part of packageType, and only the movie and poster
        // steps can return without adding anything.
        populateTitle(packageType, rssFeedItem);
        populateMovie(packageType, rssFeedItem);
        populatePoster(packageType, rssFeedItem);

        return(cmsTitle);
    }

    /**
     * Populate Package block in the CMS title.
     * @param packageType
     * @param rssFeedItem
     * @param providerId
     */
    private static void populatePackageFields(PackageType packageType, RssFeedItem rssFeedItem, String providerId) {
        PackageFieldTypes fieldTypes = new PackageFieldTypes();
        packageType.setFields(fieldTypes);
        // item id
        IdentifierType identifierType = new IdentifierType();
        // The raw item id is the package identifier and also the base for the suffixed asset ids.
        // For example, item 123 gives 123, 123_T, 123_M and 123_P; a null id gives the text null_T
        // and so on.
        identifierType.setId(rssFeedItem.getId());
        fieldTypes.setIdentifier(identifierType);

        // provider id
        ProviderInfoType providerInfoType = new ProviderInfoType();
        fieldTypes.setProviderInfo(providerInfoType);

        IdentifierType provider = new IdentifierType();
        // The caller's providerId goes into the provider info block unchanged.
        provider.setId(providerId);
        providerInfoType.setIdentifier(provider);
    }

    /**
     * Populate Title block in the CMS title.
     * @param packageType
     * @param rssFeedItem
     */
    private static void populateTitle(PackageType packageType, RssFeedItem rssFeedItem) {
        // title block
        TitleAssetType titleAssetType = new TitleAssetType();
        packageType.setTitle(titleAssetType);
        // title - fields
        TitleFieldTypes fieldTypes = new TitleFieldTypes();
        titleAssetType.setFields(fieldTypes);
        // asset id....set the item ID but add a _T at the end
        IdentifierType identifierType = new IdentifierType();
        identifierType.setId((rssFeedItem.getId() + "_T"));
        fieldTypes.setIdentifier(identifierType);
        // asset class
        fieldTypes.setAssetClass("title");
        // asset name
        fieldTypes.setAssetName(rssFeedItem.getTitle());
        // titles
        fieldTypes.setTitle(new TitleType());
        fieldTypes.getTitle().setDisplayTitle(new TitleWithLanguageType());
        fieldTypes.getTitle().getDisplayTitle().setValue(rssFeedItem.getTitle());
        fieldTypes.getTitle().setShortTitle(new TitleWithLanguageType());
        fieldTypes.getTitle().getShortTitle().setValue(rssFeedItem.getTitle());
        // description
        fieldTypes.setDescription(new DescriptionType());
        fieldTypes.getDescription().setText(rssFeedItem.getDescription());
        // duration
        if (rssFeedItem.getDuration() > 0) {
            fieldTypes.setDuration(new DurationType());
            fieldTypes.getDuration().setDuration(toStringDate(rssFeedItem.getDuration()));
        }
    }

    /**
     * Populate Movie block in the CMS title.
     * @param packageType
     * @param rssFeedItem
     */
    private static void populateMovie(PackageType packageType, RssFeedItem rssFeedItem) {
        String videoUrl = rssFeedItem.getVideoUrl();
        // Only a null URL skips the movie block; an empty string still produces one whose URI is
        // empty.
        if(videoUrl == null) {
            return;
        }
        MovieType movieType = new MovieType();
        // Each package gets at most one movie, holding one file.
        packageType.getMovie().add(movieType);
        FileType fileType = new FileType();
        movieType.getFile().add(fileType);
        // file
        LocatorType locatorType = new LocatorType();
        fileType.setFields(new FileFieldTypes());
        fileType.getFields().setLocator(locatorType);
        // The same video URL is stored in the file locator and again in the movie content locator
        // further down.
        locatorType.setUri(videoUrl);
        locatorType.setDescription(new DescriptionType());
        locatorType.getDescription().setText(original);
        CustomFieldType customField = new CustomFieldType();
        customField.setName(lookupKey);
        customField.setValue(original);
        fileType.getFields().setCustomFields(new CustomFieldsType());
        // The custom field list is new at this point, so the LookupKey entry is its only item.
        fileType.getFields().getCustomFields().getCustomField().add(customField);
        // movie - fields
        MovieFieldTypes fieldTypes = new MovieFieldTypes();
        movieType.setFields(fieldTypes);
        IdentifierType identifierType = new IdentifierType();
        identifierType.setId((rssFeedItem.getId() + "_M"));
        fieldTypes.setIdentifier(identifierType);
        ContentType contentType = new ContentType();
        fieldTypes.setContent(contentType);
        LocatorType locatorTypeMovie = new LocatorType();
        contentType.setLocator(locatorTypeMovie);
        locatorTypeMovie.setUri(videoUrl);
        // asset class
        fieldTypes.setAssetClass("movie");
        // asset name
        fieldTypes.setAssetName(rssFeedItem.getTitle());
    }

    /**
     * Populate Poster block in the CMS title.
     * @param packageType
     * @param rssFeedItem
     */
    private static void populatePoster(PackageType packageType, RssFeedItem rssFeedItem) {
        String posterUrl = rssFeedItem.getThumbnailUrl();
        // Like the movie block, the poster is skipped only when the thumbnail URL is null.
        if(posterUrl == null) {
            return;
        }
        PosterType posterType = new PosterType();
        packageType.getPoster().add(posterType);
        FileType fileType = new FileType();
        posterType.getFile().add(fileType);
        // file
        LocatorType locatorType = new LocatorType();
        fileType.setFields(new FileFieldTypes());
        fileType.getFields().setLocator(locatorType);
        locatorType.setUri(posterUrl);
        locatorType.setDescription(new DescriptionType());
        locatorType.getDescription().setText(original);
        CustomFieldType customField = new CustomFieldType();
        customField.setName(lookupKey);
        customField.setValue(original);
        fileType.getFields().setCustomFields(new CustomFieldsType());
        fileType.getFields().getCustomFields().getCustomField().add(customField);
        // poster - fields
        PosterFieldTypes fieldTypes = new PosterFieldTypes();
        posterType.setFields(fieldTypes);
        IdentifierType identifierType = new IdentifierType();
        // The _P suffix keeps the poster id apart from the title and movie ids that come from the
        // same item id.
        identifierType.setId((rssFeedItem.getId() + "_P"));
        fieldTypes.setIdentifier(identifierType);
        ContentType contentType = new ContentType();
        fieldTypes.setContent(contentType);
        LocatorType locatorTypePoster = new LocatorType();
        contentType.setLocator(locatorTypePoster);
        // The poster URL is stored in both the file locator and the content locator, in the same
        // way as the movie.
        locatorTypePoster.setUri(posterUrl);
        // asset class
        fieldTypes.setAssetClass("poster");
        //asset name
        fieldTypes.setAssetName(rssFeedItem.getTitle());
    }

    private static String urlEncodeQueryParameters(String urlString) {
        String[] urlParts = urlString.split("\\?", 2);

        if(urlParts.length == 2) {
            try {
                return (urlParts[0] + "?" + URLEncoder.encode(urlParts[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // shouldn't happen
                logger.error("Unable to URL encode query paramters from " + urlString, e);
                return (urlString);
            }
        } else {
            return(urlString);
        }
    }

    /**
     * Formats a number of seconds as hours, minutes and seconds. Hours do not wrap at 24, so 90000
     * seconds gives 25:00:00, and %02d pads only up to two digits, so hours above 99 print in
     * full.
     */
    protected static String toStringDate(int durationInSeconds) {
        Duration duration = Duration.ofSeconds(durationInSeconds);
        long hours = duration.toHours();
        // Taking the remainder mod 60 keeps minutes and seconds within 0 to 59. For example, 3725
        // seconds gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds.
        long minutes = duration.toMinutes() % 60;
        long seconds = duration.getSeconds() % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
