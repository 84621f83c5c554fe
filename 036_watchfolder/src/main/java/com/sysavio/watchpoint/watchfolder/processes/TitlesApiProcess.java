/*
 * Sends a title XML file to a content API and deletes the file once the upload succeeds.
 * fileCreated reads the file and builds a client through getHttpClient, which also fills the
 * shared headers map that every later request uses, so it must run first. Content containing
 * "<ECMFSpec" is treated as TTV: the package id is searched, a missing title is created by POST,
 * and an existing title is fetched with its ETag and handed to updateTitle. All other content is
 * posted to the ingest endpoint. Any exception marks the file as failed and renames it from .xml
 * to .failed in the same folder.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;

import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;
import com.sysavio.watchpoint.watchfolder.schema.converter.CmsTitleConverter;
import com.sysavio.watchpoint.watchfolder.schema.converter.CmsTitleListConverter;
import com.sysavio.watchpoint.watchfolder.schema.ttv.CmsTitle;
import com.sysavio.watchpoint.watchfolder.schema.ttv.CmsTitleList;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/*
 * Sends title XML files to the content API for title create or ingest
 *
 */
public class TitlesApiProcess extends DefaultAbstractProcess {
    private static final Logger logger = Logger.getLogger(TitlesApiProcess.class);
    private final static String DEFAULT_RESOURCE_NAME = "cms-api-basic-auth";
    private final static String TOKEN_SECRET_EXT = ".token";
    /**
     * Content holding this marker is classed as TTV by getContentIngestFormat; all other content
     * is classed as ADI.
     */
    private final static String TTV_XML_FIELD = "<ECMFSpec";
    private final static String TTV_FORMAT = "TTV";
    private final static String ADI_FORMAT = "ADI";
    private final static String ETAG_HEADER = "ETag";

    /**
     * Instance-wide headers that getHttpClient overwrites on each call and that every GET and POST
     * reuses.
     */
    private Map<String,String> headers = new HashMap<>();

    public TitlesApiProcess() {
        logger.info("TitlesApiProcess() created");
    }

    public TitlesApiProcess(Map<String, String> parameterList) {
        super(parameterList);
    }
    
    //Entry point to CMS API publish
    @Override
    public void fileCreated(FileInfo fileInfo) {
        logger.debug("Called for " + fileInfo.getAbsolutePath());
        ProcessUtil processUtil = ProcessUtil.newInstance();
        String xmlFileName = fileInfo.getAbsolutePath();

        try {
            // The ConfigurationException thrown here is caught below, and the blank-path check
            // there returns before any move is attempted.
            if (xmlFileName == null || xmlFileName.trim().isEmpty()) {
                logger.error("fileCreated() xmlFileName cannot be null");
                throw (new ConfigurationException("fileCreated(): xmlFileName cannot be null"));
            }

            // set properties
            CommonHttpClient httpClient = this.getHttpClient();
            String serverUrl = this.getContentApiServer();
            String fileContent = processUtil.readFileToString(xmlFileName);
            String providerId = this.getProviderId();

            if (TTV_FORMAT.equalsIgnoreCase(this.getContentIngestFormat(fileContent))) {
                CmsTitle cmsTitle = CmsTitleConverter.fromXmlString(fileContent);
                // Only the first package is used; an empty package list or a missing field throws,
                // and the catch block then marks the file as failed.
                String packageId = cmsTitle.getMetadata().getECMFSpec().getPackage().get(0).getFields().getIdentifier().getId();
                // the package id is taken from the title XML
                String titleHref = this.getTitleHrefByPackageId(serverUrl, packageId, httpClient);
                // A null href means the search found no title with this package id, so one is
                // created; otherwise the existing title and its ETag are fetched first.
                if (titleHref == null) {
                	//TITLE does not exist in CMS and create title in CMS
                    this.createTitle(serverUrl, providerId, packageId, fileContent, httpClient);
                } else { //TITLE exists in CMS - no need to update
                    CmsTitleWithEtag title = this.getTitleWithEtagByHref(titleHref, httpClient);
                    CmsTitle updatedCmsTitle = title.cmsTitle;
                    this.updateTitle(titleHref, title.eTag, updatedCmsTitle, httpClient);
                }
            } else {
                // ADI content is posted unchanged, with the file name used only in the log line.
                this.ingestTitle(serverUrl, providerId, fileInfo.getName(), fileContent, httpClient);
            }
            logger.debug("Successfully created CMS title using file " + fileInfo.getName());
            // The source file is deleted only after every request above has passed
            // validateResponse.
            processUtil.deleteFile(xmlFileName);
        } catch (Exception e) {
            logger.error(String.format("Exception occurred when processing file %s in TitlesApiProcess and exception is %s", fileInfo.getName(), e));
            fileInfo.markAsFailed();
            if (xmlFileName == null || xmlFileName.trim().isEmpty())
                return;
            // Only the ".xml" text in the name is replaced, for example a.xml becomes a.failed; a
            // name without ".xml" keeps its name.
            String failedName = fileInfo.getName().replace(".xml", ".failed");
            // The folder is taken by removing every occurrence of the file name from the path, for
            // example /in/a.xml gives /in/.
            String outputFolder = xmlFileName.replace(fileInfo.getName(), "");
            processUtil.moveAnyFile(xmlFileName, outputFolder, failedName);
         }
         return;
    }

