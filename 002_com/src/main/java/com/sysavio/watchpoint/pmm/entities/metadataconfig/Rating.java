/*
 * Holds one content rating: a rating value within a named rating system, plus a description and a
 * creation date. Two ratings are considered the same rating when their value and system match. The
 * description and date play no part in equality or hashing.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Rating implements Serializable {
    private static final long serialVersionUID = -8074694519594890198L;
    private String ratingValue;
    private String ratingSystem;
    private String description;
    private Date createDate;

    public String getRating() {
        return ratingValue;
    }

    public void setRating(String rating) {
        this.ratingValue = rating;
    }

    public String getRatingSystem() {
        return ratingSystem;
    }

    public void setRatingSystem(String ratingSystem) {
        this.ratingSystem = ratingSystem;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Rating)) {
            return false;
        }
        Rating ratingObj = (Rating) obj;
        // Returns false whenever either side has a null value or system, so two ratings are equal
        // only when both fields are non-null on both sides and match exactly.
        if (ratingValue == null || ratingSystem == null || ratingObj.getRating() == null
                || ratingObj.getRatingSystem() == null) {
            return false;
        }
        else {
            return ((ratingValue.equals(ratingObj.getRating())) && (ratingSystem.equals(ratingObj.getRatingSystem()))) ? true
                    : false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the two fields as hash(value) * 13 + hash(system); a null field hashes to 0, so
        // a rating with neither field set hashes to 0.
        return Objects.hashCode(ratingValue) * 13 + Objects.hashCode(ratingSystem);
    }
}
