/*
 * Carries one message of a resource type: name, UID, description, protocol, direction flag and a
 * reference to its owning type. Identity follows the stored id, and clone gives a shallow copy
 * that shares the same ResourceType object.
 */
package com.sysavio.watchpoint.studio.dto;

public class Message implements IWatchPointDTO, IPersistable {

	private long id;

	private String name;

	private String uid;

	private String description;

	private String protocol;

	private boolean incoming;

	private boolean UIDGenerationRequired;

	private ResourceType resourceType;

	private static final long serialVersionUID = 1L;

	public Message() {
		// A new message starts unsaved at DEFAULT_ID, which makes equals and hashCode fall back to
		// object identity until an id is set.
		id = DEFAULT_ID;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public boolean isUIDGenerationRequired() {
		return UIDGenerationRequired;
	}

	public void setUIDGenerationRequired(boolean UIDGenerationRequired) {
		this.UIDGenerationRequired = UIDGenerationRequired;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	@Override
	public Long getKey() {
		return id;
	}

	/** a stored message is equal to the copies of its row (ResourceTypeService matches a type's messages with the stored ones); an unsaved one only to itself */
	@Override
	public int hashCode() {
		// Changing the id of a message already held in a HashSet or HashMap moves its hash, so the
		// id should be set before the message is hashed.
		return id == DEFAULT_ID ? super.hashCode() : Long.valueOf(id).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Message)) {
			return false;
		}
		Message other = (Message) obj;
		// Worked cases: ids 5 and 5 are equal; 5 and an unsaved message are not; two unsaved
		// messages are equal only when they are the same object, which matches hashCode's identity
		// fallback.
		return id == DEFAULT_ID && other.id == DEFAULT_ID ? this == other : id == other.id;
	}

	@Override
	public Message clone() {
		// Shallow: the copy keeps the id, so it equals the original once saved, and it points to
		// the same resource type.
		try {
			return (Message) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

