/* Stand-in for the platform's cloud storage client (blob store): keeps blobs as files in a local folder (system property blob.store.root). */
package com.mirovio.neptune.cloudstorage.client;

import com.mirovio.neptune.common.util.BlobContentUtility;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeCloudStorageClientBuilder {

    public ICloudStorageClient buildClient() {
        return new LocalFolderClient(new File(System.getProperty("blob.store.root", "/opt/sysavio/cms/blobstore")));
    }

    private static final class LocalFolderClient implements ICloudStorageClient {
        private final File root;

        LocalFolderClient(File root) {
            this.root = root;
        }

        private File toFile(String path) {
            String decoded = decodeUrl(path);
            if (!BlobContentUtility.isBlob(decoded)) {
                throw new IllegalArgumentException("not a blob path: " + path);
            }
            File file = new File(root, decoded.substring(BlobContentUtility.BLOB_PREFIX.length()));
            try {
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    throw new IllegalArgumentException("blob path outside the store: " + path);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return file;
        }

        private ICloudFile toCloudFile(String blobPath, File file) {
            String name = file.getName();
            StringBuilder encoded = new StringBuilder(BlobContentUtility.BLOB_PREFIX);
            String[] parts = blobPath.substring(BlobContentUtility.BLOB_PREFIX.length()).split("/");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    encoded.append('/');
                }
                encoded.append(URLEncoder.encode(parts[i], StandardCharsets.UTF_8).replace("+", "%20"));
            }
            Map<String, String> props = new HashMap<>();
            props.put("size", String.valueOf(file.length()));
            props.put("lastModified", String.valueOf(file.lastModified()));
            String filePath = encoded.toString();
            return new ICloudFile() {
                public String getFileName() { return name; }
                public String getFilePath() { return filePath; }
                public Map<String, String> getFileProperties() { return props; }
            };
        }

        @Override
        public List<ICloudFile> list(String path) {
            List<ICloudFile> result = new ArrayList<>();
            String dir = decodeUrl(path);
            String prefix = dir.endsWith("/") ? dir : dir + "/";
            File[] files = toFile(dir).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        result.add(toCloudFile(prefix + f.getName(), f));
                    }
                }
            }
            return result;
        }

        @Override
        public String decodeUrl(String url) {
            return URLDecoder.decode(url.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        @Override
        public boolean exists(String path) {
            return toFile(path).exists();
        }

        @Override
        public ICloudFile getFile(String path) {
            File file = toFile(path);
            return file.isFile() ? toCloudFile(decodeUrl(path), file) : null;
        }

        @Override
        public void upload(String path, InputStream content, Map<String, String> properties) {
            File file = toFile(path);
            try {
                Files.createDirectories(file.getParentFile().toPath());
                Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public InputStream download(String path) {
            try {
                return Files.newInputStream(toFile(path).toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void delete(String path) {
            try {
                Files.deleteIfExists(toFile(path).toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
