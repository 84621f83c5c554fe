/*
 * Runs the watchfolder end to end against a local HttpServer. The server serves an RSS feed, a
 * JSON feed and their media files, plus a titles endpoint that records POSTs and an endpoint that
 * always fails. Class setup starts the server, writes a configuration of four watched entries that
 * point back at it, then starts the watchfolder. The tests wait for the messages, files and
 * recorded POSTs those processes produce, and one test reads a feed directly with
 * RssFeedXmlReader. The run suffix keeps ids and file names apart from other runs, and teardown
 * removes the FEED_STORAGE files that carry it.
 */
package com.sysavio.watchpoint.watchfolder.core;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.directory;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.message;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.newFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.startWatchfolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.stopWatchfolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.value;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.waitFor;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.watchpoint.watchfolder.util.RssFeed;
import com.sysavio.watchpoint.watchfolder.util.RssFeedXmlReader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Feed ingest from a local HTTP server: an RSS feed becomes ADI files and downloaded content,
 * announced by the download-then-notify process; a JSON feed becomes title (TTV) files that the
 * titles process posts to the content REST API of the same server.
 */
public class FeedIngestTest {
    private static final String PROCESSES = "com.sysavio.watchpoint.watchfolder.processes.";
    /**
     * Fixed absolute directory outside the temporary folder. Setup creates it, and teardown
     * deletes from it only the files whose names contain run.
     */
    private static final File FEED_STORAGE = new File("/opt/sysavio/cms/watchfolder/rss");

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static HttpServer server;
    private static String base;
    /**
     * Suffix from System.nanoTime that goes into the RSS guid, the JSON obj_id and both rssFeedId
     * values. The ADI, video and TTV file names asserted below, and the files cleaned from
     * FEED_STORAGE, therefore belong to this run only.
     */
    private static final String run = Long.toString(System.nanoTime());
    /**
     * Written by server handler threads and read by the test thread, hence the synchronized
     * wrapper.
     */
    private static final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    private static File rssDownload;
    private static File titles;
    private static File rejected;

    /**
     * Sends a UTF-8 body with the given status. An empty body is announced with length -1, which
     * HttpServer treats as no response body, as for the 201 reply to a POST.
     */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        FEED_STORAGE.mkdirs();
        // Port 0 lets the system pick a free port. base is read from the bound address, so the
        // feed bodies and the configuration use the real port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One item whose media:group holds a thumbnail and a video content element. The video's
        // media:description equals the configured rssFeedVideoSourceDesc, so RssFeedXmlReader
        // takes its url as the videoUrl.
        server.createContext("/feed.xml", e -> reply(e, 200,
                "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title><description>News</description>"
                + "<item><guid>r" + run + "</guid><title>Item one</title><description>First</description>"
                + "<pubDate>Mon, 1 Jan 2024 10:00:00 +0000</pubDate><media:group>"
                + "<media:content medium=\"video\" url=\"" + base + "/video1.mp4\"><media:description>H264 MP4</media:description></media:content>"
                + "<media:content medium=\"thumbnail\" url=\"" + base + "/thumb1.jpg\"/></media:group></item></channel></rss>"));
        // The title mixes an entity reference and a CDATA section, so its text can reach the
        // reader as several character events that must be joined into 'Tom & Jerry'. The content
        // element has no medium and no description, so its url is read as non-thumbnail but never
        // becomes a videoUrl.
        server.createContext("/plain.xml", e -> reply(e, 200,
                "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item><guid>p1</guid><title>Tom &amp; <![CDATA[Jerry]]></title>"
                + "<media:content url=\"" + base + "/video1.mp4\"/></item></channel></rss>"));
        server.createContext("/video1.mp4", e -> reply(e, 200, "video-bytes"));
        server.createContext("/thumb1.jpg", e -> reply(e, 200, "jpg"));
        // Only a query ending in start=0 gets the single doc. Any other page gets an empty docs
        // array with the same numFound of 1.
        server.createContext("/feed.json", e -> reply(e, 200, e.getRequestURI().getQuery().endsWith("start=0")
                ? "{\"numFound\":1,\"docs\":[{\"obj_id\":\"j" + run + "\",\"c_ts_updated_l\":1700000000000,"
                  + "\"c_title_s\":\"Json title\",\"c_description_s\":\"About\","
                  + "\"media_urls\":[{\"media_url\":\"" + base + "/video1.mp4\",\"bitrate\":100}],"
                  + "\"thumbnails\":[{\"url\":\"" + base + "/thumb1.jpg\"}]}]}"
                : "{\"numFound\":1,\"docs\":[]}"));
        // A POST is recorded as request URI, newline, body, and is answered 201 with no body. Any
        // other method gets an empty resourceList.
        server.createContext("/v1/content/titles", e -> {
            if ("POST".equals(e.getRequestMethod())) {
                posted.add(e.getRequestURI() + "\n" + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(e, 201, "");
            } else {
                reply(e, 200, "<resourceList></resourceList>");
            }
        });
        // Always answers 500. As the ContentApiServer of the rejected entry, its prefix also
        // matches the longer paths under /down.
        server.createContext("/down", e -> reply(e, 500, "unavailable"));
        server.start();

        rssDownload = newFolder(tmp.getRoot(), "rss");
        titles = newFolder(tmp.getRoot(), "titles");
        rejected = newFolder(tmp.getRoot(), "rejected");
        // Four watched entries. The RSS feed URL downloads into rss. The JSON feed URL writes TTV
        // files into titles, without downloading content or notifying. The titles folder and the
        // rejected folder are handled by TitlesApiProcess, with the server or the failing /down
        // base as ContentApiServer.
        writeConfiguration(
                directory(base + "/feed.xml", "", PROCESSES + "DefaultAndHttpProcess",
                        "<isRssFeed>true</isRssFeed><rssFeedId>x" + run + "</rssFeedId>"
                        + "<rssFeedVideoSourceDesc>H264 MP4</rssFeedVideoSourceDesc><rssFeedVideoExtension>mp4</rssFeedVideoExtension>",
                        "messageUID", "CM9101", "dateFormat", "yyyyMMdd", "messageParameter.providerId", "prov",
                        "downloadDir", rssDownload.getPath()),
                directory(base + "/feed.json", "", PROCESSES + "DefaultAndHttpProcess",
                        "<isRssFeed>true</isRssFeed><rssFeedId>j" + run + "</rssFeedId><rssFeedFormat>JSON</rssFeedFormat>"
                        + "<ingestFormat>TTV</ingestFormat><skipContentDownload>true</skipContentDownload>"
                        + "<skipProcessorNotification>true</skipProcessorNotification>",
                        "messageParameter.providerId", "prov", "downloadDir", titles.getPath()),
                directory(titles.getPath(), "ttv_.*\\.xml", PROCESSES + "TitlesApiProcess", null,
                        "messageParameter.providerId", "prov", "messageParameter.ContentApiServer", base),
                directory(rejected.getPath(), ".*\\.xml", PROCESSES + "TitlesApiProcess", null,
                        "messageParameter.providerId", "prov", "messageParameter.ContentApiServer", base + "/down"));
        // Started last, once the server is listening and the configuration names its port.
        startWatchfolder();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopWatchfolder();
        server.stop(0);
        // listFiles returns null when the directory cannot be listed, hence the check.
        File[] state = FEED_STORAGE.listFiles((d, n) -> n.contains(run));
        if (state != null) {
            for (File f : state) {
                f.delete();
            }
        }
    }

