/*
 * Converts a spreadsheet workbook into a planner XML file. convert opens the workbook, finds the
 * sheet named by METADATA_WORKSHEET_NAME, locates the row carrying the active-line marker and
 * passes each row from there on to processRow. processRow groups rows by their reformatted action
 * date, so each distinct date gets one planner under the single planners root, and each row
 * becomes a Title holding an ADI tree built from the title columns plus up to four optional child
 * assets. Every value is fetched through getContent, which finds its column by searching for the
 * header text, so a missing header fails the row and with it the whole conversion. After all rows
 * succeed, planners without title elements are dropped and the document is written with an
 * encoding chosen per provider; providerID is the only instance state and is filled from the first
 * dated row this instance sees.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest.converter;

import com.sysavio.watchpoint.cms.util.TemplateProperties;
import com.sysavio.watchpoint.cms.util.schedule.ingest.ADIConstants;
import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionPropertyReader;
import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionResult;
import com.sysavio.watchpoint.cms.util.schedule.ingest.FileType;
import com.sysavio.watchpoint.cms.util.schedule.ingest.PlannerConstants;
import com.sysavio.watchpoint.cms.util.schedule.ingest.TVNConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for converting TVN schedule file (in .xls format) into CMS schedule
 * format. It reads the rows of the metadata work sheet, starting at the active line, builds a
 * planner document from them and saves it to the output file.
 */
public class TVNToCMSScheduleConverter implements IScheduleConverter
{
    /**
     * Logger for this class and subclasses
     */
    private static final Logger logger = Logger.getLogger(TVNToCMSScheduleConverter.class);

    /**
     * Valid extension for input files
     */
    private static final String VALID_FILE_EXTN = "xls";

    /**
     * File extension separator to extract extension from file names
     */
    private static String FILE_NAME_EXTN_SEPARATOR = ".";

    /**
     * Date format used in the input doc
     */
    private static String PROVIDER_TIME_FORMAT = "MM/dd/yy";
    /**
     * Target format for action dates, i.e. the text stored in each planner's date element and
     * compared when grouping rows; it is read from TemplateProperties once, when the class is
     * initialised.
     */
    private static String PMM_DATETIME_FORMAT =
            TemplateProperties.getString("PMM.date.time.format");

    /**
     * Date format used in the output doc for ADI input
     */
    private static String ADI_DATE_FORMAT = TemplateProperties.getString("ADI.date.format");

    /**
     * Input pattern of the creation date column; SimpleDateFormat places a two-digit year within
     * the century window around the current date, so "03/15/09" reads as March 15, 2009.
     */
    private static String CREATION_DATE_FORMAT = "MM/dd/yy";
    /**
     * Input pattern of the two license window columns, four-digit year first, e.g. "2009/03/15";
     * creation and license dates are both rewritten into ADI_DATE_FORMAT.
     */
    private static String LICENSING_DATE_FORMAT = "yyyy/MM/dd";

    /**
     * Provider ID written into every planner element and used to choose the output encoding. It is
     * set from the PROVIDER_ID column of the first row that has an action date and is never reset,
     * so it keeps that value for the rest of this run and for any later convert call on the same
     * instance.
     */
    private String providerID = null;

    /**
     * Main method to call to convert input file to given ouput file. This method will be called for
     * conversion for each input file.
     * 
     * @param xlsFilepath the input file to be converted. This has to be an excel file with
     *        extension .xls
     * @param outputPath the output file location where the converted file will be stored
     * @return conversion result object containing failure messgae if any, the file type and spec
     *         information about the converted file
     * @see ConversionResult class
     * @see FileType class
     */
    @Override
    public ConversionResult convert(String xlsFilepath, String outputPath)
    {
        // The result is filled in stages: file type and spec once the document exists, and an
        // error message (plus failed title for a row failure) when something goes wrong; a run
        // that reaches the end without error carries no error message.
        ConversionResult result = new ConversionResult();
        Workbook workbook = null;
        try
        {
            // Read or format failures of the workbook surface as IOException or BiffException,
            // both caught below and turned into an error message instead of being thrown.
            workbook = Workbook.getWorkbook(new File(xlsFilepath));

            Sheet sheet = workbook.getSheet(TVNConstants.METADATA_WORKSHEET_NAME);
            if (sheet == null)
            {
                result.setErrorMsg("No 'Metadata' work sheet found in input file: " + xlsFilepath);
                return result;
            }
            // Row count is taken once; rows are indexed from 0 and the loop below stops before
            // this count.
            int rowCount = sheet.getRows();

            // Data starts at the marker row itself, not the row after it, so the marker row is
            // processed like any other row.
            int dataRowStart = findActiveDataRow(sheet);

            logger.debug("Active data row: " + dataRowStart + ", outputPath=" + outputPath);
            if (dataRowStart == TVNConstants.INVALID_ROW)
            {
                String errorMsg = "No row with marker: 'the active line' found in xls";
                result.setErrorMsg(errorMsg);
                return result;
            }

            // prepare document to write out
            Document doc = createDocument();
            // createDocument returns null only when the DOM parser cannot be configured; in that
            // case no rows are processed and no file is written.
            if (doc != null)
            {
            	result.setFileType(FileType.PLANNER);
                result.setSpec(PlannerConstants.CABLELABS_VOD_SPEC);

                // Rows are processed in sheet order, but planners are found by date, so rows with
                // the same action date land in one planner even with other dates between them:
                // rows dated 03/15/09, 03/16/09, 03/15/09 give two planners, the first holding two
                // titles.
                for (int rowIndex = dataRowStart; rowIndex < rowCount; rowIndex++)
                {
                    try
                    {
                        // processRow reports every row failure as a RuntimeException, including a
                        // missing header column and an unparsable date.
                        processRow(sheet, rowIndex, doc, result);
                    }
                    catch (RuntimeException e)
                    {
                        // The first failing row ends the conversion: no later row is read and
                        // nothing is written. The message shows rowIndex + 1, the row number as a
                        // spreadsheet displays it, so index 9 is reported as row 10.
                        result.setErrorMsg("Error while processing row " + (rowIndex + 1) + " - "
                                + e.getMessage());
                        // The failed title is taken from the TITLE_ASSET_NAME column of the
                        // failing row.
                        String titleName = getContent(sheet, rowIndex, TVNConstants.TITLE_ASSET_NAME);
                        result.setFailedTitle(titleName);
                        return result;
                    }
                }// loop thru rows

                // Runs only after every row succeeded, just before the document is written to
                // outputPath.
                removeEmptyPlanners(doc);

                // print out the doc created
                print(doc, outputPath, providerID);
            }
        }
        catch (BiffException e)
        {
            // Only these two checked exceptions are caught here; a RuntimeException from print,
            // such as a failed write, passes through to the caller.
            String errorMsg = "Error while converting file: " + xlsFilepath + " : " + e.getMessage();
            result.setErrorMsg(errorMsg);
        }
        catch (IOException e)
        {
            String errorMsg = "Error while converting file: " + xlsFilepath + " : " + e.getMessage();
            result.setErrorMsg(errorMsg);
        }
        finally
        {
            // The workbook is closed on every path, including the early returns above.
            if (workbook != null)
            {
                workbook.close();
            }
        }

        return result;
    }