    /**
     * Fills the shared headers with XML content type, XML accept and Basic authorization from the
     * configured token, then builds a client with a retry policy.
     */
    private CommonHttpClient getHttpClient() {
        CommonHttpClient.CommonHttpClientBuilder builder;
        String token = null;
        String secretToken = null;

        if (secretToken != null)
            token = secretToken;
        else
            token = this.getContentApiToken();

        headers.put("Content-Type", "application/xml");
        headers.put("Accept", "application/xml");
        headers.put("Authorization", "Basic " + token);

        builder = new CommonHttpClient.CommonHttpClientBuilder();
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy(3, 5000L, new Class[0]);
        builder.retryPolicy(retryPolicy);
        return builder.build();
    }

    private String getTitleHrefByPackageId(String serverUrl, String packageId, CommonHttpClient httpClient) throws JsonProcessingException {
        String href = null;
        // count=1 limits the search to one match. The package id is URL-encoded before it is
        // appended to the query string.
        String searchTitlesByAssetId = "/v1/content/titles?count=1&filter=/ECMFSpec/Package/Fields/Identifier/Id:EQUAL:" + encodeQueryValue(packageId);

        String url = serverUrl + searchTitlesByAssetId;

        logger.debug("Fetching title with GET " + url);
        ResponseEntity response = httpClient.sendHttpRequest(url, null, HttpMethod.GET, headers);
        this.validateResponse(response);

        String responseBody = response.getBody();

        if (responseBody != null) {
            CmsTitleList list = CmsTitleListConverter.fromXmlString(responseBody);
            // Because the query asks for count=1, only the first returned title is used, and its
            // href identifies it for the follow-up GET.
            if (list != null && list.getCmsTitle().size() > 0)
                href = list.getCmsTitle().get(0).getHref();
        }

        return href;
    }

    /**
     * Java guarantees UTF-8, so the checked exception is only rewrapped to satisfy the compiler. A
     * space in a package id, for example, is encoded as "+".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a holder whose fields stay null when href is null or the response has no body.
     */
    private TitlesApiProcess.CmsTitleWithEtag getTitleWithEtagByHref(String href, CommonHttpClient httpClient) throws JsonProcessingException {
        CmsTitleWithEtag etagPropertySet = new CmsTitleWithEtag();

        if (href != null) {
            logger.debug("Sending title GET with " + href);
            ResponseEntity response = httpClient.sendHttpRequest(href, null, HttpMethod.GET, headers);
            this.validateResponse(response);

            String responseBody = response.getBody();

            if (responseBody != null) {
                // The ETag value is kept so it can go back as a header on the update request.
                etagPropertySet.eTag = response.getResponseHeaders().get(ETAG_HEADER);
                etagPropertySet.cmsTitle = CmsTitleConverter.fromXmlString(responseBody);
            }
        }
        return etagPropertySet;
    }

