package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.jbpm.gd.common.model.SemanticElement;

/**
 * Reads the sample library that DataCollectionManager collects: message node definitions by UID, super state node
 * definitions by name and resource types by name, each kept as the workspace path of its file. A resource type's node
 * definitions are the files under the folder of its plugin.xml.
 */
public class DataCollectionReader {

	private final Map<String, String> messageNodeUrlByUid;
	private final Map<String, String> superstateUrlByName;
	private final Map<String, String> resourceTypeUrlByName;
	private final Map<String, ? super SemanticElement> samplesByUrl;

	public DataCollectionReader(Map<String, String> messageNodeUrlByUid, Map<String, String> superstateUrlByName,
			Map<String, String> resourceTypeUrlByName, Map<String, ? super SemanticElement> samplesByUrl) {
		this.messageNodeUrlByUid = messageNodeUrlByUid;
		this.superstateUrlByName = superstateUrlByName;
		this.resourceTypeUrlByName = resourceTypeUrlByName;
		this.samplesByUrl = samplesByUrl;
	}

	public String getMessageNodeUrlByUid(String uid) {
		return messageNodeUrlByUid.get(uid);
	}

	public Map<String, String> getMessageNodeUrlByUidMap() {
		return messageNodeUrlByUid;
	}

	public String getSuperstateUrlByName(String name) {
		return superstateUrlByName.get(name);
	}

	public Map<String, String> getResourceTypeUrlByNameMap() {
		return resourceTypeUrlByName;
	}

	/** a copy of the sample message node definition with the UID */
	public NodeDefinition getNewMessageNode(String uid) {
		return getNewNodeDefinition(messageNodeUrlByUid.get(uid));
	}

	/** a copy of the sample super state node definition with the name */
	public NodeDefinition getNewSuperstate(String name) {
		return getNewNodeDefinition(superstateUrlByName.get(name));
	}

	@SuppressWarnings("unchecked")
	private NodeDefinition getNewNodeDefinition(String url) {
		if (url == null) {
			return null;
		}
		NodeDefinition sample = (NodeDefinition) samplesByUrl.get(url);
		if (sample == null) {
			try {
				sample = SemanticElementUtil.createNodeDefinition(new String(Files.readAllBytes(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(url)).getLocation().toFile().toPath()), "UTF-8"));
			} catch (Exception e) {
				throw new StudioRuntimeException("Could not read the node definition " + url, e);
			}
			((Map<String, Object>) samplesByUrl).put(url, sample);
		}
		return sample.cloneNodeDefinition();
	}

	/** the name of the resource type whose folder holds the message node definition with the UID */
	public String getResourceTypeNameByMessageNodeUid(String uid) {
		String url = messageNodeUrlByUid.get(uid);
		if (url == null) {
			return null;
		}
		for (Map.Entry<String, String> resourceType : resourceTypeUrlByName.entrySet()) {
			if (isUnder(url, resourceType.getValue())) {
				return resourceType.getKey();
			}
		}
		return null;
	}

	public List<String> getMessageNodeUidsByResourceType(String resourceTypeName) {
		return keysUnder(messageNodeUrlByUid, resourceTypeUrlByName.get(resourceTypeName));
	}

	public List<String> getSuperStateNamesByResourceType(String resourceTypeName) {
		return keysUnder(superstateUrlByName, resourceTypeUrlByName.get(resourceTypeName));
	}

	/** the file name of a path without its extension */
	public String extractFileNameFromUrl(String url) {
		if (url == null) {
			return null;
		}
		String name = new File(url).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static List<String> keysUnder(Map<String, String> urls, String resourceTypeUrl) {
		List<String> result = new ArrayList<String>();
		if (resourceTypeUrl != null) {
			for (Map.Entry<String, String> entry : urls.entrySet()) {
				if (isUnder(entry.getValue(), resourceTypeUrl)) {
					result.add(entry.getKey());
				}
			}
		}
		return result;
	}

	/** whether a file lies under the folder of a resource type's plugin.xml */
	private static boolean isUnder(String url, String resourceTypeUrl) {
		File folder = new File(resourceTypeUrl).getAbsoluteFile().getParentFile();
		for (File file = new File(url).getAbsoluteFile().getParentFile(); file != null; file = file.getParentFile()) {
			if (file.equals(folder)) {
				return true;
			}
		}
		return false;
	}
}