    /**
     * Adds the title of the given row to the planner for its action date. A row with data but
     * without an action date is an error; an empty row is skipped.
     */
    private void processRow(Sheet sheet, int rowIndex, Document doc, ConversionResult result)
            throws RuntimeException
    {
        // check the required columns
        String actionDate = getContent(sheet, rowIndex, TVNConstants.ACTION_DATE);
        // A row counts as dated when its action date cell holds any non-whitespace text; an
        // undated row is either skipped (all cells blank) or rejected.
        if (actionDate != null && actionDate.trim().length() != 0)
        {
            // Same cell value as actionDate, read again; it is parsed with PROVIDER_TIME_FORMAT
            // and re-emitted in PMM_DATETIME_FORMAT to key the planner.
            String currRowDate = getContent(sheet, rowIndex, TVNConstants.ACTION_DATE);
            // need to get providerID early on
            if (providerID == null)
            {
                // Only the first dated row feeds providerID; later rows with another provider ID
                // still go into planners carrying the first value.
                providerID = getContent(sheet, rowIndex, TVNConstants.PROVIDER_ID);
            }
            // Same spec value that convert puts on the result; it is written into the spec element
            // only when a new planner is created.
            String spec = PlannerConstants.CABLELABS_VOD_SPEC;

            logger.debug("currRowDate=" + currRowDate);
            // Formatting the date before the lookup means two spellings of one day, e.g. "3/15/09"
            // and "03/15/09", yield the same text and share a planner.
            Element titlesElement =
                    getTitlesElementForPlanner(doc,
                            formatDate(currRowDate, PROVIDER_TIME_FORMAT, PMM_DATETIME_FORMAT),
                            providerID, spec);
            // Create the <Title> element
            Element titleElement = doc.createElement(PlannerConstants.TITLE_ELEMENT);
            // The Title is attached before its content is built; if a later step throws, the
            // partly built Title stays in the document, but convert then returns without writing
            // it.
            titlesElement.appendChild(titleElement);

            // Create the <Asset> element
            Element assetElement = doc.createElement(PlannerConstants.ASSET_ELEMENT);
            titleElement.appendChild(assetElement);

            // create <ADI>
            Element adiElement = doc.createElement(ADIConstants.ADI_ELEMENT);
            // Nesting is Title > Asset > ADI; the ADI holds the package Metadata first and then
            // the title Asset, in that order.
            assetElement.appendChild(adiElement);

            // prepare <Metadata> element for top ADI
            Element packageMetadata = preparePackageMetadata(sheet, rowIndex, doc);
            adiElement.appendChild(packageMetadata);

            // prepare <Asset> within <ADI>
            Element asset = prepareAsset(sheet, rowIndex, doc);
            adiElement.appendChild(asset);
        }
        else
        {
            // An undated row is an error only if some other cell holds text; a fully blank row is
            // skipped without a message.
            if (rowHasData(sheet, rowIndex))
            {
                String errorMsg = "Action date not specified.";
                // Thrown unchecked so convert's per-row catch reports it together with the row
                // number.
                throw new RuntimeException(errorMsg);
            }
        }
    }

