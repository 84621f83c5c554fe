/*
 * Collects asset metadata through setters and renders it as an ADI XML document in toString, which
 * persistAdi writes to a file. The document has a package-level AMS element and a title asset with
 * one App_Data entry per non-null field. It also has up to five child assets for the video, the
 * poster and three caption files, each present only when its file name was set. Every
 * caller-supplied value passes through escape before it is placed inside a quoted attribute.
 */
package com.sysavio.watchpoint.watchfolder.util;

import java.io.IOException;

public class AdiBuilder {

    /**
     * Asset_Class and Type values for the child assets; the caption assets reuse MOVIE, so only
     * their Asset_ID suffix tells them apart.
     */
    private static final String MOVIE = "movie";
    private static final String POSTER = "poster";

    /**
     * id and providerId are fixed at construction and repeated on every AMS element; all other
     * fields start null and stay out of the output until set.
     */
    private final String id;
    private final String providerId;
    private String name;
    private String description;
    private String duration;

    private String competitionId;
    private String videoType;
    private String publishDate;
    private String creationTimePeriod;

    private String videoFileName;
    private String posterFileName;
    private String sccFileName;
    private String srtFileName;
    private String vttFileName;

    private String providerGameId;
    private String gameDate;
    private String teamOneId;
    private String teamOneRole;
    private String teamOneName;
    private String teamTwoId;
    private String teamTwoRole;
    private String teamTwoName;
    /**
     * Each element becomes its own Tags entry, in array order.
     */
    private String[] tags;

    public AdiBuilder(final String id, final String providerId) {
        this.id = id;
        this.providerId = providerId;
    }

