package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.jbpm.gd.common.model.SemanticElement;

/**
 * DataCollectionManager is a singleton that holds particular data and data
 * relationships that needs to be collected and cached at the workspace level in
 * WatchPoint Studio.
 * 
 */
public class DataCollectionManager {

	/**
	 * Created lazily by getInstance(); the constructor reads the workspace marker, so the first
	 * call needs a running workspace.
	 */
	private static DataCollectionManager instance;

	// Collected data
	private Map<String, String> messageNodeUrlByUid = new HashMap<String, String>();
	private Map<String, String> superstateUrlByName = new HashMap<String, String>();
	private Map<String, String> resourceTypeUrlByName = new HashMap<String, String>();

	/**
	 * Samples are cached per file path; the collect and remove methods evict entries here when the
	 * path or name mappings change.
	 */
	private Map<String, ? super SemanticElement> samplesByUrl = new HashMap<String, Object>();

	/*
	 * DataCollectionReader implements needed logic to retrieve and compute
	 * particular data
	 */
	private DataCollectionReader reader;

	/**
	 * Gets the single instance of DataCollectionManager.
	 * 
	 * @return single instance of DataCollectionManager
	 */
	public synchronized static DataCollectionManager getInstance() {
		// The synchronized method keeps two threads from each building an instance and reading the
		// marker twice.
		if (instance == null)
			instance = new DataCollectionManager();

		return instance;
	}

