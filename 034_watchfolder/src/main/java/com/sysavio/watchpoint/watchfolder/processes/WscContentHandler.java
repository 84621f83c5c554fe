/*
 * Converts a JSON metadata file into an XML ADI file written beside it, then deletes the JSON.
 * handle reads the file and pulls fields out of the JSON tree with Jackson path lookups. The
 * private helpers turn those fields into strings, and an AdiBuilder renders and writes the XML.
 * Media file names are not read from the JSON: each is the JSON file's derived base name plus a
 * fixed extension, set only when the matching URL key exists. The result is a FileInfo describing
 * the new XML file.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;
import com.sysavio.watchpoint.watchfolder.util.AdiBuilder;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Holds no fields, so newInstance just builds a fresh object, and one instance can serve any
 * number of handle calls.
 */
public class WscContentHandler {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WscContentHandler.class));

    /**
     * Used by getDurationInDateFormat; each part is zero-padded to at least two digits, so hours
     * above 99 simply widen the first field.
     */
    private static final String HHMMSS = "%02d:%02d:%02d";
    private static final String JSON_EXTENSION = ".json";
    private static final String XML_EXTENSION = ".xml";
    private static final String MP4_EXTENSION = ".mp4";
    private static final String JPG_EXTENSION = ".jpg";
    private static final String SCC_EXTENSION = ".scc";
    private static final String SRT_EXTENSION = ".srt";
    private static final String VTT_EXTENSION = ".vtt";

    public static WscContentHandler newInstance(){
        return new WscContentHandler();
    }

    /**
     * this methods reads in data from a provided json file
     *
     * @param providerId the provider id written into the ADI
     * @param jsonFileInfo the JSON file containing the metadata
     * @return adi file
     * @throws ConfigurationException
     * @throws IOException
     */
    public FileInfo handle(String providerId, FileInfo jsonFileInfo) throws IOException, ConfigurationException {
        // Arguments are checked before any file is read; a blank provider id is rejected because
        // it ends up as Provider_ID on every AMS element of the ADI.
        if (providerId == null || providerId.trim().isEmpty()) {
            logger.error("handle() providerId cannot be null");
            throw new ConfigurationException("WscContentHandler.Handler(): providerId cannot be null");
        }
        if (jsonFileInfo == null) {
            logger.error("handle() jsonFileInfo cannot be null");
            throw new ConfigurationException("WscContentHandler.Handler(): jsonFileInfo cannot be null");
        }
        // The absolute path drives everything that follows: it is read, turned into the .xml
        // output path and deleted at the end.
        String jsonFileName = jsonFileInfo.getAbsolutePath();
        if (jsonFileName == null || jsonFileName.trim().isEmpty()) {
            logger.error("handle() jsonFileName cannot be null");
            throw new ConfigurationException("WscContentHandler.Handler(): jsonFileName cannot be null");
        }

        logger.info("handle() called with files json=" + jsonFileName);

        try {
            // Base name shared by every media file name below and by the name in the returned
            // FileInfo; its exact form comes from CommonUtils.getName.
            final String fileName = CommonUtils.getName(new File(jsonFileName).getName());

            final ProcessUtil processUtil = ProcessUtil.newInstance();
            final String jsonData = processUtil.readFileToString(jsonFileName);

            ObjectMapper mapper = new ObjectMapper();

            // readTree throws JsonParseException on malformed text, which reaches the first catch
            // below before anything is written or deleted.
            JsonNode rootNode = mapper.readTree(jsonData);

            // path() never yields null: an absent field gives a missing node whose text is empty,
            // so an absent id is caught by the isEmpty test below rather than the null test.
            JsonNode idNode = rootNode.path("id");
            JsonNode titleNode = rootNode.path("title");
            JsonNode descriptionNode = rootNode.path("description");
            JsonNode durationNode = rootNode.path("duration");
            JsonNode tagsNode = rootNode.path("tags");

            JsonNode competitionIdNode = rootNode.path("competitionId");

            JsonNode creationSettingsNode = rootNode.path("creationSettings");
            JsonNode publishDateNode = rootNode.path("publishDate");
            JsonNode videoTypeNode = (creationSettingsNode != null) ? creationSettingsNode.path("videoType") : null;
            JsonNode creationTimePeriodNode = (creationSettingsNode != null) ? creationSettingsNode.path("creationTimePeriod") : null;

            // Only the presence of these keys matters; the URL values themselves are never read
            // here.
            boolean hasVideoUrlNode = rootNode.has("videoUrl");
            boolean hasVideoThumbnailUrlNode = rootNode.has("videoThumbnailUrl");
            boolean hasVideoSccUrlNode = rootNode.has("videoSccUrl");
            boolean hasVideoSrtUrlNode = rootNode.has("videoSrtUrl");
            boolean hasVideoVttUrlNode = rootNode.has("videoVttUrl");

            JsonNode eventsNode = rootNode.path("events");
            // Only the first element of events is used; a missing or empty events array leaves
            // eventNode null, and then every game and team value below is null too.
            JsonNode eventNode = (eventsNode != null) ? (eventsNode.elements().hasNext() ? eventsNode.elements().next() : null) : null;
            JsonNode gameNode = (eventNode != null) ? eventNode.path("game") : null;
            JsonNode providerGamesNode = (gameNode != null) ? gameNode.path("providerGameId") : null;
            JsonNode gameDateNode = (gameNode != null) ? gameNode.path("gameDate") : null;
            JsonNode providerGameNode = (providerGamesNode != null) ? (providerGamesNode.elements().hasNext() ? providerGamesNode.elements().next() : null) : null;
            JsonNode providerGameIdNode = (providerGameNode != null) ? providerGameNode.path("id") : null;
            JsonNode teamsNode = (gameNode != null) ? gameNode.path("teams") : null;
            // One iterator feeds both teams, so team1 is the first array element and team2 the
            // second; with a single team, team2 stays null, and any further teams are ignored.
            Iterator<JsonNode> teams = (teamsNode != null) ? teamsNode.elements() : null;
            JsonNode team1Node = (teams != null) ? (teams.hasNext() ? teams.next() : null) : null;
            JsonNode team2Node = (teams != null) ? (teams.hasNext() ? teams.next() : null) : null;
            JsonNode team1LocaleNode = (team1Node != null) ? team1Node.path("locale") : null;
            JsonNode team2LocaleNode = (team2Node != null) ? team2Node.path("locale") : null;
            JsonNode team1ProvidersNode = (team1Node != null) ? team1Node.path("providerTeamId") : null;
            JsonNode team2ProvidersNode = (team2Node != null) ? team2Node.path("providerTeamId") : null;
            // As with events and providerGameId, only the first providerTeamId entry of each team
            // is used.
            JsonNode team1ProviderNode = (team1ProvidersNode != null) ? (team1ProvidersNode.elements().hasNext() ? team1ProvidersNode.elements().next() : null) : null;
            JsonNode team2ProviderNode = (team2ProvidersNode != null) ? (team2ProvidersNode.elements().hasNext() ? team2ProvidersNode.elements().next() : null) : null;
            JsonNode team1ProviderIdNode = (team1ProviderNode != null) ? team1ProviderNode.path("id") : null;
            JsonNode team2ProviderIdNode = (team2ProviderNode != null) ? team2ProviderNode.path("id") : null;
            JsonNode team1NameNode = (team1Node != null) ? team1Node.path("name") : null;
            JsonNode team2NameNode = (team2Node != null) ? team2Node.path("name") : null;

            String id = getString(idNode);
            String name = getString(titleNode);
            String description = getString(descriptionNode);
            // Duration is expected in milliseconds; see getDurationInDateFormat for the
            // conversion.
            String duration = getDurationInDateFormat(durationNode);

            String competitionId = getString(competitionIdNode);

            String videoType = getString(videoTypeNode);
            String publishDate = getString(publishDateNode);
            String creationTimePeriod = getString(creationTimePeriodNode);

            // All media names share the JSON's base name; for a base name clip they would be
            // clip.mp4, clip.jpg, clip.scc, clip.srt and clip.vtt, each null when its URL key is
            // absent.
            String videoFileName = hasVideoUrlNode ? fileName + MP4_EXTENSION : null;
            String posterFileName = hasVideoThumbnailUrlNode ? fileName + JPG_EXTENSION : null;
            String sccFileName = hasVideoSccUrlNode ? fileName + SCC_EXTENSION : null;
            String srtFileName = hasVideoSrtUrlNode ? fileName + SRT_EXTENSION : null;
            String vttFileName = hasVideoVttUrlNode ? fileName + VTT_EXTENSION : null;

            String providerGameId = getString(providerGameIdNode);
            String gameDate = getString(gameDateNode);
            String teamOneId = getString(team1ProviderIdNode);
            String teamOneRole = getString(team1LocaleNode);
            String teamOneName = getString(team1NameNode);
            String teamTwoId = getString(team2ProviderIdNode);
            String teamTwoRole = getString(team2LocaleNode);
            String teamTwoName = getString(team2NameNode);

            // Null when tags is absent or not an array, which makes the builder write no Tags
            // entries.
            String[] tags = getArrayString(tagsNode);

            if (id == null || id.isEmpty()) {
                logger.error("handle() video id cannot be null");
                throw new ConfigurationException("WscContentHandler.Handle(): video id cannot be null");
            }

            // A JSON without a videoUrl key is rejected here, so every ADI this method writes has
            // a movie asset.
            if (videoFileName == null || videoFileName.trim().isEmpty()) {
                logger.error("handle() video file name cannot be null");
                throw new ConfigurationException("WscContentHandler.Handle(): video file name cannot be null");
            }

            // The ADI goes beside the JSON, under the same path with the extension swapped.
            final String adiFileName = updateExtensionFromJsonToXml(jsonFileName);

            final AdiBuilder builder = new AdiBuilder(id, providerId);
            builder.setName(name);
            builder.setDescription(description);
            builder.setDuration(duration);

            builder.setCompetitionId(competitionId);
            builder.setVideoType(videoType);
            builder.setPublishDate(publishDate);
            builder.setCreationTimePeriod(creationTimePeriod);

            builder.setGameDetails(providerGameId, gameDate, teamOneId, teamOneRole, teamOneName, teamTwoId, teamTwoRole, teamTwoName);

            builder.setVideoFileName(videoFileName);
            builder.setPosterFileName(posterFileName);
            builder.setSccFileName(sccFileName);
            builder.setSrtFileName(srtFileName);
            builder.setVttFileName(vttFileName);

            builder.setTags(tags);

            // The ADI is written before the JSON is deleted, so if persistAdi throws, the source
            // file stays in place.
            final int size = builder.persistAdi(adiFileName);

            processUtil.deleteFile(jsonFileName);

            // The size reported is the character count returned by persistAdi, and the JSON's
            // last-modified time is carried over to the new entry.
            return new FileInfo(fileName + XML_EXTENSION, size, jsonFileInfo.getLastModified(), adiFileName, FileInfo.FileType.FILE);
        } catch (JsonParseException e) {
            logger.error("handle() JsonParseException while parsing " + jsonFileName, e);
            throw e;
        } catch (IOException e) {
            logger.error("handle() IOExpcetion while fetching " + jsonFileName, e);
            throw e;
        }
    }

    /**
     * Method to return a json value as string
     *
     * @param jsonNode the json node containing the data
     * @return string value
     */
    private String getString(final JsonNode jsonNode) {
        // Null input gives null, which the builder treats as omit this element; a missing node
        // gives empty text instead, which the builder still writes.
        if (jsonNode != null) {
            return jsonNode.asText();
        } else {
            return null;
        }
    }

    /**
     * Method to return a json array as string array
     *
     * @param jsonNode the json node containing the data
     * @return string values, or null if the node is not an array
     */
    private String[] getArrayString(final JsonNode jsonNode) {
        String[] values = null;
        // An empty array yields a zero-length array, not null; numeric elements become their text
        // form, for example 7 becomes "7".
        if (jsonNode != null && jsonNode.isArray()) {
            values = new String[jsonNode.size()];
            for (int i = 0; i < jsonNode.size(); i++) {
                values[i] = jsonNode.get(i).asText();
            }
        }
        return values;
    }

    /**
     * Method to return a json millisecond value as duration
     *
     * @param jsonNode the json node containing the data
     * @return string value in format of HH:MM:SS
     */
    private String getDurationInDateFormat(final JsonNode jsonNode) {
        if (jsonNode != null) {
            // The cast drops fractions of a millisecond, and a missing duration reads as 0, giving
            // 00:00:00. Example: 3725000 ms gives 3725000/3600000 = 1 hour, 3725000/60000 % 60 = 2
            // minutes and 3725000/1000 % 60 = 5 seconds, so "01:02:05". Hours do not wrap, so
            // 90000000 ms gives "25:00:00".
            long durationMs = (long) jsonNode.asDouble();
            return String.format(HHMMSS, durationMs / 3600000, (durationMs / 60000 % 60), (durationMs / 1000 % 60));
        } else {
            return null;
        }
    }

    /**
     * Method to update json file name to XML
     *
     * @param filename the json file name
     * @return xml file name
     */
    private String updateExtensionFromJsonToXml(final String filename) {
        // The suffix test ignores case and the cut uses the suffix length, so "/in/clip.JSON"
        // becomes "/in/clip.xml"; a path without .json, such as "/in/clip", just gets ".xml"
        // appended.
        if (filename.toLowerCase().endsWith(JSON_EXTENSION)) {
            return filename.substring(0, filename.length() - JSON_EXTENSION.length()) + XML_EXTENSION;
        } else {
            return filename + XML_EXTENSION;
        }
    }
}
