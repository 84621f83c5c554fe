/*
 * Serializable rating value with its rating system, description and creation date; equality and
 * hash code depend only on the rating and the rating system.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

public class Rating implements Serializable {
    private String rating;
    private String ratingSystem;
    private String description;
    private Date createDate;

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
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

    /**
     * Equal only when rating and rating system are non-null on both objects and match pairwise; a
     * null in either field gives false, even when an object is compared with itself, and
     * description and creation date are ignored.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Rating) {
            Rating other = (Rating) obj;
            boolean allSet = rating != null && ratingSystem != null && other.getRating() != null && other.getRatingSystem() != null;
            return allSet && rating.equals(other.getRating()) && ratingSystem.equals(other.getRatingSystem());
        }
        return false;
    }

    public int hashCode() {
        // Treats a null field as 0, so ratings that are equal under equals always get the same
        // hash.
        return (rating == null ? 0 : rating.hashCode()) * 13 + (ratingSystem == null ? 0 : ratingSystem.hashCode());
    }

}
