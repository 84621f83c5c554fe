package com.sysavio.metadatamanager.util.binder;

/**
 * Representing the supported asset types; toString gives the element name used in the ECMF document.
 */
public enum AssetType {
    PACKAGE("Package"),
    SERIES("Series"),
    TITLE("Title"),
    AUDIO("Audio"),
    MOVIE("Movie"),
    PREVIEW("Preview"),
    POSTER("Poster"),
    ENCRYPTED("Encrypted"),
    TRICK("Trick"),
    BARKER("Barker"),
    FILE("File"),
    BOXCOVER("Boxcover"),
    LOGICALCLIP("LogicalClip"),
    DISPLAY("Display"),
    MOVIESEGMENTGROUP("MovieSegmentGroup"),
    PREVIEWSEGMENTGROUP("PreviewSegmentGroup"),
    GAME("Game"),
    SEASON("Season");

    String type;

    /**
     * Constants are looked up by name with valueOf, so a constant's name must equal the asset type
     * string stored on the asset; the type string given here is only the XML element name.
     */
    AssetType(String type){
        this.type = type;
    }

    @Override
    public String toString(){
        return type;
    }
}