    /**
     * Renders through toString on every call, so every setter called before it is reflected in the
     * file; the return value is the length of the rendered string in chars, not a size read back
     * from disk.
     */
    public int persistAdi(final String fileName) throws IOException {
        final String adiContent = this.toString();
        ProcessUtil.newInstance().createFile(fileName, adiContent);
        return adiContent.length();
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDuration(final String duration) {
        this.duration = duration;
    }

    public void setCompetitionId(final String competitionId ) {
        this.competitionId = competitionId;
    }

    public void setVideoType(final String videoType) {
        this.videoType = videoType;
    }

    public void setPublishDate(final String publishDate) {
        this.publishDate = publishDate;
    }

    public void setCreationTimePeriod(final String creationTimePeriod) {
        this.creationTimePeriod = creationTimePeriod;
    }

    public void setVideoFileName(final String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public void setPosterFileName(final String posterFileName) {
        this.posterFileName = posterFileName;
    }

    public void setSccFileName(final String sccFileName) {
        this.sccFileName = sccFileName;
    }

    public void setSrtFileName(final String srtFileName) {
        this.srtFileName = srtFileName;
    }

    public void setVttFileName(final String vttFileName) {
        this.vttFileName = vttFileName;
    }

    public void setTags(final String[] tags) {
        this.tags = tags;
    }

    /**
     * Stored as given; any of these may be null, and each null one is left out of the title
     * metadata.
     */
    public void setGameDetails(final String providerGameId, final String gameDate, final String teamOneId, final String teamOneRole, final String teamOneName, final String teamTwoId, final String teamTwoRole, final String teamTwoName) {
        this.providerGameId = providerGameId;
        this.gameDate = gameDate;
        this.teamOneId = teamOneId;
        this.teamOneRole = teamOneRole;
        this.teamOneName = teamOneName;
        this.teamTwoId = teamTwoId;
        this.teamTwoRole = teamTwoRole;
        this.teamTwoName = teamTwoName;
    }

    /**
     * Method to create adi content
     *
     * @return adi content
     */
    @Override
    public String toString() {
        // Element order is fixed: package metadata, then title metadata, then child assets in the
        // order movie, poster, scc, srt, vtt.
        final StringBuilder sb = new StringBuilder();

        sb.append("<ADI>\n");
        sb.append("  <Metadata>\n");
        // Asset_ID and Provider_ID match those on the title AMS below, except that the title's
        // Asset_ID carries a _title suffix.
        sb.append("    <AMS Asset_Class=\"package\" Version_Major=\"1\" Version_Minor=\"1\" " +
                "Asset_ID=\""+ escape(id) + "\" " +
                "Provider_ID=\""+ escape(providerId) + "\"/>\n");
        sb.append("    <App_Data App=\"\" Name=\"Metadata_Spec_Version\" Value=\"CableLabsVOD1.1\"/>\n");
        sb.append("  </Metadata>\n");
        sb.append("  <Asset>\n");
        sb.append("    <Metadata>\n");
        sb.append("      <AMS Asset_Class=\"title\" Asset_ID=\""+ escape(id) + "_title\" Provider_ID=\""+ escape(providerId) + "\"/>\n");
        sb.append("      <App_Data App=\"\" Name=\"Type\" Value=\"title\"/>\n");

        // name fills both Title and Title_Brief with the same text.
        if (name != null) {
            sb.append("      <App_Data App=\"\" Name=\"Title\" Value=\"" + escape(name) + "\"/>\n");
            sb.append("      <App_Data App=\"\" Name=\"Title_Brief\" Value=\"" + escape(name) + "\"/>\n");
        }

        if (description != null) {
            sb.append("      <App_Data App=\"\" Name=\"Summary_Long\" Value=\"" + escape(description) + "\"/>\n");
        }

        if (duration != null) {
            sb.append("      <App_Data App=\"\" Name=\"Run_time\" Value=\"" + escape(duration) + "\"/>\n");
        }

        if (competitionId != null) {
            sb.append("      <App_Data App=\"\" Name=\"Competition_Id\" Value=\"" + escape(competitionId) + "\"/>\n");
        }

        if (videoType != null) {
            sb.append("      <App_Data App=\"\" Name=\"Video_Type\" Value=\"" + escape(videoType) + "\"/>\n");
        }

        if (publishDate != null) {
            sb.append("      <App_Data App=\"\" Name=\"Publish_Date\" Value=\"" + escape(publishDate) + "\"/>\n");
        }

        if (creationTimePeriod != null) {
            sb.append("      <App_Data App=\"\" Name=\"Creation_Time_Period\" Value=\"" + escape(creationTimePeriod) + "\"/>\n");
        }

        if (providerGameId != null) {
            sb.append("      <App_Data App=\"\" Name=\"Game_Id\" Value=\"" + escape(providerGameId) + "\"/>\n");
        }

        if (gameDate != null) {
            sb.append("      <App_Data App=\"\" Name=\"Game_Date\" Value=\"" + escape(gameDate) + "\"/>\n");
        }

        if (teamOneId != null) {
            sb.append("      <App_Data App=\"\" Name=\"Team_1\" Value=\"" + escape(teamOneId) + "\"/>\n");
        }

        if (teamOneRole != null) {
            sb.append("      <App_Data App=\"\" Name=\"Team_1_Role\" Value=\"" + escape(teamOneRole) + "\"/>\n");
        }

        if (teamOneName != null) {
            sb.append("      <App_Data App=\"\" Name=\"Team_1_Name\" Value=\"" + escape(teamOneName) + "\"/>\n");
        }

        if (teamTwoId != null) {
            sb.append("      <App_Data App=\"\" Name=\"Team_2\" Value=\"" + escape(teamTwoId) + "\"/>\n");
        }

        if (teamTwoRole != null) {
            sb.append("      <App_Data App=\"\" Name=\"Team_2_Role\" Value=\"" + escape(teamTwoRole) + "\"/>\n");
        }

        if (teamTwoName != null) {
            sb.append("      <App_Data App=\"\" Name=\"Team_2_Name\" Value=\"" + escape(teamTwoName) + "\"/>\n");
        }

        // An empty tags array writes nothing, the same as null.
        if (tags != null) {
            for (String tag : tags) {
                sb.append("      <App_Data App=\"\" Name=\"Tags\" Value=\"" + escape(tag) + "\"/>\n");
            }
        }

        sb.append("    </Metadata>\n");

        // Asset_IDs derive from id; for id "v42" they are "v42_movie", "v42_poster", "v42_scc",
        // "v42_srt" and "v42_vtt". An asset whose file name is null is skipped inside addAsset.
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
     * assetClass and appDataType go in unescaped; every call passes only the MOVIE or POSTER
     * constant. contentUrl both switches the asset on or off and supplies the Content value.
     */
    private void addAsset(StringBuilder sb, String assetClass, String assetId, String providerId, String appDataType, String contentUrl) {
        if (contentUrl != null) {
            sb.append("    <Asset>\n");
            sb.append("      <Metadata>\n");
            sb.append("        <AMS Asset_Class=\"" + assetClass + "\" Asset_ID=\"" + escape(assetId) + "\" Provider_ID=\"" + escape(providerId) + "\"/>\n");
            sb.append("        <App_Data App=\"\" Name=\"Type\" Value=\"" + appDataType + "\"/>\n");
            sb.append("      </Metadata>\n");
            sb.append("      <Content Value=\"" + escape(contentUrl) + "\"/>\n");
            sb.append("    </Asset>\n");
        }
    }

    // escapes a value for use inside an XML attribute; null stays null
    private static String escape(String value) {
        // Example: Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
        if (value == null) {
            return null;
        }
        // Ampersands must be replaced first. Doing it later would turn the entities produced by
        // the other replacements into forms such as "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

}