    /**
     * This method prepares Asset element which contains the title <Metadata> element and multiple
     * <Asset> elements.
     * 
     * @param sheet sheet to read data from xls
     * @param rowIndex the row index identifying the current row to be processed
     * @param doc document to write the data extracted from xls sheet
     * @return asset element prepared using data extracted from sheet
     */
    private Element prepareAsset(Sheet sheet, int rowIndex, Document doc)
    {
        // <Asset>
        Element asset = doc.createElement(ADIConstants.ASSET_ELEMENT);

        // Title metadata always comes first in the Asset, followed by the child assets in the
        // order movie, preview, poster, box cover.
        Element metadataTitleAsset = prepareMetadataTitleAsset(sheet, rowIndex, doc);
        asset.appendChild(metadataTitleAsset);

        // Each child asset is added only when its builder returns non-null, which happens exactly
        // when that asset's ID cell holds non-whitespace text.
        Element movieAsset = prepareMovieAsset(sheet, rowIndex, doc);
        if (movieAsset != null)
        {
            asset.appendChild(movieAsset);
        }

        Element previewAsset = preparePreviewAsset(sheet, rowIndex, doc);
        if (previewAsset != null)
        {
            asset.appendChild(previewAsset);
        }

        Element posterAsset = preparePosterAsset(sheet, rowIndex, doc);
        if (posterAsset != null)
        {
            asset.appendChild(posterAsset);
        }

        Element boxCoverAsset = prepareBoxCoverAsset(sheet, rowIndex, doc);
        if (boxCoverAsset != null)
        {
            asset.appendChild(boxCoverAsset);
        }

        return asset;
    }

