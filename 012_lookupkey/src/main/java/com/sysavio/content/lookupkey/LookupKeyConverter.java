/*
 * Reads asset-type/lookup-key pairs from a text config file, ensures each distinct lookup key has
 * a database id, then saves one asset link per file line. Reading fills an ordered list of entries
 * and a map from key name to id, seeded with zero. The key step replaces each zero with a found or
 * newly inserted id, and the asset step reads those ids back. The three steps in run must stay in
 * this order, after init has set up the Hibernate context.
 */
package com.sysavio.content.lookupkey;

import com.sysavio.content.contentclass.util.HibernateContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookupKeyConverter {

    private static final String FILE_NAME = "/opt/examplevendor/cms/conf/contentMgmt/lookupKeys.txt";

    /**
     * Fallback path, read only when the primary file is missing.
     */
    private static final String FILE_NAME2 = "/opt/examplevendor/cms/conf/contentMgmt/lookupKeys.txt.rpmsave";

    private List<ConfigFileEntry> entries = new ArrayList<ConfigFileEntry>();

    private Map<String, Long> lookupKeys = new HashMap<String, Long>();

    LookupKeyService service = new LookupKeyService();

    public void init() throws Exception {
        HibernateContext.getContext().initializeContext();
    }

    public void run() throws Exception {
        readFile();
        insertKeys();
        insertAssetTypes();
    }

    // Reads lines of the form "assetType-lookupKey"; lines starting with '#' are skipped.
    private void readFile() throws Exception {
        File file = new File(FILE_NAME);
        if (!file.exists()) {
            System.out.println(FILE_NAME + " doesn't exist.");
            // If neither file exists, the JVM exits with status 1 before anything is read.
            file = new File(FILE_NAME2);
            if (!file.exists()) {
                System.out.println(FILE_NAME2 + " doesn't exist.");
                System.exit(1);
            }
        }
        
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String s;
            while ((s = reader.readLine()) != null) {
                if (s.startsWith("#") || !s.contains("-")) {
                    continue;
                }
                // "web-video" gives ["web","video"]; text after a second dash is dropped. "-video"
                // yields an empty asset type, while "video-" splits to one part and is skipped
                // below.
                String []ss = s.split("-");
                if (ss.length < 2) {
                    continue;
                }
                ConfigFileEntry entry = new ConfigFileEntry();
                entry.assetType = ss[0];
                entry.lookupKey = ss[1];
                entries.add(entry);
                // Repeated keys collapse to one map entry, so each key is looked up once.
                lookupKeys.put(entry.lookupKey, Long.valueOf(0));
            }
        }
    }
    
    private void insertKeys() {
        HibernateContext.getContext().beginTransaction();
        for (Map.Entry<String, Long> entry : lookupKeys.entrySet()) {
            String key = entry.getKey();
            Long l = service.findLookupKeyIdByName(key);
            if (l == null) {
                System.out.println("Inserting lookup key " + key);
                l = service.insertLookupKey(key);
            }
            // Writing through the entry is allowed during iteration because the map's structure
            // does not change.
            entry.setValue(l);
        }
        HibernateContext.getContext().commitTransaction();
    }
    
    private void insertAssetTypes() {
        for (ConfigFileEntry entry : entries) {
            System.out.println("Processing lookupKey = " + entry.lookupKey + ", assetType = " + entry.assetType);
            Long l = lookupKeys.get(entry.lookupKey);
            if (l == null) {
                System.out.println("Could not filnd id for lookup key " + entry.lookupKey);
                continue;
            }
            // Each link is committed in its own transaction, so earlier links are committed before
            // later ones start.
            HibernateContext.getContext().beginTransaction();
            service.saveLookupKeyAsset(l, entry.assetType);
            HibernateContext.getContext().commitTransaction();
        }
    }

    public static void main(String []args) throws Exception {
        LookupKeyConverter converter = new LookupKeyConverter();
        converter.init();
        converter.run();
    }
}
