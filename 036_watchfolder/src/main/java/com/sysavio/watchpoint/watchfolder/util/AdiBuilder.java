/*
 * Builds a CableLabs VOD 1.1 ADI XML package for one asset as a string and can write that string
 * to a file. A builder is made either from an id and provider id, or from an RssFeedItem whose
 * fields are copied in. Callers then use setters to add more fields. toString renders the
 * document: one package Metadata block, a title Metadata block of App_Data entries, then one
 * nested Asset per non-null file name. Every field left null is omitted. Every attribute value
 * passes through escapeXmlChars, so text from a feed cannot break the XML.
 */
package com.sysavio.watchpoint.watchfolder.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.apache.log4j.Logger;

public class AdiBuilder {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AdiBuilder.class));

	private static final String MOVIE = "movie";
	private static final String POSTER = "poster";

	private static final String QUERY_PARAM_DELIMITOR = "?";
	private static final String AND_CHAR = "&";
	private static final String ESCAPE_AND_CHAR = "&amp;";
	private static final String LT_CHAR = "<";
	private static final String ESCAPE_LT_CHAR = "&lt;";
	private static final String GT_CHAR = ">";
	private static final String ESCAPE_GT_CHAR = "&gt;";
	private static final String DQUOT_CHAR = "\"";
	private static final String ESCAPE_DQUOT_CHAR = "&quot;";
	private static final String QUOT_CHAR = "'";
	private static final String ESCAPE_QUOT_CHAR = "&apos;";

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Base for every Asset_ID in the output: the package uses it as is, and the title, movie,
	 * poster and caption assets add the suffixes _title, _movie, _poster, _scc, _srt and _vtt.
	 */
	private final String id;
	private final String providerId;

	/**
	 * All optional; toString writes an App_Data line only for a non-null value. The five file-name
	 * fields become the Content value of nested assets instead.
	 */
	private String name, description, duration, competitionId, videoType, publishDate, creationTimePeriod,
		videoFileName, posterFileName, sccFileName, srtFileName, vttFileName,
		providerGameId, gameDate,
		teamOneId, teamOneRole, teamOneName,
		teamTwoId, teamTwoRole, teamTwoName;
	/**
	 * Each element becomes its own App_Data entry named Tags, in array order, so the same name can
	 * repeat.
	 */
	private String[] tags;
	private String originalAirDate, creationDate, entitlement,
		gameEliasId, gameGsisId, gameNflId,
		sportSeason, seasonType, gameWeek;

	public AdiBuilder(String id, String providerId) {
		this.id = id;
		this.providerId = providerId;
	}

	/**
	 * Copies the feed item's package-private fields directly. Epoch-second dates go through
	 * toAdiDateFormat, so a zero date becomes null and is left out. Team ids go through the
	 * visitor/home setters so their roles get set as well.
	 */
	public AdiBuilder(RssFeedItem item, String providerId) {
		this.id = item.id;
		this.providerId = providerId;

		setName(item.title);
		setDescription(item.description);
		// item.duration is an int, so this resolves to the seconds overload, which formats
		// HH:MM:SS, not to the String setter.
		setDuration(item.duration);

		setOriginalAirDate(toAdiDateFormat(item.originalAirDate));
		setPublishDate(toAdiDateFormat(item.publishDate));
		setCreationDate(toAdiDateFormat(item.creationDate));

		setEntitlement(item.entitlement);

		setGameEliasId(item.gameEliasId);
		setGameGsisId(item.gameGsisId);
		setGameNflId(item.gameNflId);

		// The visitor team fills the team-one slots and the home team fills the team-two slots. A
		// null id leaves both the id and the role unchanged.
		setVisitorTeamId(item.visitorTeamFranchiseId);
		setHomeTeamId(item.homeTeamFranchiseId);

		setSportSeason(item.sportSeason);
		setSeasonType(item.seasonType);
		setGameWeek(item.gameWeek);
	}

	/**
	 * Renders the document with toString, writes it through ProcessUtil, and returns the String
	 * length. That is a count of UTF-16 chars, which is not the byte count when the text has
	 * non-ASCII characters.
	 */
	public int persistAdi(String fileName) throws IOException {
		String adiContent = toString();
		ProcessUtil.newInstance().createFile(fileName, adiContent);

		return adiContent.length();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Worked example: 337 becomes 00:05:37. Hours are not wrapped at 24, so 90061 becomes
	 * 25:01:01.
	 */
	public void setDuration(int durationInSeconds) {
		if (durationInSeconds > 0) {
			Duration duration = Duration.ofSeconds(durationInSeconds);

			long hours = duration.toHours();
			long minutes = duration.toMinutes() % 60;
			long seconds = duration.getSeconds() % 60;

			this.duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
		else {
			// Zero or negative seconds clear any earlier value, so Run_Time is left out of the
			// XML.
			this.duration = null;
		}
	}

	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setCreationTimePeriod(String creationTimePeriod) {
		this.creationTimePeriod = creationTimePeriod;
	}

	public void setVideoFileName(String videoFileName) {
		this.videoFileName = videoFileName;
	}

	public void setPosterFileName(String posterFileName) {
		this.posterFileName = posterFileName;
	}

	public void setSccFileName(String sccFileName) {
		this.sccFileName = sccFileName;
	}

	public void setSrtFileName(String srtFileName) {
		this.srtFileName = srtFileName;
	}

	public void setVttFileName(String vttFileName) {
		this.vttFileName = vttFileName;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	/**
	 * Overwrites all eight game fields at once, storing nulls as given. This differs from
	 * setVisitorTeamId and setHomeTeamId, which ignore null.
	 */
	public void setGameDetails(String providerGameId, String gameDate,
		String teamOneId, String teamOneRole, String teamOneName,
		String teamTwoId,  String teamTwoRole, String teamTwoName) {

		this.providerGameId = providerGameId;
		this.gameDate = gameDate;
		this.teamOneId = teamOneId;
		this.teamOneRole = teamOneRole;
		this.teamOneName = teamOneName;
		this.teamTwoId = teamTwoId;
		this.teamTwoRole = teamTwoRole;
		this.teamTwoName = teamTwoName;
	}

	public void setProviderGameId(String providerGameId) {
		this.providerGameId = providerGameId;
	}

	public void setGameDate(String gameDate) {
		this.gameDate = gameDate;
	}

	public void setTeamOneId(String teamOneId) {
		this.teamOneId = teamOneId;
	}

	public void setTeamOneRole(String teamOneRole) {
		this.teamOneRole = teamOneRole;
	}

	public void setTeamOneName(String teamOneName) {
		this.teamOneName = teamOneName;
	}

	public void setTeamTwoId(String teamTwoId) {
		this.teamTwoId = teamTwoId;
	}

	public void setTeamTwoRole(String teamTwoRole) {
		this.teamTwoRole = teamTwoRole;
	}

	public void setTeamTwoName(String teamTwoName) {
		this.teamTwoName = teamTwoName;
	}

	/**
	 * The role is fixed to "Visitor". A later setTeamOneRole call can still replace it, because
	 * toString reads only the fields.
	 */
	public void setVisitorTeamId(String id) {
		if (id != null) {
			this.teamOneId = id;
			this.teamOneRole = "Visitor";
		}
	}

	/**
	 * Same as the visitor setter but for the team-two slots, with the role "Home".
	 */
	public void setHomeTeamId(String id) {
		if (id != null) {
			this.teamTwoId = id;
			this.teamTwoRole = "Home";
		}
	}

	public void setOriginalAirDate(String originalAirDate) {
		this.originalAirDate = originalAirDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setEntitlement(String entitlement) {
		this.entitlement = entitlement;
	}

	public void setGameEliasId(String gameEliasId) {
		this.gameEliasId = gameEliasId;
	}

	public void setGameGsisId(String gameGsisId) {
		this.gameGsisId = gameGsisId;
	}

	public void setGameNflId(String gameNflId) {
		this.gameNflId = gameNflId;
	}

	public void setSportSeason(String sportSeason) {
		this.sportSeason = sportSeason;
	}

	public void setSeasonType(String seasonType) {
		this.seasonType = seasonType;
	}

	public void setGameWeek(String gameWeek) {
		this.gameWeek = gameWeek;
	}

	/**
	 * Rebuilds the whole document on every call from the current field values. The fixed order of
	 * the App_Data lines is the order of the checks below.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("<ADI>\n");

		sb.append("  <Metadata>\n");
		// Package-level AMS entry: the only one carrying Version_Major/Version_Minor, and it uses
		// the bare id.
		sb.append("    <AMS Asset_Class=\"package\" Version_Major=\"1\" Version_Minor=\"1\" Asset_ID=\"" + escapeXmlChars(id) + "\" Provider_ID=\"" + escapeXmlChars(providerId) + "\"/>\n");
		sb.append("    <App_Data App=\"\" Name=\"Metadata_Spec_Version\" Value=\"CableLabsVOD1.1\"/>\n");
		sb.append("  </Metadata>\n");

		sb.append("  <Asset>\n");
		sb.append("    <Metadata>\n");
		sb.append("      <AMS Asset_Class=\"title\" Asset_ID=\"" + escapeXmlChars(id) + "_title\" Provider_ID=\"" + escapeXmlChars(providerId) + "\"/>\n");
		sb.append("      <App_Data App=\"\" Name=\"Type\" Value=\"title\"/>\n");

		// Title and Title_Brief both take the same name value.
		if (name != null) {
			sb.append("      <App_Data App=\"\" Name=\"Title\" Value=\"" + escapeXmlChars(name) + "\"/>\n");
			sb.append("      <App_Data App=\"\" Name=\"Title_Brief\" Value=\"" + escapeXmlChars(name) + "\"/>\n");
		}

		if (description != null) {
			sb.append("      <App_Data App=\"\" Name=\"Summary_Long\" Value=\"" + escapeXmlChars(description) + "\"/>\n");
		}

		if (duration != null) { // "00:05:37"
			sb.append("      <App_Data App=\"\" Name=\"Run_Time\" Value=\"" + escapeXmlChars(duration) + "\"/>\n");
		}

		if (competitionId != null) {
			sb.append("      <App_Data App=\"\" Name=\"Competition_Id\" Value=\"" + escapeXmlChars(competitionId) + "\"/>\n");
		}

		if (videoType != null) {
			sb.append("      <App_Data App=\"\" Name=\"Video_Type\" Value=\"" + escapeXmlChars(videoType) + "\"/>\n");
		}

		if (publishDate != null) {
			sb.append("      <App_Data App=\"\" Name=\"Publish_Date\" Value=\"" + escapeXmlChars(publishDate) + "\"/>\n");
		}

		if (creationTimePeriod != null) {
			sb.append("      <App_Data App=\"\" Name=\"Creation_Time_Period\" Value=\"" + escapeXmlChars(creationTimePeriod) + "\"/>\n");
		}

		if (providerGameId != null) {
			sb.append("      <App_Data App=\"\" Name=\"Game_Id\" Value=\"" + escapeXmlChars(providerGameId) + "\"/>\n");
		}

		if (gameDate != null) {
			sb.append("      <App_Data App=\"\" Name=\"Game_Date\" Value=\"" + escapeXmlChars(gameDate) + "\"/>\n");
		}

		if (teamOneId != null) {
			sb.append("      <App_Data App=\"\" Name=\"Team_1\" Value=\"" + escapeXmlChars(teamOneId) + "\"/>\n");
		}
		if (teamOneRole != null) {
			sb.append("      <App_Data App=\"\" Name=\"Team_1_Role\" Value=\"" + escapeXmlChars(teamOneRole) + "\"/>\n");
		}
		if (teamOneName != null) {
			sb.append("      <App_Data App=\"\" Name=\"Team_1_Name\" Value=\"" + escapeXmlChars(teamOneName) + "\"/>\n");
		}

		if (teamTwoId != null) {
			sb.append("      <App_Data App=\"\" Name=\"Team_2\" Value=\"" + escapeXmlChars(teamTwoId) + "\"/>\n");
		}
		if (teamTwoRole != null) {
			sb.append("      <App_Data App=\"\" Name=\"Team_2_Role\" Value=\"" + escapeXmlChars(teamTwoRole) + "\"/>\n");
		}
		if (teamTwoName != null) {
			sb.append("      <App_Data App=\"\" Name=\"Team_2_Name\" Value=\"" + escapeXmlChars(teamTwoName) + "\"/>\n");
		}

		if (tags != null) {
			for (String tag : tags) {
				sb.append("      <App_Data App=\"\" Name=\"Tags\" Value=\"" + escapeXmlChars(tag) + "\"/>\n");
			}
		}

		if (originalAirDate != null) {
			sb.append("      <App_Data App=\"\" Name=\"Original_Air_Date\" Value=\"" + escapeXmlChars(originalAirDate) + "\"/>\n");
		}

		if (creationDate != null) {
			sb.append("      <App_Data App=\"\" Name=\"Creation_Date\" Value=\"" + escapeXmlChars(creationDate) + "\"/>\n");
		}

		if (entitlement != null) {
			sb.append("      <App_Data App=\"\" Name=\"Entitlement\" Value=\"" + escapeXmlChars(entitlement) + "\"/>\n");
		}

		if (gameEliasId != null) {
			sb.append("      <App_Data App=\"\" Name=\"Game_Elias_Id\" Value=\"" + escapeXmlChars(gameEliasId) + "\"/>\n");
		}

		if (gameGsisId != null) {
			sb.append("      <App_Data App=\"\" Name=\"Game_Gsis_Id\" Value=\"" + escapeXmlChars(gameGsisId) + "\"/>\n");
		}

		if (gameNflId != null) {
			sb.append("      <App_Data App=\"\" Name=\"Game_Nfl_Id\" Value=\"" + escapeXmlChars(gameNflId) + "\"/>\n");
		}

		if (sportSeason != null) {
			sb.append("      <App_Data App=\"\" Name=\"Sports_Season\" Value=\"" + escapeXmlChars(sportSeason) + "\"/>\n");
		}

		if (seasonType != null) {
			sb.append("      <App_Data App=\"\" Name=\"Season_Type\" Value=\"" + escapeXmlChars(seasonType) + "\"/>\n");
		}

		if (gameWeek != null) {
			sb.append("      <App_Data App=\"\" Name=\"Game_Week\" Value=\"" + escapeXmlChars(gameWeek) + "\"/>\n");
		}

		sb.append("    </Metadata>\n");

		// Nested assets sit inside the outer Asset, after the title Metadata. Each is skipped when
		// its file name is null. The three caption files use the movie asset class and type, and
		// differ only by Asset_ID suffix.
		addAsset(sb, MOVIE, id + "_" + MOVIE, providerId, MOVIE, videoFileName);
		addAsset(sb, POSTER, id + "_" + POSTER, providerId, POSTER, posterFileName);
		addAsset(sb, MOVIE, id + "_scc", providerId, MOVIE, sccFileName);
		addAsset(sb, MOVIE, id + "_srt", providerId, MOVIE, srtFileName);
		addAsset(sb, MOVIE, id + "_vtt", providerId, MOVIE, vttFileName);

		sb.append("  </Asset>\n");

		sb.append("</ADI>\n");

		return sb.toString();
	}

	/**
	 * Writes one nested Asset block, or nothing if contentUrl is null. Only the contentUrl goes
	 * through urlEncodeQueryParameters; the other values are escaped directly.
	 */
	private void addAsset(StringBuilder sb, String assetClass, String assetId, String providerId, String appDataType, String contentUrl) {
		if (contentUrl != null) {
			sb.append("    <Asset>\n");
			sb.append("      <Metadata>\n");
			sb.append("        <AMS Asset_Class=\"" + escapeXmlChars(assetClass) + "\" Asset_ID=\"" + escapeXmlChars(assetId) + "\" Provider_ID=\"" + escapeXmlChars(providerId) + "\"/>\n");
			sb.append("        <App_Data App=\"\" Name=\"Type\" Value=\"" + escapeXmlChars(appDataType) + "\"/>\n");
			sb.append("      </Metadata>\n");
			sb.append("      <Content Value=\"" + urlEncodeQueryParameters(contentUrl) + "\"/>\n");
			sb.append("    </Asset>\n");
		}
	}

	/**
	 * Despite the name, nothing is percent-encoded; both sides of the first '?' are XML-escaped
	 * and rejoined. Example: "a&b?x=1&y=2" gives "a&amp;b?x=1&amp;y=2".
	 */
	private static String urlEncodeQueryParameters(String fullUrl) {
		// The backslash is needed because '?' is a regex quantifier. Limit 2 splits only at the
		// first '?', so any later ones stay inside the query part.
		String[] splitData = fullUrl.split("\\" + QUERY_PARAM_DELIMITOR, 2);

		if (splitData.length == 2) {
			String queryParameters = escapeXmlChars(splitData[1]);
			fullUrl = escapeXmlChars(splitData[0]) + QUERY_PARAM_DELIMITOR + queryParameters;
		}
		else {
			fullUrl = escapeXmlChars(fullUrl);
		}

		return fullUrl;
	}

	/**
	 * replaceAll takes regexes, but none of these characters is special there, and the
	 * replacements contain no '$' or '\', so everything matches literally. '&' must be replaced
	 * first; otherwise the '&' in entities added later would be escaped again, e.g. "<" would
	 * become "&amp;lt;".
	 */
	private static String escapeXmlChars(String value) {
		// Null is passed through so that callers can escape optional values without checking them
		// first.
		if (value == null) {
			return null;
		}

		String newValue = value.replaceAll(AND_CHAR, ESCAPE_AND_CHAR);
		newValue = newValue.replaceAll(LT_CHAR, ESCAPE_LT_CHAR);
		newValue = newValue.replaceAll(GT_CHAR, ESCAPE_GT_CHAR);
		newValue = newValue.replaceAll(DQUOT_CHAR, ESCAPE_DQUOT_CHAR);
		newValue = newValue.replaceAll(QUOT_CHAR, ESCAPE_QUOT_CHAR);

		return newValue;
	}

	/**
	 * Formats epoch seconds as UTC without zone suffix, e.g. 86400 gives "1970-01-02T00:00:00".
	 */
	public String toAdiDateFormat(long epochSec) {
		// Zero or negative input is treated as absent and gives null, which makes the matching
		// App_Data line disappear.
		if (epochSec > 0) {
			Instant instant = Instant.ofEpochSecond(epochSec);

			DateTimeFormatter formatter =
			    DateTimeFormatter.ofPattern(DATE_FORMAT).withZone(ZoneOffset.UTC);

			return formatter.format(instant);
		}
		else {
			return null;
		}
	}

}