    /**
     * Builds the title Metadata: an AMS element of class "title" followed by a fixed sequence of
     * App_Data entries, one per listed column. Every column here is read unconditionally, so each
     * header must exist in the header row or the row fails; a blank cell still produces an
     * App_Data with an empty value. Only the two license window values are converted, from
     * LICENSING_DATE_FORMAT to ADI_DATE_FORMAT.
     */
    private Element prepareMetadataTitleAsset(Sheet sheet, int rowIndex, Document doc)
    {
        // Create Metadata inside of <asset>, which belongs to title asset
        Element metadata = doc.createElement(ADIConstants.METADATA_ELEMENT);

        // create <ams> for title <Asset>
        String assetClass = "title";
        String assetId = getContent(sheet, rowIndex, TVNConstants.TITLE_ASSET_ID);
        String assetName = getContent(sheet, rowIndex, TVNConstants.TITLE_ASSET_NAME);
        logger.debug("title=" + assetClass + assetId + assetName);
        Element ams = createAMSElement(sheet, rowIndex, doc, assetClass, assetId, assetName);
        metadata.appendChild(ams);

        // Create <app_Data>
        String app = getContent(sheet, rowIndex, TVNConstants.PRODUCT);

        // Every App_Data in this element carries the row's PRODUCT value as its app attribute.
        Element appData =
                createAppDataElement(doc, app, ADIConstants.TITLE,
                    getContent(sheet, rowIndex, TVNConstants.TITLE));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.SUMMARY_SHORT,
                    getContent(sheet, rowIndex, TVNConstants.SUMMARY_SHORT));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.SUMMARY_MEDIUM,
                    getContent(sheet, rowIndex, TVNConstants.SUMMARY_MEDIUM));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.DISPLAY_RUN_TIME,
                    getContent(sheet, rowIndex, TVNConstants.DISPLAY_RUNTIME));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.RUN_TIME,
                    getContent(sheet, rowIndex, TVNConstants.MOVIE_RUNTIME));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.RATING,
                    getContent(sheet, rowIndex, TVNConstants.RATING));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.BILLING_ID,
                    getContent(sheet, rowIndex, TVNConstants.BILLING_ID));
        metadata.appendChild(appData);

        // A blank license date is passed through unchanged by formatDate; a value such as
        // "2009/03/15" is parsed as yyyy/MM/dd and rewritten in ADI_DATE_FORMAT.
        String licStart = getContent(sheet, rowIndex, TVNConstants.LISC_START_WINDOW);
        licStart = formatDate(licStart, LICENSING_DATE_FORMAT, ADI_DATE_FORMAT);
        appData = createAppDataElement(doc, app, ADIConstants.LICENSE_WINDOW_START, licStart);
        metadata.appendChild(appData);

        String licEnd = getContent(sheet, rowIndex, TVNConstants.LISC_END_WINDOW);
        licEnd = formatDate(licEnd, LICENSING_DATE_FORMAT, ADI_DATE_FORMAT);
        appData = createAppDataElement(doc, app, ADIConstants.LICENSE_WINDOW_END, licEnd);
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_BRIEF,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_BRIEF));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.PREVIEW_PERIOD,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_PREVIEW_PERIOD));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.PROVIDER_QA_CONTACT,
                    getContent(sheet, rowIndex, TVNConstants.PROVIDER_QA_CONTACT));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.CATEGORY,
                    getContent(sheet, rowIndex, TVNConstants.CATEGORY));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.GENRE,
                    getContent(sheet, rowIndex, TVNConstants.GENRE));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_CONTRACT_NAME,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_CONTRACT_NAME));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_SUGGESTED_PRICE,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_SUGGESTED_PRICE));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_B0X_OFFICE,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_B0X_OFFICE));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_STUDIO,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_STUDIO));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_EPISODE_NAME,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_EPISODE_NAME));
        metadata.appendChild(appData);

        // Episode_ID uses the same literal both as the App_Data name and as the header text
        // searched for in the sheet.
        appData =
                createAppDataElement(doc, app, "Episode_ID",
                    getContent(sheet, rowIndex, "Episode_ID"));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_SORT_NAME,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_SORT_NAME));
        metadata.appendChild(appData);

        appData =
                createAppDataElement(doc, app, ADIConstants.TITLE_SUMMARY_LONG,
                    getContent(sheet, rowIndex, TVNConstants.TITLE_SUMMARY_LONG));
        metadata.appendChild(appData);

        return metadata;
    }

    /**
     * Returns the movie Asset, or null when the MOVIE_ASSET_ID cell is null or blank. The other
     * movie columns are read only in the non-null case, so their headers are needed only for rows
     * that have a movie asset ID, while the MOVIE_ASSET_ID header itself is needed for every dated
     * row.
     */
    private Element prepareMovieAsset(Sheet sheet, int rowIndex, Document doc)
    {
        String movieAssetId = getContent(sheet, rowIndex, TVNConstants.MOVIE_ASSET_ID);
        if (movieAssetId != null && movieAssetId.trim().length() > 0)
        {
            // <Asset>
            Element movieAssetElement = doc.createElement(ADIConstants.ASSET_ELEMENT);
            // create <Metadate>
            Element metadataElement = doc.createElement(ADIConstants.METADATA_ELEMENT);
            movieAssetElement.appendChild(metadataElement);

            // <ams/>
            String assetClass = "movie";
            String assetName = getContent(sheet, rowIndex, TVNConstants.MOVIE_ASSET_NAME);
            Element ams = createAMSElement(sheet, rowIndex, doc, assetClass, movieAssetId, assetName);
            metadataElement.appendChild(ams);

            // Create <app_Data>s
            String app = getContent(sheet, rowIndex, TVNConstants.PRODUCT);
            // HDCONTENT and AUDIO_TYPE are row-level columns rather than movie-specific ones;
            // AUDIO_TYPE is shared with the preview asset.
            Element appData =
                    createAppDataElement(doc, app, ADIConstants.HDCONTENT,
                        getContent(sheet, rowIndex, TVNConstants.HDCONTENT));
            metadataElement.appendChild(appData);

            appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_CHECKSUM,
                        getContent(sheet, rowIndex, TVNConstants.MOVIE_CONTENT_CHECKSUM));
            metadataElement.appendChild(appData);

            appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_FILESIZE,
                        getContent(sheet, rowIndex, TVNConstants.MOVIE_FILE_SIZE));
            metadataElement.appendChild(appData);

            appData =
                    createAppDataElement(doc, app, ADIConstants.AUDIO_TYPE,
                        getContent(sheet, rowIndex, TVNConstants.AUDIO_TYPE));
            metadataElement.appendChild(appData);

            // create <Content>
            Element contentElement =
                    prepareContent(doc,
                        getContent(sheet, rowIndex, TVNConstants.MOVIE_CONTENT_FILE_NAME));
            // Content follows Metadata inside the asset; its value attribute is the movie file
            // name cell as read.
            movieAssetElement.appendChild(contentElement);
            return movieAssetElement;
        }
        else
        {
            return null;
        }
    }

    /**
     * Same pattern as the movie asset, keyed by PREVIEW_ASSET_ID; returns null when that cell is
     * null or blank.
     */
    private Element preparePreviewAsset(Sheet sheet, int rowIndex, Document doc)
    {
        String previewAssetId = getContent(sheet, rowIndex, TVNConstants.PREVIEW_ASSET_ID);
        if (previewAssetId != null && previewAssetId.trim().length() > 0)
        {
            // <Asset> element
            Element previewAssetElement = doc.createElement(ADIConstants.ASSET_ELEMENT);
            // create <Metadata>
            Element metadataElement = doc.createElement(ADIConstants.METADATA_ELEMENT);
            previewAssetElement.appendChild(metadataElement);

            // <ams />
            String assetClass = "preview";
            String assetName = getContent(sheet, rowIndex, TVNConstants.PREVIEW_ASSET_NAME);
            Element ams =
                    createAMSElement(sheet, rowIndex, doc, assetClass, previewAssetId, assetName);
            metadataElement.appendChild(ams);

            // Create <app_Data/>
            String app = getContent(sheet, rowIndex, TVNConstants.PRODUCT);
            Element appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_CHECKSUM,
                        getContent(sheet, rowIndex, TVNConstants.PREVIEW_CONTENT_CHECKSUM));
            metadataElement.appendChild(appData);

            appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_FILESIZE,
                        getContent(sheet, rowIndex, TVNConstants.PREVIEW_FILE_SIZE));
            metadataElement.appendChild(appData);

            appData =
                    createAppDataElement(doc, app, ADIConstants.AUDIO_TYPE,
                        getContent(sheet, rowIndex, TVNConstants.AUDIO_TYPE));
            metadataElement.appendChild(appData);

            // The preview's rating comes from the title's RATING column, so title and preview
            // always carry the same rating.
            appData =
                    createAppDataElement(doc, app, ADIConstants.RATING,
                        getContent(sheet, rowIndex, TVNConstants.RATING));
            metadataElement.appendChild(appData);

            // Run time comes from PREVIEW_RUNTIME, whereas the title's RUN_TIME entry uses
            // MOVIE_RUNTIME.
            appData =
                    createAppDataElement(doc, app, ADIConstants.RUN_TIME,
                        getContent(sheet, rowIndex, TVNConstants.PREVIEW_RUNTIME));
            metadataElement.appendChild(appData);

            // Create <Content/>
            Element contentElement =
                    prepareContent(doc, getContent(sheet, rowIndex, TVNConstants.PREVIEW_FILE_NAME));
            previewAssetElement.appendChild(contentElement);

            return previewAssetElement;
        }
        else
        {
            return null;
        }

    }

    /**
     * Poster asset keyed by POSTER_ASSET_ID; besides its AMS it carries only checksum and file
     * size App_Data, then the Content element, and it is null when the ID is blank.
     */
    private Element preparePosterAsset(Sheet sheet, int rowIndex, Document doc)
    {
        String posterAssetId = getContent(sheet, rowIndex, TVNConstants.POSTER_ASSET_ID);
        if (posterAssetId != null && posterAssetId.trim().length() > 0)
        {
            // <Asset>
            Element posterAssetElement = doc.createElement(ADIConstants.ASSET_ELEMENT);

            // <Metadata>
            Element metadataElement = doc.createElement(ADIConstants.METADATA_ELEMENT);
            posterAssetElement.appendChild(metadataElement);

            // <ams />
            String assetClass = "poster";
            String assetName = getContent(sheet, rowIndex, TVNConstants.POSTER_ASSET_NAME);
            Element ams =
                    createAMSElement(sheet, rowIndex, doc, assetClass, posterAssetId, assetName);
            metadataElement.appendChild(ams);

            // Create <app_Data_s>
            String app = getContent(sheet, rowIndex, TVNConstants.PRODUCT);
            Element appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_CHECKSUM,
                        getContent(sheet, rowIndex, TVNConstants.POSTER_CHECKSUM));
            metadataElement.appendChild(appData);

            appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_FILESIZE,
                        getContent(sheet, rowIndex, TVNConstants.POSTER_FILE_SIZE));
            metadataElement.appendChild(appData);

            // create <content>
            Element contentElement =
                    prepareContent(doc, getContent(sheet, rowIndex, TVNConstants.POSTER_FILENAME));
            posterAssetElement.appendChild(contentElement);

            return posterAssetElement;
        }
        else
        {
            return null;
        }
    }

    /**
     * Box cover asset, the same shape as the poster asset and keyed by BOX_COVER_ASSET_ID; null
     * when that ID is blank.
     */
    private Element prepareBoxCoverAsset(Sheet sheet, int rowIndex, Document doc)
    {
        String boxCoverAssetId = getContent(sheet, rowIndex, TVNConstants.BOX_COVER_ASSET_ID);
        if (boxCoverAssetId != null && boxCoverAssetId.trim().length() > 0)
        {
            // <Asset>
            Element boxcoverAssetElement = doc.createElement(ADIConstants.ASSET_ELEMENT);

            // <Metadata>
            Element metadataElement = doc.createElement(ADIConstants.METADATA_ELEMENT);
            boxcoverAssetElement.appendChild(metadataElement);

            // <ams />
            String assetClass = "boxcover";
            String assetName = getContent(sheet, rowIndex, TVNConstants.BOX_COVER_ASSET_NAME);
            Element ams =
                    createAMSElement(sheet, rowIndex, doc, assetClass, boxCoverAssetId, assetName);
            metadataElement.appendChild(ams);

            // Create <appData_s>
            String app = getContent(sheet, rowIndex, TVNConstants.PRODUCT);
            Element appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_CHECKSUM,
                        getContent(sheet, rowIndex, TVNConstants.BOX_COVER_CONTENT_CHECKSUM));
            metadataElement.appendChild(appData);

            appData =
                    createAppDataElement(doc, app, ADIConstants.CONTENT_FILESIZE,
                        getContent(sheet, rowIndex, TVNConstants.BOX_COVER_FILE_SIZE));
            metadataElement.appendChild(appData);

            // create <content>
            Element contentElement =
                    prepareContent(doc, getContent(sheet, rowIndex, TVNConstants.BOX_COVER_FILE_NAME));
            boxcoverAssetElement.appendChild(contentElement);

            return boxcoverAssetElement;
        }
        else
        {
            return null;
        }
    }

    /**
     * True as soon as one cell holds non-whitespace text; every cell of the row is checked,
     * including the marker column and columns no header lookup uses.
     */
    private boolean rowHasData(Sheet sheet, int rowIndex)
    {
        // An empty array from getRow yields false, so such a row counts as blank.
        Cell[] cells = sheet.getRow(rowIndex);
        for (Cell c : cells)
        {
            // break on first non-empty cell
            if (c.getContents() != null && c.getContents().trim().length() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to remove planner elements that DON'T have title element
     * 
     * @param doc
     */
    private void removeEmptyPlanners(Document doc)
    {
        // Uses the single planners root added by createDocument; planners are removed from that
        // root, so only its direct children can be removed.
        Element planners = (Element) doc.getElementsByTagName(PlannerConstants.PLANNERS_ELEMENT).item(0);
        NodeList plannerList = doc.getElementsByTagName(PlannerConstants.PLANNER_ELEMENT);
        List<Element> plannersToDelete = new ArrayList<Element>();
        // Candidates are gathered first and removed in a second loop because the NodeList from
        // getElementsByTagName is live: removing while iterating would shift later planners down
        // and skip the one right after each removal.
        for (int i = 0; i < plannerList.getLength(); i++)
        {
            Element planner = (Element) plannerList.item(i);
            // A planner is kept if any descendant, at any depth, has the PLANNER_TITLE_ELEMENT
            // tag.
            if (planner.getElementsByTagName(PlannerConstants.PLANNER_TITLE_ELEMENT).getLength() == 0)
            {
                plannersToDelete.add(planner);
            }
        }
        for (Element planner : plannersToDelete)
        {
            planners.removeChild(planner);
        }
    }

    /**
     * Method to return the titles element for the row currently being processed. The current row
     * belongs to an existing planner if currRowDate is the same as that planner's date. If not, we
     * need to create a new <planner> element and find the titles element in that.
     * 
     * @param doc
     * @param currRowDate
     * @param providerID
     * @param spec
     * @return titles element for current row
     */
    private Element getTitlesElementForPlanner(Document doc, String currRowDate, String providerID,
            String spec)
    {
        // Check the date of each existing planner to
        // find the one matching the current date
        NodeList plannerList = doc.getElementsByTagName(PlannerConstants.PLANNER_ELEMENT);
        // Linear search over all planners, so each row costs time proportional to the number of
        // distinct dates seen so far; only the first date element of each planner is compared, by
        // exact string equality with the formatted date.
        for (int i = 0; i < plannerList.getLength(); i++)
        {
            Element currPlanner = (Element) plannerList.item(i);
            NodeList dateElements =
                    currPlanner.getElementsByTagName(PlannerConstants.PLANNER_DATE_ELEMENT);
            // Every planner here was built by createPlannerElement and given its date before being
            // attached, so item(0) finds that date element.
            if (dateElements.item(0).getTextContent().equals(currRowDate))
            {
                Element titlesElement =
                        (Element) currPlanner.getElementsByTagName(PlannerConstants.TITLES_ELEMENT)
                                .item(0);
                return titlesElement;
            }
        }
        // Didn't find an existing planner with the current row's date,
        // so need to create a new one and return the titles element
        Element plannerElement = createPlannerElement(doc);

        // A fresh planner holds one empty element of each kind, so item(0) on each lookup is the
        // element createPlannerElement just added.
        NodeList dateElements =
                plannerElement.getElementsByTagName(PlannerConstants.PLANNER_DATE_ELEMENT);
        dateElements.item(0).setTextContent(currRowDate);

        NodeList providerIDElements =
                plannerElement.getElementsByTagName(PlannerConstants.PROVIDERID_ELEMENT);
        // The providerID parameter shadows the field; the only caller passes the field value.
        providerIDElements.item(0).setTextContent(providerID);

        NodeList titlesElements =
                plannerElement.getElementsByTagName(PlannerConstants.TITLES_ELEMENT);
        NodeList specElements =
                ((Element) titlesElements.item(0))
                        .getElementsByTagName(PlannerConstants.PLANNER_SPEC_ELEMENT);
        // The spec element sits inside titles as its first child, so Title elements appended later
        // by processRow follow it.
        specElements.item(0).setTextContent(spec);

        // The planner is attached only after its date is set, so the search above never meets an
        // undated planner.
        doc.getElementsByTagName(PlannerConstants.PLANNERS_ELEMENT).item(0).appendChild(plannerElement);

        return (Element) titlesElements.item(0);
    }

    /**
     * Method to parse input date using the given fromFormat and return output formatted as given by
     * toFormat
     * 
     * @param dateToFormat date to format
     * @param fromFormat format of given date
     * @param toFormat format in which given date has to be converted
     * @return date in given format toFormat
     */
    private String formatDate(String dateToFormat, String fromFormat, String toFormat)
    {
        // Empty or whitespace-only input is returned as is without parsing, so blank optional date
        // cells stay blank in the output.
        if (dateToFormat.trim().length() > 0)
        {
            try
            {
                // A new pair of formatters is built on every call, so calls share no formatter
                // state. Parsing is lenient by default: "13/01/09" with MM/dd/yy rolls over to
                // January 1, 2010 instead of failing, and text after the matched pattern is
                // ignored.
                SimpleDateFormat from = new SimpleDateFormat(fromFormat);
                SimpleDateFormat to = new SimpleDateFormat(toFormat);
                return to.format(from.parse(dateToFormat));
            }
            catch (ParseException e)
            {
                String errorMsg = "Error parsing date: " + dateToFormat;
                // ParseException is wrapped unchecked so it travels up through processRow to
                // convert's per-row catch, whose message then names the row.
                throw new RuntimeException(errorMsg, e);
            }
        }
        else
        {
            return dateToFormat;

        }
    }

    /**
     * Find the cell which has the given search content and return the value of the given row in its
     * column. The found cell has to be in the header row.
     * 
     * @param row the row of interest in xls
     * @param searchContent the content to search in sheet rows
     * @return the content of the row and column found with the given searchContent value
     */
    private String getContent(Sheet sheet, int row, String searchContent)
    {
        // Resolves the column from its header text on every call; nothing is cached, so each cell
        // read searches the sheet again.
        int col = TVNConstants.INVALID_COLUMN;
        Cell contentCell;
        try
        {
            // Any runtime exception from the search, including dereferencing an absent match, is
            // reported as a missing column.
            contentCell = sheet.findCell(searchContent);
            col = contentCell.getColumn();
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException("Could not find column '" + searchContent + "'");
        }
        // The match counts only when the found cell lies in TVN_HEADER_ROW_INDEX; if the search
        // returns a data cell holding the same text, the column is reported missing even though a
        // header with that text exists.
        if (contentCell.getRow() == TVNConstants.TVN_HEADER_ROW_INDEX)
        {
            try
            {
                // Column comes from the header, row from the caller; the row in the message below
                // is the 0-based index, one less than the number convert reports.
                return sheet.getCell(col, row).getContents();
            }
            catch (RuntimeException e)
            {
                String errorMsg =
                        "Could not get content for column '" + searchContent + "' in row " + row;
                throw new RuntimeException(errorMsg);
            }
        }
        else
        {
            throw new RuntimeException("Could not find column '" + searchContent + "'");
        }
    }

    /**
     * Package-level Metadata: an AMS of class "package" plus one App_Data naming the
     * specification, whose value is the constant CABLELABS_VOD rather than a cell.
     */
    private Element preparePackageMetadata(Sheet sheet, int rowIndex, Document doc)
    {
        Element metadata = doc.createElement(ADIConstants.METADATA_ELEMENT);

        String assetClass = "package";
        String assetId = getContent(sheet, rowIndex, TVNConstants.PACKAGE_ASSET_ID);
        String assetName = getContent(sheet, rowIndex, TVNConstants.PACKAGE_ASSET_NAME);
        logger.debug("package=" + assetClass + assetId + assetName);
        Element ams = createAMSElement(sheet, rowIndex, doc, assetClass, assetId, assetName);
        metadata.appendChild(ams);

        String app = getContent(sheet, rowIndex, TVNConstants.PRODUCT);
        String name = ADIConstants.SPECIFICATION_VERSION;
        String value = PlannerConstants.CABLELABS_VOD;
        Element appData = createAppDataElement(doc, app, name, value);
        metadata.appendChild(appData);

        return metadata;
    }

    /**
     * Find the row number in the sheet where the active data row starts
     * 
     * @param sheet
     * @return row index of active data row of this sheet, or INVALID_ROW if there is none
     */
    private int findActiveDataRow(Sheet sheet)
    {
        // Scans from row 0 downward; the first row whose marker cell equals ACTIVE_LINE, ignoring
        // case, wins and any later markers are ignored.
        int rowCount = sheet.getRows();
        for (int i = 0; i < rowCount; i++)
        {
            Cell c = sheet.getCell(TVNConstants.ACTIVE_LINE_COLUMN, i);
            if (c.getContents().equalsIgnoreCase(TVNConstants.ACTIVE_LINE))
            {
                return i;
            }
        }
        return TVNConstants.INVALID_ROW;
    }

    /**
     * Creates an empty document to be filled in by the conversion
     * 
     * @return Document
     */
    private Document createDocument()
    {
        DocumentBuilderFactory domFactory;
        DocumentBuilder domBuilder;
        try
        {
            // Only the root planners element is added here; planners are appended to it as new
            // dates appear.
            domFactory = DocumentBuilderFactory.newInstance();
            domBuilder = domFactory.newDocumentBuilder();
            Document doc = domBuilder.newDocument();
            Element plannersElement = doc.createElement(PlannerConstants.PLANNERS_ELEMENT);
            doc.appendChild(plannersElement);

            return doc;
        }
        catch (ParserConfigurationException e)
        {
            // The configuration error is logged and reported to convert as null.
            logger.error("Error" + e.toString());
            return null;
        }
    }

    /**
     * Method to create planner element
     * 
     * @param doc
     * @return
     */
    private Element createPlannerElement(Document doc)
    {
        // Child order is provider ID, date, titles, and titles starts with the spec element; all
        // text is filled in afterwards by getTitlesElementForPlanner.
        Element plannerElement = doc.createElement(PlannerConstants.PLANNER_ELEMENT);

        Element partnerElement = doc.createElement(PlannerConstants.PROVIDERID_ELEMENT);
        plannerElement.appendChild(partnerElement);

        Element dateElement = doc.createElement(PlannerConstants.PLANNER_DATE_ELEMENT);
        plannerElement.appendChild(dateElement);

        // Create the <titles> element
        Element titlesElement = doc.createElement(PlannerConstants.TITLES_ELEMENT);
        plannerElement.appendChild(titlesElement);
        // Create the <tns:spec> element
        Element specElement = doc.createElement(PlannerConstants.PLANNER_SPEC_ELEMENT);
        titlesElement.appendChild(specElement);

        return plannerElement;
    }

    /**
     * Method to dump xml tree data to file
     * 
     * @param doc document to dump to the file
     * @param outputFile name of the file to contain the document
     * @param providerId partner id for encoding purposes
     */
    private void print(Document doc, String outputFile, String providerId)
    {
        try
        {
            // print to file
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // A transformer created without a stylesheet copies the DOM unchanged to the output.
            Transformer transformer = tFactory.newTransformer();

            // set encoding from the provider's property or the default
        	String encodingKey = ConversionPropertyReader.getEncodingKey(providerId);
            // Encoding comes from the provider-specific key when that property exists, otherwise
            // from the DEFAULT_ENCODING property; the same name is declared in the XML header and
            // used for the bytes written.
            String encoding = ConversionPropertyReader.hasProperty(encodingKey) ? 
            		ConversionPropertyReader.getProperty(encodingKey) : 
            			ConversionPropertyReader.getProperty(ConversionPropertyReader.DEFAULT_ENCODING);
            
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            
            // ACTUALLY WRITE XML TO FILE =================
            DOMSource source = new DOMSource(doc);
            // Opening the stream creates or truncates outputFile; write errors are wrapped as
            // RuntimeException below rather than reported through the ConversionResult.
            FileOutputStream fs = new FileOutputStream(outputFile);
            try
            {
                StreamResult result = new StreamResult(fs);
                transformer.transform(source, result);
            }
            finally
            {
                // The stream is closed on every path.
                fs.close();
            }
            // ============================================
        }
        catch (TransformerConfigurationException e)
        {
            // Each failure is logged and rethrown unchecked, so it reaches the caller of convert.
            logger.error("Error while printing output doc: ", e);
            throw new RuntimeException(e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            logger.error("Error while printing output doc: ", e);
            throw new RuntimeException(e);
        }
        catch (TransformerException e)
        {
            logger.error("Error while printing output doc: ", e);
            throw new RuntimeException(e);
        }
        catch (FileNotFoundException e)
        {
            logger.error("Error while printing output doc: ", e);
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            logger.error("Error while printing output doc: ", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Accepts a name only when the text after its last dot equals "xls" exactly and
     * case-sensitively: "sched.v2.xls" passes, "sched.XLS" and "sched.xlsx" do not. A name without
     * a dot is compared whole, since lastIndexOf gives -1 and substring(0) is the full name.
     */
    @Override
    public boolean canConvert(String inputFilename)
    {
        int index = inputFilename.lastIndexOf(FILE_NAME_EXTN_SEPARATOR);
        String xtn = inputFilename.substring(index + 1);

        return (xtn.equals(VALID_FILE_EXTN));
    }

    /*------------------------------------------------------------------
     * These 3 methods are used to reduce repetitive typing of some common tags
     * ==================================================================*/

    private Element createAMSElement(Sheet sheet, int rowIndex, Document doc, String assetClass,
            String assetId, String assetName)
    {
        // Builds the AMS attributes shared by all assets of a row: only class, ID and name differ
        // between package, title and child assets, while creation date, description, product,
        // provider, provider ID and versions are read from the same row each time.
        Element ams = doc.createElement(ADIConstants.AMS_ELEMENT);
        ams.setAttribute(ADIConstants.AMS_ASSET_CLASS_ATTR, assetClass);
        ams.setAttribute(ADIConstants.AMS_ASSET_ID_ATTR, assetId);
        ams.setAttribute(ADIConstants.AMS_ASSET_NAME_ATTR, assetName);

        String creationDate = getContent(sheet, rowIndex, TVNConstants.CREATION_DATE);
        // Creation date is parsed as MM/dd/yy and rewritten in ADI_DATE_FORMAT; a blank cell gives
        // an empty attribute.
        creationDate = formatDate(creationDate, CREATION_DATE_FORMAT, ADI_DATE_FORMAT);
        ams.setAttribute(ADIConstants.CREATION_DATE_ATTR, creationDate);

        String description = getContent(sheet, rowIndex, TVNConstants.DESCRIPTION);
        ams.setAttribute(ADIConstants.AMS_ASSET_DESCRIPTION_ATTR, description);

        String product = getContent(sheet, rowIndex, TVNConstants.PRODUCT);
        ams.setAttribute(ADIConstants.AMS_PRODUCT_ATTR, product);

        String provider = getContent(sheet, rowIndex, TVNConstants.PROVIDER);
        ams.setAttribute(ADIConstants.AMS_PROVIDER_ATTR, provider);

        // Provider ID here is read from the current row, whereas planner provider IDs come from
        // the providerID field.
        String providerId = getContent(sheet, rowIndex, TVNConstants.PROVIDER_ID);
        ams.setAttribute(ADIConstants.AMS_PROVIDERID_ATTR, providerId);

        String majorVersion = getContent(sheet, rowIndex, TVNConstants.VERSION_MAJOR);
        ams.setAttribute(ADIConstants.AMS_VERSION_MAJOR_ATTR, majorVersion);

        String minorVersion = getContent(sheet, rowIndex, TVNConstants.VERSION_MINOR);
        ams.setAttribute(ADIConstants.AMS_VERSION_MINOR_ATTR, minorVersion);

        // Verb is always written as an empty attribute.
        ams.setAttribute(ADIConstants.AMS_VERB_ATTR, "");

        return ams;
    }

    private Element createAppDataElement(Document doc, String app, String name, String value)
    {
        // One App_Data per name/value pair; a blank cell still produces the element, with an empty
        // value attribute.
        Element appData = doc.createElement(ADIConstants.APP_DATA_ELEMENT);
        appData.setAttribute(ADIConstants.APPDATA_APP_ATTR, app);
        appData.setAttribute(ADIConstants.APPDATA_NAME_ATTR, name);
        appData.setAttribute(ADIConstants.APPDATA_VALUE_ATTR, value);

        return appData;
    }

    private Element prepareContent(Document doc, String value)
    {
        // The value attribute is the file name taken from the cell, unchanged.
        Element content = doc.createElement(ADIConstants.CONTENT_ELEMENT);
        content.setAttribute(ADIConstants.CONTENT_VALUE_ATTR, value);
        return content;
    }

    /*==================================================================*/

}
