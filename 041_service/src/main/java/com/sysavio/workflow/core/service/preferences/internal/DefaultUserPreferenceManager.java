/*
 * Stores each user's preferences as an XML properties file named after the user, in a folder under
 * the directory given by a system property. Every read loads the file afresh, and every write
 * loads the file, changes it and rewrites it whole, with the synchronized methods serializing on
 * the instance. start creates the folder and fails if it cannot, and writes rely on that folder
 * existing. Loads and stores are each tried twice before a RuntimeException is thrown, and a set
 * left empty deletes the file instead of writing one.
 */
package com.sysavio.workflow.core.service.preferences.internal;

import com.sysavio.workflow.core.service.preferences.IUserPreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DefaultUserPreferenceManager implements IUserPreferenceManager {
    private static final String PRODUCT_DIR_PROPERTY = "com.sysavio.cms.product.dir";
    private static final String PREFERENCES_FOLDER = "workflow"
            + File.separator + "preferences";

    /**
     * @see com.sysavio.workflow.core.service.Service#start()
     */
    @Override
    public void start() {
        // If the property is unset the parent is null, and the folder then resolves relative to
        // the working directory.
        final String productFolder = System.getProperty(PRODUCT_DIR_PROPERTY);
        final File f = new File(productFolder, PREFERENCES_FOLDER);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The result of mkdirs is not checked; this test catches both a failed creation and a
        // plain file already at that path.
        if (!(f.exists() && f.isDirectory())) {
            final String path = f.getAbsolutePath();
            throw new RuntimeException("Path: " + path
                    + " is not a valid folder, cannot manage user preferences.");
        }
    }

    /**
     * @see com.sysavio.workflow.core.service.Service#stop()
     */
    @Override
    public void stop() {
    }

    /**
     * @see com.sysavio.workflow.core.service.Service#getServiceName()
     */
    @Override
    public String getServiceName() {
        return getClass().getName();
    }

    /**
     * @see com.sysavio.workflow.core.service.preferences.IUserPreferenceManager#getUserPreference(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public String getUserPreference(final String userName,
            final String preferenceKey) {
        // Returns null when the user has no file or the key is absent.
        return loadUserPreferences(userName).getProperty(preferenceKey);
    }

    /**
     * @see com.sysavio.workflow.core.service.preferences.IUserPreferenceManager#setUserPreference(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public synchronized void setUserPreference(final String userName,
            final String preferenceKey, final String value) {
        final Properties preferences = loadUserPreferences(userName);
        preferences.setProperty(preferenceKey, value);
        storeUserPreferences(userName, preferences);
    }

    /**
     * @see com.sysavio.workflow.core.service.preferences.IUserPreferenceManager#deleteUserPreference(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public synchronized void deleteUserPreference(final String userName,
            final String preferenceKey) {
        final Properties preferences = loadUserPreferences(userName);
        // An absent key leaves the file untouched; removing the last key makes the store delete
        // the file.
        if (preferences.containsKey(preferenceKey)) {
            preferences.remove(preferenceKey);
            storeUserPreferences(userName, preferences);
        }
    }

    /**
     * @see com.sysavio.workflow.core.service.preferences.IUserPreferenceManager#getUserPreferences(java.lang.String)
     */
    @Override
    public Map<String, String> getUserPreferences(final String userName) {
        final Map<String, String> preferences = new HashMap<String, String>();
        final Properties allPreferences = loadUserPreferences(userName);
        // Only entries whose key and value are both strings are copied, and the returned map is
        // detached from the file.
        final Set<String> keys = allPreferences.stringPropertyNames();
        for (final String key : keys) {
            preferences.put(key, allPreferences.getProperty(key));
        }
        return preferences;
    }

    /**
     * @see com.sysavio.workflow.core.service.preferences.IUserPreferenceManager#setUserPreferences(java.lang.String,
     *      java.util.Map)
     */
    @Override
    public synchronized void setUserPreferences(final String userName,
            final Map<String, String> preferences) {
        final Properties allPreferences = loadUserPreferences(userName);
        // Merges into the stored set: keys not in the map are kept, and a null value makes
        // Properties throw before anything is written.
        for (final String key : preferences.keySet()) {
            allPreferences.setProperty(key, preferences.get(key));
        }
        storeUserPreferences(userName, allPreferences);
    }

    /**
     * @see com.sysavio.workflow.core.service.preferences.IUserPreferenceManager#deleteUserPreferences(java.lang.String)
     */
    @Override
    public void deleteUserPreferences(final String userName) {
        // An empty set makes storeUserPreferences delete the file rather than write it.
        storeUserPreferences(userName, new Properties());
    }

    private synchronized Properties loadUserPreferences(final String userName) {
        final Properties preferences = new Properties();
        final File preferencesFile = getUserPreferenceFile(userName);
        // preferences file not found, probably first attempt, just return
        // without any preferences
        if (!preferencesFile.exists()) {
            return preferences;
        }

        boolean tryAgain = false;
        // try to get the preferences file twice
        try {
            loadUserPreferences(preferencesFile, preferences);
        } catch (final Exception e) {
            tryAgain = true;
        }
        // A second attempt happens only if the file still exists; if it vanished after the first
        // failure, the method returns without error.
        if (tryAgain && preferencesFile.exists()) {
            try {
                loadUserPreferences(preferencesFile, preferences);
            } catch (final Exception e) {
                throw new RuntimeException(
                        "Failed to load user preferences for " + userName, e);
            }
        }
        return preferences;
    }

    private void loadUserPreferences(final File preferencesFile,
            final Properties preferences) throws InvalidPropertiesFormatException,
            IOException {
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(
                    preferencesFile));
            preferences.loadFromXML(stream);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException e1) {
            }
        }
    }

    private synchronized void storeUserPreferences(final String userName,
            final Properties preferences) {
        final File preferencesFile = getUserPreferenceFile(userName);

        boolean tryAgain = false;
        // try to store the preferences twice
        try {
            // The RuntimeException thrown when the file cannot be deleted is caught here too, so
            // deletion is also tried twice.
            storeUserPreferences(preferencesFile, preferences);
        } catch (final Exception e) {
            tryAgain = true;
        }
        if (tryAgain) {
            try {
                storeUserPreferences(preferencesFile, preferences);
            } catch (final Exception e) {
                throw new RuntimeException(
                        "Failed to store user preferences for " + userName
                                + ", error: " + e.getLocalizedMessage(), e);
            }
        }
    }

    private void storeUserPreferences(final File preferencesFile,
            final Properties userPreferences) throws IOException {
        final int count = userPreferences.size();
        if (count > 0) {
            OutputStream stream = null;
            try {
                // FileOutputStream truncates an existing file before writing, so the new XML
                // replaces the previous content.
                stream = new BufferedOutputStream(new FileOutputStream(
                        preferencesFile));
                userPreferences.storeToXML(stream, null);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (final IOException e1) {
                }
            }
        } else {
            if (preferencesFile.exists()) {
                preferencesFile.delete();
            }
            if (preferencesFile.exists()) {
                throw new RuntimeException(
                        "Failed to delete preference file: "
                                + preferencesFile.getAbsolutePath());
            }
        }
    }

    private File getUserPreferenceFile(final String userName) {
        if (userName == null) {
            throw new IllegalArgumentException(
                    "The user name cannot be null.");
        }
        final String productFolder = System.getProperty(PRODUCT_DIR_PROPERTY);
        final File preferencesFolder = new File(productFolder,
                PREFERENCES_FOLDER);
        // For a folder /p/workflow/preferences, the user "alice" maps to
        // /p/workflow/preferences/alice.xml, while "../bob" resolves to /p/workflow/bob.xml and
        // fails the prefix test.
        final String preferencesFileName = userName + ".xml";
        final File preferencesFile = new File(preferencesFolder,
                preferencesFileName);
        try {
            // The trailing separator keeps a sibling such as /p/workflow/preferences2 from
            // matching the prefix.
            final String folderPath = preferencesFolder.getCanonicalPath()
                    + File.separator;
            if (!preferencesFile.getCanonicalPath().startsWith(folderPath)) {
                throw new IllegalArgumentException("Invalid user name: "
                        + userName);
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException("Invalid user name: "
                    + userName, e);
        }
        return preferencesFile;
    }
}
