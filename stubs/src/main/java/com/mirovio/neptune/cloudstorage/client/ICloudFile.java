/* Stand-in for the platform's cloud storage client (blob store): keeps blobs as files in a local folder (system property blob.store.root). */
package com.mirovio.neptune.cloudstorage.client;

import java.util.Map;

public interface ICloudFile {
    String getFileName();

    /** The blob URL, with its path URL-encoded. */
    String getFilePath();

    /** "size" and "lastModified" (ms) as decimal strings. */
    Map<String, String> getFileProperties();
}
