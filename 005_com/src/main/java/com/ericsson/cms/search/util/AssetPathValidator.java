/*
 * Checks and normalizes asset paths against three fixed whitelists, for package, series and
 * season, which the private constructor of an eagerly created singleton builds once. Each validate
 * method uppercases the input and strips one leading slash, then removes every "/FILE" segment for
 * the lookup only. A match in the "all" set returns the path as is, a match in the "fixable" set
 * returns it with its root prepended, and anything else throws IllegalArgumentException. The sets
 * are not modified after construction, so concurrent callers only read them.
 */
package com.ericsson.cms.search.util;

import java.util.HashSet;
import java.util.Set;

public class AssetPathValidator {
	
	private static AssetPathValidator instance = new AssetPathValidator();
	
	/**
	 * Full paths that already start at their root, such as "PACKAGE/MOVIE".
	 */
	private Set<String> allPackagePaths;
	private Set<String> allSeriesPaths;
	private Set<String> allSeasonPaths;
	
	/**
	 * The same paths without the root, which are accepted and completed by adding the root.
	 */
	private Set<String> fixablePackagePaths;
	private Set<String> fixableSeriesPaths;
	private Set<String> fixableSeasonPaths;
	
	private AssetPathValidator() {
		createPackagePaths();
		createSeriesPaths();
		createSeasonPaths();
	}
	
	private void createPackagePaths() {
		
		allPackagePaths = new HashSet<String>();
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
		
		fixablePackagePaths = new HashSet<String>();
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
		
		allSeriesPaths = new HashSet<String>();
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
		// Season paths are also valid under series validation.
		addPath(allSeriesPaths, "SERIES/SEASON");
		addPath(allSeriesPaths, "SERIES/SEASON/POSTER");
		addPath(allSeriesPaths, "SERIES/SEASON/BOXCOVER");
		
		fixableSeriesPaths = new HashSet<String>();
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
		
		allSeasonPaths = new HashSet<String>();
		// Season paths are rooted at SERIES, so the fixable season forms are completed with
		// "SERIES/" and not with "SEASON/".
		addPath(allSeasonPaths, "SERIES/SEASON");
		addPath(allSeasonPaths, "SERIES/SEASON/POSTER");
		addPath(allSeasonPaths, "SERIES/SEASON/BOXCOVER");
		
		fixableSeasonPaths = new HashSet<String>();
		addPath(fixableSeasonPaths, "SEASON");
		addPath(fixableSeasonPaths, "SEASON/POSTER");
		addPath(fixableSeasonPaths, "SEASON/BOXCOVER");
	}
	
	public static AssetPathValidator getInstance() {
		return instance;
	}
	
	/**
	 * Registers each path twice, plain and with a "/FILE" suffix, for example "PACKAGE/MOVIE" and
	 * "PACKAGE/MOVIE/FILE".
	 */
	private void addPath(Set<String> set, String assetPath) {
		set.add(assetPath);
		set.add(assetPath + "/FILE");
	}
	
	/**
	 * Null is rejected. Uppercasing makes matching case-insensitive. Only one leading slash is
	 * removed, so "//PACKAGE" becomes "/PACKAGE" and then fails validation.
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
		
		// replaceAll removes every "/FILE" occurrence for the lookup, for example "MOVIE/FILE"
		// becomes "MOVIE", while the returned path keeps the suffix.
		String pathExcludeFile = path.replaceAll("/FILE", "");
		if (allPackagePaths.contains(pathExcludeFile)) {
			return path;
		}

		if (fixablePackagePaths.contains(pathExcludeFile)) {
			// Example: "/movie/file" becomes "MOVIE/FILE", its stripped form "MOVIE" is fixable,
			// and the result is "PACKAGE/MOVIE/FILE".
			return "PACKAGE/" + path;
		}

		// The message quotes the caller's original input, not the uppercased form.
		throw new IllegalArgumentException("Invalid asset path: " + oldPath
				+ ". Only PACKAGE paths are allowed.");
	}

	public String validateAndFixSeriesAssetPath(String oldPath) {

		String path = preprocessPath(oldPath);
		
		String pathExcludeFile = path.replaceAll("/FILE", "");
		if (allSeriesPaths.contains(pathExcludeFile)) {
			return path;
		}

		if (fixableSeriesPaths.contains(pathExcludeFile)) {
			// Example: "season/poster" becomes "SERIES/SEASON/POSTER".
			return "SERIES/" + path;
		}

		throw new IllegalArgumentException("Invalid asset path: " + oldPath
				+ ". Only SERIES paths are allowed.");
	}

	public String validateAndFixSeasonAssetPath(String oldPath) {
		
		String path = preprocessPath(oldPath);
		
		String pathExcludeFile = path.replaceAll("/FILE", "");
		if (allSeasonPaths.contains(pathExcludeFile)) {
			return path;
		}

		if (fixableSeasonPaths.contains(pathExcludeFile)) {
			// Example: "season" becomes "SERIES/SEASON".
			return "SERIES/" + path;
		}

		throw new IllegalArgumentException("Invalid asset path: " + oldPath
				+ ". Only SEASON (SERIES/SEASON) paths are allowed.");
	}
}
