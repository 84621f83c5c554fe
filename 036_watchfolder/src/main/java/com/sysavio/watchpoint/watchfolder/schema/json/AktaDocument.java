/*
 * Holds one media record read from JSON-shaped data: an id, four timestamps, title and
 * description, entitlement, game and team ids, season data, and lists of media URLs and
 * thumbnails. Most members are plain getters and setters. The derived helpers pick one value out
 * of a nested object or a list and fall back to null or 0 instead of failing, so callers can read
 * a sparse record without their own null checks. getInfoDuration relies on Info to turn its
 * duration text into seconds, and getBestVideoUrl scans MediaUrl entries for the highest bitrate.
 * No call order is required.
 */
package com.sysavio.watchpoint.watchfolder.schema.json;

import java.util.List;

public class AktaDocument {

    private String obj_id;
    /**
     * The four timestamps are primitive longs, so a record that never sets them reads back as 0
     * rather than null. Callers cannot tell an absent timestamp from a real zero.
     */
    private long c_ts_airdate_l;
    private long c_ts_publish_l;
    private long c_ts_added_l;
    private long c_ts_updated_l;

    /**
     * May be null; getInfoDuration checks for that and returns 0.
     */
    private Info info;

    private String c_title_s;
    private String c_description_s;
    private String u_entitlement_s;

    /**
     * Each of the three id lists may be null or empty, and each has a first-or-null helper further
     * down.
     */
    private List<String> u_gameEliasIds_smv;
    private List<String> u_gameGSISIds_smv;
    private List<String> u_gameShieldIds_smv;

    private String u_visitorTeamFranchiseID_s;
    private String u_homeTeamFranchiseID_s;

    private String c_season_s;
    private String u_seasonType_s;
    private String u_week_s;

    /**
     * media_urls feeds getBestVideoUrl, and thumbnails feeds getFirstThumbnailUrlOrDefault.
     */
    private List<MediaUrl> media_urls;
    private List<Thumbnail> thumbnails;

