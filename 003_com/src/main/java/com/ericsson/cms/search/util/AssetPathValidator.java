/*
 * Checks asset path strings against three fixed whitelists, for package, series and season paths,
 * and repairs paths given without their root segment by adding that root in front. Each pair of
 * sets, one of full paths and one of root-relative paths, is filled once by the private
 * constructor of an eagerly created singleton and only read afterwards. A validator uppercases the
 * input, drops one leading slash and removes every "/FILE" for the lookup. It then returns the
 * path as is when it is a full path, returns it with the root in front when it is a relative one,
 * and throws IllegalArgumentException otherwise.
 */
package com.ericsson.cms.search.util;

import java.util.HashSet;
import java.util.Set;

public class AssetPathValidator {
    /**
     * Built during class initialization, so getInstance never returns null, needs no locking, and
     * every reader sees the fully filled sets.
     */
    private static AssetPathValidator instance = new AssetPathValidator();

    /**
     * The all set holds full paths from the root; the fixable set holds the same paths without the
     * leading "PACKAGE/", and it does not hold the bare root.
     */
    private Set<String> allPackagePaths;
    private Set<String> fixablePackagePaths;
    
    private Set<String> allSeriesPaths;
    private Set<String> fixableSeriesPaths;
    
    /**
     * Full season paths live under SERIES, and fixing a relative one adds "SERIES/", not a season
     * root.
     */
    private Set<String> allSeasonPaths;
    private Set<String> fixableSeasonPaths;
    
    private AssetPathValidator() {
        createPackagePaths();
        createSeriesPaths();
        createSeasonPaths();
    }
    
    private void createPackagePaths() {
        allPackagePaths = new HashSet<>();
        addPath(allPackagePaths, "PACKAGE");
        addPath(allPackagePaths, "PACKAGE/TITLE");
        addPath(allPackagePaths, "PACKAGE/DISPLAY");
        addPath(allPackagePaths, "PACKAGE/MOVIE");
        addPath(allPackagePaths, "PACKAGE/MOVIE/LOGICALCLIP");
        addPath(allPackagePaths, "PACKAGE/PREVIEW");
        addPath(allPackagePaths, "PACKAGE/PREVIEW/LOGICALCLIP");
        addPath(allPackagePaths, "PACKAGE/MOVIESEGMENTGROUP");
        addPath(allPackagePaths, "PACKAGE/PREVIEWSEGMENTGROUP");
        addPath(allPackagePaths, "PACKAGE/GAME");
        addPath(allPackagePaths, "PACKAGE/POSTER");
        addPath(allPackagePaths, "PACKAGE/BOXCOVER");
        addPath(allPackagePaths, "PACKAGE/TRICK");
        addPath(allPackagePaths, "PACKAGE/BARKER");
        addPath(allPackagePaths, "PACKAGE/ENCRYPTED");
        addPath(allPackagePaths, "PACKAGE/AUDIO");
        
        // A child path added only to the all set would be valid in full form but could not be
        // repaired from its relative form.
        fixablePackagePaths = new HashSet<>();
        addPath(fixablePackagePaths, "TITLE");
        addPath(fixablePackagePaths, "DISPLAY");
        addPath(fixablePackagePaths, "MOVIE");
        addPath(fixablePackagePaths, "MOVIE/LOGICALCLIP");
        addPath(fixablePackagePaths, "PREVIEW");
        addPath(fixablePackagePaths, "PREVIEW/LOGICALCLIP");
        addPath(fixablePackagePaths, "MOVIESEGMENTGROUP");
        addPath(fixablePackagePaths, "PREVIEWSEGMENTGROUP");
        addPath(fixablePackagePaths, "GAME");
        addPath(fixablePackagePaths, "POSTER");
        addPath(fixablePackagePaths, "BOXCOVER");
        addPath(fixablePackagePaths, "TRICK");
        addPath(fixablePackagePaths, "BARKER");
        addPath(fixablePackagePaths, "ENCRYPTED");
        addPath(fixablePackagePaths, "AUDIO");
    }
    