    @Test
    public void ingestsAnRssFeedAndDownloadsItsContent() throws Exception {
        // The ADI file name comes from the item guid, r plus run. Its text must hold the item
        // title and the video file name built from the same guid and the mp4
        // rssFeedVideoExtension.
        String adiMsg = message(10000, "CM9101", "ADI_r" + run + ".xml");
        assertNotNull("no message for the ADI written from the feed", adiMsg);
        File adi = new File(rssDownload, "ADI_r" + run + ".xml");
        assertTrue(adi.isFile());
        String text = new String(Files.readAllBytes(adi.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Item one") && text.contains("video_r" + run + ".mp4"));

        // The video gets its own CM9101 message, whose filePath is the local file under
        // downloadDir. The file holds exactly the bytes the server sent.
        String videoMsg = message(10000, "CM9101", "video_r" + run + ".mp4");
        assertNotNull("no message for the downloaded video", videoMsg);
        File video = new File(rssDownload, "video_r" + run + ".mp4");
        assertEquals(video.getPath(), value(videoMsg, "filePath"));
        assertEquals("video-bytes", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void readsAnItemWithSplitTitleTextAndContentWithoutMedium() throws Exception {
        // Reads the feed without the watchfolder, to check text joining and the content element
        // that has no medium.
        RssFeed feed = new RssFeedXmlReader("H264 MP4").readFeed(base + "/plain.xml");
        assertEquals(1, feed.getItems().size());
        assertEquals("Tom & Jerry", feed.getItems().get(0).getTitle());
    }

    @Test
    public void ingestsAJsonFeedAndPostsTheTitles() throws Exception {
        waitFor(10000, () -> !posted.isEmpty());
        // The assertion after waitFor gives the failure message if nothing was posted in time.
        assertFalse("no title posted to the content API", posted.isEmpty());
        String post = posted.get(0);
        // The POST goes to the titles path with providerId from messageParameter.providerId as a
        // query parameter. Its body carries the JSON title and obj_id.
        assertTrue(post, post.startsWith("/v1/content/titles?providerId=prov"));
        assertTrue(post, post.contains("Json title") && post.contains("j" + run));
        // The TTV file written for obj_id j plus run is expected to be gone once its title has
        // been posted.
        File ttv = new File(titles, "TTV_j" + run + ".xml");
        waitFor(3000, () -> !ttv.exists());
        assertFalse("posted title file not removed", ttv.exists());
    }

    @Test
    public void setsATitleTheApiRefusesAsideAsFailed() throws Exception {
        // A file in rejected goes to the /down base, which answers 500. The file is then expected
        // to be renamed from .xml to .failed, rather than left in place or deleted.
        Files.write(new File(rejected, "refused.xml").toPath(), "<ADI/>".getBytes(StandardCharsets.UTF_8));
        File failed = new File(rejected, "refused.failed");
        waitFor(8000, failed::isFile);
        assertTrue("refused title not renamed to .failed", failed.isFile());
        assertFalse(new File(rejected, "refused.xml").exists());
    }
}
