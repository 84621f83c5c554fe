/*
 * Turns each resource-type descriptor of the location's plug-in manager into a ResourceType on
 * every findAll call, attaches the node definitions parsed from the plug-in's resources/node
 * folder, and answers every query by filtering or counting that fresh list. toResourceType also
 * serves ResourceGroupDAO, which attaches the converted type to its groups without ids or node
 * definitions. Because types are rebuilt per call, an id is meaningful only while the manager's
 * contents stay the same, and changes to a returned type are not seen by later queries.
 */
package com.sysavio.watchpoint.studio.external.fs.dao;

import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.fs.NodeDefinitionParser;
import com.sysavio.watchpoint.studio.external.jpf.JPFContext;
import com.sysavio.watchpoint.studio.external.jpf.model.AdaptorDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ManagementDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.MessageDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceConnectionType;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceTypeDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The resource types of the JPF plug-ins at an import location, read through the location's
 * plug-in manager. The types are numbered 1, 2, ... in the manager's order, and their messages
 * likewise, which gives them ids for the time they are listed.
 */
public class ResourceTypeDAO extends ReadOnlyDAO<ResourceType> implements ResourceTypeDAI {

	/**
	 * Kept with its JPFContext type, beside the context the base class holds, to reach the plug-in
	 * manager.
	 */
	private final JPFContext context;

	public ResourceTypeDAO(JPFContext context) {
		super(context);
		this.context = context;
	}

	public List<ResourceType> findAll() {
		List<ResourceType> types = new ArrayList<ResourceType>();
		long id = 1;
		// One message counter runs across all types, so message ids are unique within a listing:
		// with two types of 3 and 2 messages, the first type's messages get 1 to 3 and the
		// second's 4 and 5.
		long messageId = 1;
		for (ResourceTypeDescriptor descriptor : context.getPluginManager().getResourceTypeDescriptors()) {
			ResourceType type = toResourceType(descriptor);
			type.setId(id++);
			// Ids are set here, not in toResourceType, so messages built for ResourceGroupDAO keep
			// DEFAULT_ID.
			for (Message message : type.getMessages()) {
				message.setId(messageId++);
			}
			// its node definitions: the files of the plug-in's node folder, as in a resource type project
			for (NodeDefinitionDTO node : new NodeDefinitionParser(new File(descriptor.getLocation(), "resources/node").getPath(), type.getMessages()).parse()) {
				type.addNode(node);
			}
			types.add(type);
		}
		return types;
	}

	/** The resource type a plug-in describes: its identity, adaptor, management classes and messages. */
	public static ResourceType toResourceType(ResourceTypeDescriptor descriptor) {
		ResourceType type = new ResourceType();
		type.setName(descriptor.getName());
		type.setSystemId(descriptor.getSystemId());
		type.setDescription(descriptor.getDescription());
		type.setCreateDate(descriptor.getCreateDate());
		type.setVersion(descriptor.getVersion());
		type.setDefaultProtocol(descriptor.getDefaultProtocol());
		type.setPath(descriptor.getLocation());
		// as in the plugin.xml read by ResourceTypeFileSystemManager: an adaptor with a class is a
		// custom one, one without is the default one, and a type without adaptor has none
		AdaptorDescriptor adaptor = descriptor.getAdaptor();
		// Starts as NONE and is replaced only when the descriptor has an adaptor.
		type.setAdaptorType(AdaptorType.NONE);
		if (adaptor != null) {
			// The adaptor class, null for a default adaptor, is stored as given.
			type.setAdaptorType(adaptor.getAdaptorClass() != null ? AdaptorType.CUSTOM : AdaptorType.DEFAULT);
			type.setAdaptorClassName(adaptor.getAdaptorClass());
			type.setMessageIdentificationClassName(adaptor.getMessageIdentifierClass());
			if (adaptor.getScope() != null) {
				// Maps between the two enums by constant name; valueOf throws
				// IllegalArgumentException if the descriptor's scope has a name AdaptorScope
				// lacks.
				type.setAdaptorScope(AdaptorScope.valueOf(adaptor.getScope().name()));
			}
			if (adaptor.getProperties() != null) {
				// The setter gets a new HashMap copy, not the descriptor's own map; the same holds
				// for the heartbeat and initialization parameters below.
				type.setAdaptorParameters(new HashMap<String, String>(adaptor.getProperties()));
			}
		}
		ManagementDescriptor management = descriptor.getManagement();
		if (management != null) {
			// toConnectionType keeps a missing connection type as null rather than building an
			// empty one.
			type.setConnectionType(toConnectionType(management.getConnectionType()));
			type.setHeartbeatConnectionType(toConnectionType(management.getHeartbeatConnectionType()));
			type.setHeartbeatStrategyClass(management.getHeartbeatStrategyClass());
			// Heartbeat counts as required exactly when a heartbeat strategy class is named;
			// initialization below follows the same rule.
			type.setHeartbeatRequired(management.getHeartbeatStrategyClass() != null);
			type.setInitializationStrategyClass(management.getInitializationStrategyClass());
			type.setInitializationRequired(management.getInitializationStrategyClass() != null);
			if (management.getHeartbeatProperties() != null) {
				type.setHeartbeatParameters(new HashMap<String, String>(management.getHeartbeatProperties()));
			}
			if (management.getInitializationProperties() != null) {
				type.setInitializationParameters(new HashMap<String, String>(management.getInitializationProperties()));
			}
		}
		if (descriptor.getMessages() != null) {
			// Messages follow the value order of the descriptor's map, and that order decides
			// their ids in findAll.
			for (MessageDescriptor messageDescriptor : descriptor.getMessages().values()) {
				Message message = new Message();
				message.setUid(messageDescriptor.getUID());
				message.setName(messageDescriptor.getName());
				// A message without its own protocol takes the type's default protocol: with
				// default protocol P, each message naming none gets P.
				message.setProtocol(messageDescriptor.getProtocol() != null ? messageDescriptor.getProtocol() : descriptor.getDefaultProtocol());
				message.setDescription(messageDescriptor.getDescription());
				// Each message points back to the type being built, the same object the messages
				// are added to.
				message.setResourceType(type);
				type.addMessage(message);
			}
		}
		return type;
	}

