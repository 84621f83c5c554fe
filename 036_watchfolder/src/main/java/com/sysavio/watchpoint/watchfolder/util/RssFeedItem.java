/*
 * Holds one feed entry, mutable, filled either from a parsed JSON AktaDocument or through setters.
 * Its fields are package-private, and AdiBuilder's constructor reads them directly, which skips
 * any filtering the setters do. AdiBuilder reads duration as seconds and the three date fields as
 * epoch seconds, turning zero into absent. pubDateMs is kept separately as milliseconds, set from
 * a number, a numeric string or a formatted date string.
 */
package com.sysavio.watchpoint.watchfolder.util;

import com.sysavio.watchpoint.watchfolder.schema.json.AktaDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class RssFeedItem {

	private static final Logger logger = Logger.getLogger(RssFeedItem.class);

	private static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";

	/**
	 * Package-private so the same-package AdiBuilder can read them without getters.
	 */
	String id;
	long pubDateMs;
	String title;
	String description;
	String videoUrl;
	String thumbnailUrl;
	/**
	 * Seconds. AdiBuilder turns a value of zero or less into no Run_Time entry.
	 */
	int duration;
	/**
	 * Epoch seconds. Zero means unset, since the primitive default is zero and AdiBuilder drops
	 * zero dates.
	 */
	long originalAirDate, publishDate, creationDate;

	String entitlement;

	String gameEliasId, gameGsisId, gameNflId;

	String visitorTeamFranchiseId, homeTeamFranchiseId;

	String sportSeason, seasonType, gameWeek;

	public RssFeedItem() { }

	/**
	 * Maps one JSON document field by field. Game ids, video URL and thumbnail come from the
	 * document's own selection helpers, and the video URL passes the non-empty filter in
	 * setVideoUrl.
	 */
	public RssFeedItem(AktaDocument doc) {
		setId(doc.getObj_id());

		setPubDateMs(doc.getC_ts_updated_l());

		setTitle(doc.getC_title_s());

		setDescription(doc.getC_description_s());

		setDuration(doc.getInfoDuration());

		setOriginalAirDate(doc.getC_ts_airdate_l());
		setPublishDate(doc.getC_ts_publish_l());
		setCreationDate(doc.getC_ts_added_l());

		setEntitlement(doc.getU_entitlement_s());

		setGameEliasId(doc.getFirstGameEliasIdOrDefault());
		setGameGsisId(doc.getFirstGameGsisIdOrDefault());
		setGameNflId(doc.getFirstGameShieldIdOrDefault());

		setVisitorTeamFranchiseId(doc.getU_visitorTeamFranchiseID_s());
		setHomeTeamFranchiseId(doc.getU_homeTeamFranchiseID_s());

		setSportSeason(doc.getC_season_s());
		setSeasonType(doc.getU_seasonType_s());
		setGameWeek(doc.getU_week_s());

		setVideoUrl(doc.getBestVideoUrl());

		setThumbnailUrl(doc.getFirstThumbnailUrlOrDefault());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getPubDateMs() {
		return pubDateMs;
	}

	/**
	 * Parses an RSS-style date such as "EEE, d MMM yyyy HH:mm:ss Z" into epoch milliseconds. A new
	 * SimpleDateFormat is made on each call because instances are not thread-safe. Day and month
	 * names are matched in the JVM's default locale.
	 */
	public void setPubDate(String pubDate) {
		try {
			this.pubDateMs =
					new SimpleDateFormat(DATE_FORMAT)
					.parse(pubDate)
					.getTime();
		}
		catch (ParseException e) {
			logger.error("Using hashCode instead; Unable to parse input publish date " + pubDate, e);
			this.pubDateMs = pubDate.hashCode();
		}
	}

	/**
	 * Takes a decimal string of milliseconds. A null or non-numeric string throws
	 * NumberFormatException, and pubDateMs is left unchanged.
	 */
	public void setPubDateMs(String pubDate) {
		this.pubDateMs = new Long(pubDate);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Null or empty input is ignored, keeping any earlier URL.
	 */
	public void setVideoUrl(String videoUrl) {
		if (videoUrl != null && videoUrl.length() > 0) {
			this.videoUrl = videoUrl;
		}
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Null is stored, while an empty string is ignored and keeps the earlier value.
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		if (thumbnailUrl == null || thumbnailUrl.length() > 0) {
			this.thumbnailUrl = thumbnailUrl;
		}
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPubDateMs(long pubDateMs) {
		this.pubDateMs = pubDateMs;
	}

	public long getOriginalAirDate() {
		return originalAirDate;
	}

	public void setOriginalAirDate(long originalAirDate) {
		this.originalAirDate = originalAirDate;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public String getEntitlement() {
		return entitlement;
	}

	public void setEntitlement(String entitlement) {
		this.entitlement = entitlement;
	}

	public String getGameEliasId() {
		return gameEliasId;
	}

	public void setGameEliasId(String gameEliasId) {
		this.gameEliasId = gameEliasId;
	}

	public String getGameGsisId() {
		return gameGsisId;
	}

	public void setGameGsisId(String gameGsisId) {
		this.gameGsisId = gameGsisId;
	}

	public String getGameNflId() {
		return gameNflId;
	}

	public void setGameNflId(String gameNflId) {
		this.gameNflId = gameNflId;
	}

	public String getVisitorTeamFranchiseId() {
		return visitorTeamFranchiseId;
	}

	public void setVisitorTeamFranchiseId(String visitorTeamFranchiseId) {
		this.visitorTeamFranchiseId = visitorTeamFranchiseId;
	}

	public String getHomeTeamFranchiseId() {
		return homeTeamFranchiseId;
	}

	public void setHomeTeamFranchiseId(String homeTeamFranchiseId) {
		this.homeTeamFranchiseId = homeTeamFranchiseId;
	}

	public String getSportSeason() {
		return sportSeason;
	}

	public void setSportSeason(String sportSeason) {
		this.sportSeason = sportSeason;
	}

	public String getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(String seasonType) {
		this.seasonType = seasonType;
	}

	public String getGameWeek() {
		return gameWeek;
	}

	public void setGameWeek(String gameWeek) {
		this.gameWeek = gameWeek;
	}

	/**
	 * Lists only id, title, pubDateMs and the two URLs; the game, team and date fields are not
	 * shown.
	 */
	@Override
	public String toString() {
		return "FeedItem [id=" + id + ",title=" + title + ", pubDateMs=" + pubDateMs + ", videoUrl=" + videoUrl + ", thumbnailUrl=" + thumbnailUrl + "]";
	}

}
