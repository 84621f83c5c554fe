package com.sysavio.watchpoint.cms.util;

/**
 * Turns a path on this machine into the UNC path under which the Windows-side devices (encoders,
 * packagers) see the same file. The shared folder is set in the path settings: "unc.unixPath" on
 * this machine, "unc.uncPath" as the devices see it.
 */
public class PathConverter {

	private static final PathConverter INSTANCE = new PathConverter();

	private PathConverter() {
	}

	public static PathConverter getInstance() {
		return INSTANCE;
	}

	/**
	 * "/content/a/b.mpg" gives "\\host\content\a\b.mpg" when /content is shared as \\host\content.
	 * A path outside the shared folder, or null, is returned as it is.
	 */
	public String convertUnixToUNC(String unixPath) {
		if (unixPath == null) {
			return null;
		}
		String unixRoot = PathProperties.getProperty("unc.unixPath");
		String uncRoot = PathProperties.getProperty("unc.uncPath");
		if (!unixPath.equals(unixRoot) && !unixPath.startsWith(unixRoot.endsWith("/") ? unixRoot : unixRoot + "/")) {
			return unixPath;
		}
		return uncRoot + unixPath.substring(unixRoot.length()).replace('/', '\\');
	}
}
