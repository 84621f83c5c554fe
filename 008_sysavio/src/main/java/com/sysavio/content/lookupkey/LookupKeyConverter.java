/*
 * Reads asset type and lookup key pairs from a text config file, makes sure each distinct lookup
 * key has a database row, then saves one asset link per pair. main calls init and then run. run
 * must read the file first, because insertKeys fills the key-to-id map from the keys readFile
 * found, and insertAssetTypes takes its ids from that map. The entries list keeps every parsed
 * pair in file order, while the map holds each key once.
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
	private static final String FILE_NAME = "/opt/sysavio/cms/conf/contentMgmt/lookupKeys.txt";
	private static final String RPMSAVE_FILE_NAME = "/opt/sysavio/cms/conf/contentMgmt/lookupKeys.txt.rpmsave";

	/**
	 * Every valid line in file order, duplicates included.
	 */
	private List<ConfigFileEntry> entries = new ArrayList<ConfigFileEntry>();
	/**
	 * One slot per distinct lookup key; readFile stores 0 and insertKeys replaces it with the
	 * database id.
	 */
	private Map<String, Long> lookupKeys = new HashMap<String, Long>();
	LookupKeyService service = new LookupKeyService();

	public void init() throws Exception
	{
		HibernateContext.getContext().initializeContext();
	}

	public void run() throws Exception
	{
		readFile();
		insertKeys();
		insertAssetTypes();
	}

	private void readFile() throws Exception
	{
		File file = new File(FILE_NAME);

		// Falls back to the .rpmsave copy, and exits the JVM with status 1 when neither file
		// exists.
		if (!file.exists())
		{
			System.out.println(FILE_NAME + " doesn't exist.");
			file = new File(RPMSAVE_FILE_NAME);

			if (!file.exists())
			{
				System.out.println(RPMSAVE_FILE_NAME + " doesn't exist.");
				System.exit(1);
			}
		}

		BufferedReader reader = new BufferedReader(new FileReader(file));
		try
		{

		for (String nextLine; (nextLine = reader.readLine()) != null; )
		{
			nextLine = nextLine.trim();

			// Lines starting with # are comments, and a line without a dash cannot hold a pair.
			if (nextLine.startsWith("#") || !nextLine.contains("-"))
				continue;

			// For "movie - trailer" the pieces are "movie " and " trailer", trimmed below to
			// "movie" and "trailer"; any text after a second dash is dropped.
			String [] pieces = nextLine.split("-");

			// "movie-" splits to just ["movie"] because split discards trailing empty strings, so
			// it is skipped here, while "-trailer" gives an empty asset type that the length check
			// below rejects.
			if (pieces.length < 2)
				continue;

			String assetType = pieces[0];
			String lookupKey = pieces[1];

			if ((assetType == null) || (lookupKey == null))
			{
				System.out.println("assetType = " + assetType + ", lookupKey = " + lookupKey);
				System.out.println("Either assetType or lookupKey is null. Skipping this line...");
				continue;
			}

			assetType = assetType.trim();
			lookupKey = lookupKey.trim();

			if ((assetType.length() == 0) || (lookupKey.length() == 0))
			{
				System.out.println("assetType = " + assetType + ", lookupKey = " + lookupKey);
				System.out.println("Either assetType or lookupKey is empty. Skipping this line...");
				continue;
			}

			ConfigFileEntry entry = new ConfigFileEntry();
			entry.assetType = assetType;
			entry.lookupKey = lookupKey;
			entries.add(entry);
			// Putting a repeated key again just resets the same slot, so each key is looked up or
			// inserted once.
			lookupKeys.put(entry.lookupKey, 0L); // 0 is a placeholder value.
		}
		}
		finally
		{
			reader.close();
		}
	}

	// Gather up all of the lookup keys and insert them.
	private void insertKeys()
	{
		// All key lookups and inserts share this single transaction.
		HibernateContext.getContext().beginTransaction();

		for (Map.Entry<String, Long> entry : lookupKeys.entrySet())
		{
			String lookupKey = entry.getKey();
			Long lookupKeyId = service.findLookupKeyIdByName(lookupKey);

			if (lookupKeyId == null)
			{
				System.out.println("Inserting lookup key " + lookupKey);
				lookupKeyId = service.insertLookupKey(lookupKey);
			}

			// setValue writes the id back into the map without changing its structure, which is
			// allowed while iterating.
			entry.setValue(lookupKeyId);
		}

		HibernateContext.getContext().commitTransaction();
	}

	private void insertAssetTypes()
	{
		for (ConfigFileEntry entry : entries)
		{
			System.out.println("Processing lookupKey = " + entry.lookupKey + ", assetType = " + entry.assetType);
			Long lookupKeyId = lookupKeys.get(entry.lookupKey);

			// Skips the pair with a message when no id is mapped for its key.
			if (lookupKeyId == null)
			{
				System.out.println("Could not find id for lookup key " + entry.lookupKey);
				continue;
			}

			// Each pair gets its own transaction, so pairs saved earlier stay committed even if a
			// later save fails.
			HibernateContext.getContext().beginTransaction();
			service.saveLookupKeyAsset(lookupKeyId, entry.assetType);
			HibernateContext.getContext().commitTransaction();
		}
	}

	public static void main(String[] args) throws Exception
	{
		LookupKeyConverter converter = new LookupKeyConverter();
		converter.init();
		converter.run();
	}

}