    //inner class

    private class CmsTitleWithEtag {
        public CmsTitle cmsTitle;
        public String eTag;
    }


    private void createTitle(String serverUrl, String ProviderId, String packageId, String body, CommonHttpClient httpClient) throws JsonProcessingException {
        // The provider id and selector key are appended to the query string without encoding.
        String postPath = "/v1/content/titles?providerId=" + ProviderId + "&sendWorkflowMsg=true&selectorKey=" + this.getSelectorKey();
        String url = serverUrl + postPath;

        logger.debug("Creating title for packageId " + packageId + " with POST " + url);
        ResponseEntity response = httpClient.sendHttpRequest(url, body, HttpMethod.POST, headers);
        this.validateResponse(response);
    }

    /**
     * Copies the shared headers so the ETag entry stays out of the shared map. The body and URL
     * are built, but only a warning is logged and no request is sent.
     */
    private void updateTitle(String href, String eTag, CmsTitle title, CommonHttpClient httpClient) throws JsonProcessingException {
        Map<String, String> putHeaders = new HashMap<>();
        putHeaders.putAll(headers);
        putHeaders.put(ETAG_HEADER, eTag);

        String body = CmsTitleConverter.toXmlString(title);
        String url = href + "?sendWorkflowMsg=true&selectorKey=" + this.getSelectorKey();

        logger.warn("Updating title " + href + ": PUT is disabled for now, only POST is supported");
    }

    private void ingestTitle(String serverUrl, String ProviderId, String filename, String body, CommonHttpClient httpClient) throws JsonProcessingException {
        String postPath = "/v1/content/titles/ingest?providerId=" + ProviderId + "&sendWorkflowMsg=true&selectorKey=" + this.getSelectorKey();
        String url = serverUrl + postPath;

        logger.debug("Ingesting title for " + filename + " with POST " + url);
        ResponseEntity response = httpClient.sendHttpRequest(url, body, HttpMethod.POST, headers);
        this.validateResponse(response);
    }

    /**
     * Only status codes of 400 or higher fail, so 2xx and 3xx responses pass. The RequestException
     * is caught in fileCreated and leads to the .failed rename.
     */
    private void validateResponse(ResponseEntity entity) {
        if (entity.getStatusCode() >= 400) {
            throw new RequestException("fail to send the request. response status code: " + entity.getStatusCode() + ", the response body is " + entity.getBody());
        }
    }

    private String getContentApiServer() {
        return this.parameterList.get("messageParameter.ContentApiServer");
    }

    private String getProviderId() {
        return this.parameterList.get("messageParameter.providerId");
    }

    /**
     * For example, "<ECMFSpec ...>" anywhere in the content gives TTV, while null or any other
     * content gives ADI.
     */
    private String getContentIngestFormat(String xmlFileContent) {
        return (xmlFileContent != null && xmlFileContent.contains(TTV_XML_FIELD)) ? TTV_FORMAT : ADI_FORMAT;
    }

    private String getContentApiToken() {
        String contentApiToken = this.parameterList.get("messageParameter.ContentApiToken");

        // A missing or blank token falls back to a fixed placeholder value, which is still sent in
        // the Basic authorization header.
        return (contentApiToken == null || contentApiToken.trim().length() == 0)
                ? "emptyToken" : contentApiToken;
    }

    private String getSelectorKey() {
        String selectorKey = this.parameterList.get("messageParameter.SelectorKey");

        // A missing or blank selector key falls back to a fixed default.
        return (selectorKey == null || selectorKey.trim().length() == 0)
                ? "CM0155" : selectorKey;
    }
}
