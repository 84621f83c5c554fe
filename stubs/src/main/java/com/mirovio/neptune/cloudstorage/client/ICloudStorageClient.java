/* Stand-in for the platform's cloud storage client (blob store): keeps blobs as files in a local folder (system property blob.store.root). */
package com.mirovio.neptune.cloudstorage.client;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ICloudStorageClient {
    List<ICloudFile> list(String path);

    String decodeUrl(String url);

    boolean exists(String path);

    ICloudFile getFile(String path);

    void upload(String path, InputStream content, Map<String, String> properties);

    InputStream download(String path);

    void delete(String path);
}