    private void createSeriesPaths() {
        allSeriesPaths = new HashSet<>();
        addPath(allSeriesPaths, "SERIES");
        addPath(allSeriesPaths, "SERIES/TITLE");
        addPath(allSeriesPaths, "SERIES/DISPLAY");
        addPath(allSeriesPaths, "SERIES/MOVIE");
        addPath(allSeriesPaths, "SERIES/MOVIE/LOGICALCLIP");
        addPath(allSeriesPaths, "SERIES/PREVIEW");
        addPath(allSeriesPaths, "SERIES/PREVIEW/LOGICALCLIP");
        addPath(allSeriesPaths, "SERIES/MOVIESEGMENTGROUP");
        addPath(allSeriesPaths, "SERIES/PREVIEWSEGMENTGROUP");
        addPath(allSeriesPaths, "SERIES/GAME");
        addPath(allSeriesPaths, "SERIES/POSTER");
        addPath(allSeriesPaths, "SERIES/BOXCOVER");
        addPath(allSeriesPaths, "SERIES/TRICK");
        addPath(allSeriesPaths, "SERIES/BARKER");
        addPath(allSeriesPaths, "SERIES/ENCRYPTED");
        addPath(allSeriesPaths, "SERIES/AUDIO");
        // Season paths are accepted by the series validator too.
        addPath(allSeriesPaths, "SERIES/SEASON");
        addPath(allSeriesPaths, "SERIES/SEASON/POSTER");
        addPath(allSeriesPaths, "SERIES/SEASON/BOXCOVER");
        
        fixableSeriesPaths = new HashSet<>();
        addPath(fixableSeriesPaths, "TITLE");
        addPath(fixableSeriesPaths, "DISPLAY");
        addPath(fixableSeriesPaths, "MOVIE");
        addPath(fixableSeriesPaths, "MOVIE/LOGICALCLIP");
        addPath(fixableSeriesPaths, "PREVIEW");
        addPath(fixableSeriesPaths, "PREVIEW/LOGICALCLIP");
        addPath(fixableSeriesPaths, "MOVIESEGMENTGROUP");
        addPath(fixableSeriesPaths, "PREVIEWSEGMENTGROUP");
        addPath(fixableSeriesPaths, "GAME");
        addPath(fixableSeriesPaths, "POSTER");
        addPath(fixableSeriesPaths, "BOXCOVER");
        addPath(fixableSeriesPaths, "TRICK");
        addPath(fixableSeriesPaths, "BARKER");
        addPath(fixableSeriesPaths, "ENCRYPTED");
        addPath(fixableSeriesPaths, "AUDIO");
        addPath(fixableSeriesPaths, "SEASON");
        addPath(fixableSeriesPaths, "SEASON/POSTER");
        addPath(fixableSeriesPaths, "SEASON/BOXCOVER");
    }
    
    private void createSeasonPaths() {
        allSeasonPaths = new HashSet<>();
        addPath(allSeasonPaths, "SERIES/SEASON");
        addPath(allSeasonPaths, "SERIES/SEASON/POSTER");
        addPath(allSeasonPaths, "SERIES/SEASON/BOXCOVER");
        
        fixableSeasonPaths = new HashSet<>();
        addPath(fixableSeasonPaths, "SEASON");
        addPath(fixableSeasonPaths, "SEASON/POSTER");
        addPath(fixableSeasonPaths, "SEASON/BOXCOVER");
    }
    
    public static AssetPathValidator getInstance() {
        return instance;
    }
    
    /**
     * Every path is stored twice, once bare and once with "/FILE" appended, e.g. "PACKAGE/POSTER"
     * and "PACKAGE/POSTER/FILE".
     */
    private void addPath(Set<String> set, String assetPath) {
        set.add(assetPath);
        set.add(assetPath + "/FILE");
    }
    
    /**
     * A null path throws before any lookup. Uppercasing makes matching case-insensitive, and only
     * one leading slash is removed, so "//PACKAGE" still fails.
     */
    private String preprocessPath(String oldPath) {
        if (oldPath == null) {
            throw new IllegalArgumentException("Invalid asset path: NULL");
        }
        String newPath = oldPath.toUpperCase();
        if (newPath.startsWith("/")) {
            newPath = newPath.substring(1);
        }
        return newPath;
    }
    
    public String validateAndFixPackageAssetPath(String oldPath) {
        String path = preprocessPath(oldPath);
        // replaceAll takes a regex, but "/FILE" has no special characters. Every occurrence is
        // removed, so input "movie/logicalclip/file" gives path "MOVIE/LOGICALCLIP/FILE" and
        // lookup key "MOVIE/LOGICALCLIP".
        String pathExcludeFile = path.replaceAll("/FILE", "");
        // Full paths are checked first, so "/package/title" comes back as "PACKAGE/TITLE" without
        // a second prefix.
        if (allPackagePaths.contains(pathExcludeFile)) {
            return path;
        }
        if (fixablePackagePaths.contains(pathExcludeFile)) {
            // The returned path keeps its /FILE suffix: the example above becomes
            // "PACKAGE/MOVIE/LOGICALCLIP/FILE".
            return "PACKAGE/" + path;
        }
        // The message quotes the caller's original string, not the uppercased one.
        throw new IllegalArgumentException("Invalid asset path: " + oldPath + ". Only PACKAGE paths are allowed.");
    }
    
    public String validateAndFixSeriesAssetPath(String oldPath) {
        String path = preprocessPath(oldPath);
        String pathExcludeFile = path.replaceAll("/FILE", "");
        if (allSeriesPaths.contains(pathExcludeFile)) {
            return path;
        }
        if (fixableSeriesPaths.contains(pathExcludeFile)) {
            // Example: "season/boxcover" becomes "SERIES/SEASON/BOXCOVER".
            return "SERIES/" + path;
        }
        throw new IllegalArgumentException("Invalid asset path: " + oldPath + ". Only SERIES paths are allowed.");
    }
    
    public String validateAndFixSeasonAssetPath(String oldPath) {
        String path = preprocessPath(oldPath);
        String pathExcludeFile = path.replaceAll("/FILE", "");
        if (allSeasonPaths.contains(pathExcludeFile)) {
            return path;
        }
        if (fixableSeasonPaths.contains(pathExcludeFile)) {
            // Here too the prefix is "SERIES/", so "/season/poster" becomes
            // "SERIES/SEASON/POSTER".
            return "SERIES/" + path;
        }
        throw new IllegalArgumentException("Invalid asset path: " + oldPath + ". Only SEASON (SERIES/SEASON) paths are allowed.");
    }
}