	private static ConnectionType toConnectionType(ResourceConnectionType type) {
		// The connection type's id and display name become the new ConnectionType's id and name;
		// it is built here, not loaded from storage.
		return type == null ? null : new ConnectionType(type.getId(), type.getDisplayName());
	}

	/** Every type at an import location can be shown. */
	public List<ResourceType> findAllViewable() {
		return findAll();
	}

	public ResourceType findBySystemId(final String systemId) {
		// first gives the earliest type in manager order with the system id, or null;
		// getCountBySystemId reports how many share it.
		return first(new Filter<ResourceType>() {
			public boolean accept(ResourceType type) {
				return same(systemId, type.getSystemId());
			}
		});
	}

	public ResourceType findByName(final String name) {
		// The earliest type in manager order with the name, or null when none has it.
		return first(new Filter<ResourceType>() {
			public boolean accept(ResourceType type) {
				return same(name, type.getName());
			}
		});
	}

	public List<ResourceType> findByProjectName(final String projectName) {
		return filter(new Filter<ResourceType>() {
			public boolean accept(ResourceType type) {
				return same(projectName, type.getProjectName());
			}
		});
	}

	public ResourceType findByPath(final String path) {
		// Matches the plug-in location that toResourceType stores as the type's path.
		return first(new Filter<ResourceType>() {
			public boolean accept(ResourceType type) {
				return same(path, type.getPath());
			}
		});
	}

	public List<Message> getMessagesById(long id) {
		// find rebuilds the list and compares the Long key with the ids numbered in that listing.
		ResourceType type = find(id);
		// A type not found gives an immutable empty list; otherwise a new list holding the type's
		// own message objects.
		return type == null ? Collections.<Message>emptyList() : new ArrayList<Message>(type.getMessages());
	}

	public List<Message> getMessagesByUid(Set<String> messageUids) {
		List<Message> messages = new ArrayList<Message>();
		for (ResourceType type : findAll()) {
			for (Message message : type.getMessages()) {
				// A null set throws NullPointerException; matches come in listing order, and a UID
				// found in several types yields one message per type.
				if (messageUids.contains(message.getUid())) {
					messages.add(message);
				}
			}
		}
		return messages;
	}

	/** The types of an import location are user types, not the ones delivered with the product. */
	public boolean isOutOfTheBox(long id) {
		return false;
	}

	public int getCountBySystemId(String systemId) {
		int count = 0;
		for (ResourceType type : findAll()) {
			// Counts rather than stopping at the first match, so duplicates across plug-ins show
			// as counts above 1; two null ids count as equal.
			if (same(systemId, type.getSystemId())) {
				count++;
			}
		}
		return count;
	}

	public int getCountByName(String name) {
		int count = 0;
		for (ResourceType type : findAll()) {
			// The same scan as getCountBySystemId, by name; a null name counts types without a
			// name.
			if (same(name, type.getName())) {
				count++;
			}
		}
		return count;
	}
}
