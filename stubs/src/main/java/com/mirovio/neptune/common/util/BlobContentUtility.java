/* Stand-in for the platform's blob content helper: a blob path is one with the "blob://" scheme. */
package com.mirovio.neptune.common.util;

public final class BlobContentUtility {
    public static final String BLOB_PREFIX = "blob://";

    private BlobContentUtility() {
    }

    public static boolean isBlob(String path) {
        return path != null && path.startsWith(BLOB_PREFIX);
    }
}