    public AktaDocument() {

    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public long getC_ts_updated_l() {
        return c_ts_updated_l;
    }

    public void setC_ts_updated_l(long c_ts_updated_l) {
        this.c_ts_updated_l = c_ts_updated_l;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * If info is null this gives 0. A duration of "120" gives 120. A duration of "2m" or "120.5"
     * fails parsing inside Info, is logged, and also gives 0, so a 0 can mean missing, unreadable
     * or truly zero.
     */
    public int getInfoDuration() {
        if (info != null) {
            return info.getDurationInSec();
        }
        return 0;
    }

    public String getC_title_s() {
        return c_title_s;
    }

    public void setC_title_s(String c_title_s) {
        this.c_title_s = c_title_s;
    }

    public String getC_description_s() {
        return c_description_s;
    }

    public void setC_description_s(String c_description_s) {
        this.c_description_s = c_description_s;
    }

    public long getC_ts_airdate_l() {
        return c_ts_airdate_l;
    }

    public void setC_ts_airdate_l(long c_ts_airdate_l) {
        this.c_ts_airdate_l = c_ts_airdate_l;
    }

    public long getC_ts_publish_l() {
        return c_ts_publish_l;
    }

    public void setC_ts_publish_l(long c_ts_publish_l) {
        this.c_ts_publish_l = c_ts_publish_l;
    }

    public long getC_ts_added_l() {
        return c_ts_added_l;
    }

    public void setC_ts_added_l(long c_ts_added_l) {
        this.c_ts_added_l = c_ts_added_l;
    }

    public String getU_entitlement_s() {
        return u_entitlement_s;
    }

    public void setU_entitlement_s(String u_entitlement_s) {
        this.u_entitlement_s = u_entitlement_s;
    }

    public List<String> getU_gameEliasIds_smv() {
        return u_gameEliasIds_smv;
    }

    public void setU_gameEliasIds_smv(List<String> u_gameEliasIds_smv) {
        this.u_gameEliasIds_smv = u_gameEliasIds_smv;
    }

    /**
     * Takes element 0 whatever its value, so a list whose first entry is null yields null, just as
     * an empty or null list does. With ["A","B"] it returns "A".
     */
    public String getFirstGameEliasIdOrDefault() {
        String result = null;
        List<String> ids = getU_gameEliasIds_smv();
        if (ids != null && ids.size() > 0) {
            result = ids.get(0);
        }
        return result;
    }

    public List<String> getU_gameGSISIds_smv() {
        return u_gameGSISIds_smv;
    }

    public void setU_gameGSISIds_smv(List<String> u_gameGSISIds_smv) {
        this.u_gameGSISIds_smv = u_gameGSISIds_smv;
    }

    /**
     * Same first-or-null rule as the Elias helper, applied to the GSIS list.
     */
    public String getFirstGameGsisIdOrDefault() {
        String result = null;
        List<String> ids = getU_gameGSISIds_smv();
        if (ids != null && ids.size() > 0) {
            result = ids.get(0);
        }
        return result;
    }

    public List<String> getU_gameShieldIds_smv() {
        return u_gameShieldIds_smv;
    }

    /**
     * Same first-or-null rule, applied to the Shield list.
     */
    public String getFirstGameShieldIdOrDefault() {
        String result = null;
        List<String> ids = getU_gameShieldIds_smv();
        if (ids != null && ids.size() > 0) {
            result = ids.get(0);
        }
        return result;
    }

    public void setU_gameShieldIds_smv(List<String> u_gameShieldIds_smv) {
        this.u_gameShieldIds_smv = u_gameShieldIds_smv;
    }

    public String getU_visitorTeamFranchiseID_s() {
        return u_visitorTeamFranchiseID_s;
    }

    public void setU_visitorTeamFranchiseID_s(String u_visitorTeamFranchiseID_s) {
        this.u_visitorTeamFranchiseID_s = u_visitorTeamFranchiseID_s;
    }

    public String getU_homeTeamFranchiseID_s() {
        return u_homeTeamFranchiseID_s;
    }

    public void setU_homeTeamFranchiseID_s(String u_homeTeamFranchiseID_s) {
        this.u_homeTeamFranchiseID_s = u_homeTeamFranchiseID_s;
    }

    public String getC_season_s() {
        return c_season_s;
    }

    public void setC_season_s(String c_season_s) {
        this.c_season_s = c_season_s;
    }

    public String getU_seasonType_s() {
        return u_seasonType_s;
    }

    public void setU_seasonType_s(String u_seasonType_s) {
        this.u_seasonType_s = u_seasonType_s;
    }

    public String getU_week_s() {
        return u_week_s;
    }

    public void setU_week_s(String u_week_s) {
        this.u_week_s = u_week_s;
    }

    /**
     * Keeps the URL of the entry with the strictly highest bitrate. Starting at -1 lets an entry
     * with bitrate 0, such as one whose bitrate was never set, still win; only entries at -1 or
     * below are never picked. Bitrates 800, 1200, 1200 return the second entry's URL. A null or
     * empty list returns null.
     */
    public String getBestVideoUrl()
    {
        String url = null;
        int bestBitRate = -1;

        if (media_urls != null)
        {
            for (MediaUrl mediaUrl : media_urls)
            {
                // The strict comparison makes the first of equal bitrates win; with >= the last
                // one would win instead.
                if (mediaUrl.getBitrate() > bestBitRate)
                {
                    bestBitRate = mediaUrl.getBitrate();
                    url = mediaUrl.getMedia_url();
                }
            }
        }

        return url;
    }

    public List<MediaUrl> getMedia_urls() {
        return media_urls;
    }

    public void setMedia_urls(List<MediaUrl> media_urls) {
        this.media_urls = media_urls;
    }

    public List<Thumbnail> getThumbnails() {
        return thumbnails;
    }

    /**
     * Returns the URL of the first thumbnail, or null if there is none.
     */
    public String getFirstThumbnailUrlOrDefault()
    {
        String result = null;
        // Only the first element is looked at, and its getUrl result is returned as is, so the
        // result may also be null when that thumbnail has no URL.
        List<Thumbnail> thumbnails = getThumbnails();
        if (thumbnails != null && thumbnails.size() > 0) {
            result = thumbnails.get(0).getUrl();
        }
        return result;
    }

    /**
     * Prints only the id, the updated timestamp and the title, so records that differ only in
     * other fields print the same.
     */
    @Override
    public String toString() {
        return "AktaDocument{" +
                "obj_id='" + obj_id + '\'' +
                ", c_ts_updated_1='" + c_ts_updated_l + '\'' +
                ", c_title_s='" + c_title_s +
                '}';
    }
}