	/**
	 * Initializes the singleton. The initialization process loads the cached
	 * values from persistent storage and builds the appropriate data readers.
	 */
	private DataCollectionManager() {
		/*
		 * Read serialized data from workspace persistent storage in an
		 * IResource's markers
		 */
		try {
			// The cache lives in a marker on the workspace root, so it follows the workspace and
			// not any single project.
			IResource target = ResourcesPlugin.getWorkspace().getRoot();
			IMarker[] markers = target.findMarkers(
					"org.jbpm.gd.jpdl.CollectedData", true, IResource.DEPTH_ZERO);
			IMarker marker = null;
			// With no marker yet, all three maps stay empty and the reader is built over them
			// empty.
			if (markers.length > 0) {
				marker = markers[0];
				// The attribute holds the whole string that serialize() writes.
				String info = (String) marker.getAttribute("description");
				deSerialize(info);
			}
			// The reader gets the same map objects, not copies, so later collect and remove calls
			// show up through the reader.
			reader = new DataCollectionReader(messageNodeUrlByUid,
					superstateUrlByName, resourceTypeUrlByName, samplesByUrl);

		} catch (CoreException e) {
			// A marker failure at startup is rethrown unchecked, so getInstance() fails too and
			// instance stays null.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Method storeData(). Stores the serialized data in WatchPoint Studio's
	 * persistent storage (IResource markers)
	 * 
	 * @throws CoreException
	 */
	private void storeData() throws CoreException {
		IResource target = ResourcesPlugin.getWorkspace().getRoot();
		IMarker[] markers = target.findMarkers(
				"org.jbpm.gd.jpdl.CollectedData", true, IResource.DEPTH_ZERO);
		IMarker marker = null;
		// Only the first marker of the type is ever read or written; a new one is created only
		// when none exists.
		if (markers.length == 0) {
			marker = target.createMarker("org.jbpm.gd.jpdl.CollectedData");
		} else {
			marker = markers[0];
		}
		// Every call rewrites the full serialized text of all three maps; samplesByUrl is never
		// stored.
		marker.setAttribute("description", serialize());
	}

	/**
	 * The serialize() method's signature is pretty simple: no parameters,
	 * String result. The only understooding or constraint during the
	 * implementation of this particular method is the structure to be applied
	 * in the String *result of the method.
	 * 
	 * @return
	 */
	private String serialize() {
		// Format is "name |k=v;k=v;|, name |...|". Keys and values are escaped (see escape), so
		// those that contain ',', '|', ';' or '=' split back the same way in deSerialize.
		StringBuilder result = new StringBuilder();
		result.append("messageNodeUrlByUid |");
		Iterator<?> it = messageNodeUrlByUid.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			result.append(escape(key)).append("=").append(
					escape(messageNodeUrlByUid.get(key))).append(";");
		}
		result.append("|, superstateUrlByName |");
		it = superstateUrlByName.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			result.append(escape(key)).append("=").append(
					escape(superstateUrlByName.get(key))).append(";");
		}
		result.append("|, resourceTypeUrlByName |");
		it = resourceTypeUrlByName.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			result.append(escape(key)).append("=").append(
					escape(resourceTypeUrlByName.get(key))).append(";");
		}
		result.append("|");
		return result.toString();
	}

	/**
	 * Extracts and re-constructs the data structures (maps) with the
	 * deserialization process.
	 * 
	 * @param data
	 */
	private void deSerialize(String data) {
		// Splitting on ',' first is safe, as a comma in a key or value is stored escaped; each chunk
		// is then "name |pairs".
		String[] maps = data.split(",");
		/*
		 * The first String value is the map name messageNodeUrlByUid |, this is
		 * followed by a couple of pairs like 545v484sduhyTTT=C:/TestProject;
		 * The first part 545v484sduhyTTT is the UID or, ID the second part
		 * C:/TestProject is the url value that must be map'ed using the UID key.
		 * The serialized data format is based in a map structure, each map is
		 * represented by their name and its pairs K=V (key/value). Each map is
		 * separated by a character |, and each pair is separated by a (;), the
		 * equals character (=) splits each pair. The serialized data must end
		 * as a map.
		 * e.g.

		"messageNodeUrlByUid |545v484sduhy=C:/TestProject;54yh9097scvpp=C:/STBs|, 
		superstateUrlByName |::Super-State 1::=C:/TestProject/Logging/Super-State 1, 
		::STB states::=C:/STBs/STB states|, resourceTypeUrlByName |8Harmonic 2200/8=C:/STBs/Eveo vEDM/8Harmonic 2200/8|"

		 */
		for (String mapChunk : maps) {
			// A chunk like "messageNodeUrlByUid |a=b;c=d;" gives ["messageNodeUrlByUid ",
			// "a=b;c=d;"]; an empty map gives only the name, so it is skipped.
			String[] mapChunkStructure = mapChunk.split("\\|");
			String mapName = mapChunkStructure[0];
			if (mapChunkStructure.length > 1) {
				/*
				 * continue the de-serialization. Which map it is; now, at the
				 * current code's context is possible to identify its map name?
				 */
				Map<String, String> map = getMap(mapName);
				String propertyName = null;
				String propertyValue = null;
				for (String pairChunk : mapChunkStructure[1].split(";")) {
					// A pair with no '=' gives a one-element array, and reading index 1 throws.
					String[] nameAndValue = pairChunk.split("=");
					propertyName = unescape(nameAndValue[0]);
					propertyValue = unescape(nameAndValue[1]);
					map.put(propertyName, propertyValue);
				}
			}
		}
	}

	/**
	 * Escapes the characters that separate the stored text, '%' first; text stored before, which
	 * holds no such escapes, reads back unchanged.
	 */
	private static String escape(String text) {
		return text.replace("%", "%25").replace(",", "%2C").replace("|", "%7C").replace(";", "%3B").replace("=", "%3D");
	}

	private static String unescape(String text) {
		return text.replace("%2C", ",").replace("%7C", "|").replace("%3B", ";").replace("%3D", "=").replace("%25", "%");
	}

	/**
	 * getMap(String mapName) checks and synchronizes the value of String
	 * mapName extracted in the serialized data. The purpose is to identify the
	 * correct 'in-Memory' referenced map, when the value in the serialized data
	 * does not match with any kind of map, this method will return null
	 * 
	 * @param mapName
	 * @return
	 */
	private Map<String, String> getMap(String mapName) {
		// Returns null for unknown names, and the put in deSerialize would then throw.
		if (mapName.trim().equals("messageNodeUrlByUid")) {
			return messageNodeUrlByUid;
		}
		if (mapName.trim().equals("superstateUrlByName")) {
			return superstateUrlByName;
		}
		if (mapName.trim().equals("resourceTypeUrlByName")) {
			return resourceTypeUrlByName;

		}
		/*
		 * Return null when does not match
		 */
		return null;
	}

	/**
	 * Method collectResourceType
	 * 
	 * This particular public method will retrieve the necessaries information
	 * to keep updated the appropriate maps which are in-memory
	 * 
	 * @param fullPath
	 * @return
	 */
	public String collectResourceType(String fullPath) {
		try {
			// A null name means the file gave no resource type; the maps and storage are left
			// alone.
			String name = Utility.readResourceTypeName(fullPath);
			if (name != null) {
				// put returns the earlier path for this name; a non-null result means the name was
				// already known.
				String url = resourceTypeUrlByName.put(name, fullPath);
				// if the name was already mapped, all cached samples are
				// discarded
				if (url != null) {
					// A resource type name moving or being re-read clears every sample, not only
					// the one for this path.
					samplesByUrl.clear();
				}
				// synchronize cached data with persistent storage
				storeData();
			}
			return name;
		} catch (CoreException e) {
			// propagate error
			throw new RuntimeException(e);
		}
	}

	/**
	 * Method collectMessageNode
	 * 
	 * This particular public method will retrieve the necessaries information
	 * to keep updated the appropriate maps which are in-memory
	 * 
	 * @param fullPath
	 * @return
	 */
	public String collectMessageNode(String fullPath) {
		try {
			String uid = Utility.readMessageNodeUid(fullPath);
			if (uid != null) {
				// On a repeat UID only this path's sample is evicted, unlike resource types, which
				// clear them all.
				String url = messageNodeUrlByUid.put(uid, fullPath);
				// if is the same value removes the cached sample
				if (url != null) {
					samplesByUrl.remove(fullPath);
				}
				// synchronize cached data with persistent storage
				storeData();
			}
			return uid;
		} catch (CoreException e) {
			// propagate error
			throw new RuntimeException(e);
		}
	}

	public String collectSuperstate(String fullPath) {
		try {
			String name = Utility.readSuperstateName(fullPath);
			if (name != null) {
				// names read earlier from this file are dropped, so a renamed superstate leaves no old key
				boolean known = superstateUrlByName.values().removeAll(
						Collections.singleton(fullPath));
				String url = superstateUrlByName.put(name, fullPath);
				// if is the same value removes the cached sample
				if (url != null || known) {
					samplesByUrl.remove(fullPath);
				}
				// synchronize cached data with persistent storage
				storeData();
			}
			return name;
		} catch (CoreException e) {
			// propagate error
			throw new RuntimeException(e);
		}
	}

	/**
	 * The entry is found by its path, so the file may already be deleted.
	 */
	public String removeResourceType(String fullPath) {
		return removeUrl(resourceTypeUrlByName, fullPath);
	}

	public String removeMessageNode(String fullPath) {
		return removeUrl(messageNodeUrlByUid, fullPath);
	}

	public String removeSuperstate(String fullPath) {
		return removeUrl(superstateUrlByName, fullPath);
	}

	/** removes the entry collected from the file at the path and returns its key, or null */
	private String removeUrl(Map<String, String> urlByKey, String fullPath) {
		for (Map.Entry<String, String> entry : urlByKey.entrySet()) {
			if (entry.getValue().equals(fullPath)) {
				urlByKey.remove(entry.getKey());
				samplesByUrl.remove(fullPath);
				try {
					storeData();
				} catch (CoreException e) {
					throw new RuntimeException(e);
				}
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Removes the entries whose workspace path lies in the project ("/" + name + "/").
	 */
	public void removeAll(String projectName) {
		try {
			removeAllMatchingUrlValue(messageNodeUrlByUid, projectName);
			removeAllMatchingUrlValue(superstateUrlByName, projectName);
			removeAllMatchingUrlValue(resourceTypeUrlByName, projectName);
			removeAllMatchingUrlKey(samplesByUrl, projectName);
			storeData();
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	private void removeAllMatchingUrlKey(
			Map<String, ? super SemanticElement> valueByUrl, String projectName) {
		Set<String> keys = valueByUrl.keySet();
		String urlTmp;
		// Keys are gathered first and removed after the loop, so the key set is never changed
		// while it is being iterated.
		List<String> keysToBeRemoved = new ArrayList<String>();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			urlTmp = it.next();
			if (urlTmp.startsWith(new StringBuilder("/")
					.append(projectName).append("/").toString()))
				keysToBeRemoved.add(urlTmp);
		}
		for (String key : keysToBeRemoved)
			valueByUrl.remove(key);
	}

	private void removeAllMatchingUrlValue(Map<String, String> urlByKey,
			String projectName) {
		Set<String> keys = urlByKey.keySet();
		String valueTmp = null;
		List<String> keysToBeRemoved = new ArrayList<String>();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String keyTmp = it.next();
			valueTmp = urlByKey.get(keyTmp);
			// A null URL value would throw here; the collect methods only ever store non-null
			// paths.
			if (valueTmp.startsWith(new StringBuilder("/").append(projectName)
					.append("/").toString()))
				keysToBeRemoved.add(keyTmp);
		}
		for (String key : keysToBeRemoved)
			urlByKey.remove(key);
	}

	public DataCollectionReader getReader() {
		return reader;
	}
}
