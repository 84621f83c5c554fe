/*
 * Holds the description of an external resource type: identity and text fields, a map of message
 * descriptors, management and adaptor settings, a class loader, the plugin and extension ids, a
 * version and a location. Every field is set through plain accessors, and only messages starts
 * non-null, as an empty Hashtable. clone makes a deep copy of the messages, management, adaptor
 * and create date while sharing the rest, and compareTo orders descriptors by create date.
 */
package com.sysavio.watchpoint.studio.external.jpf.model;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Descriptor for an external Resource Type that is used to map
 * plugin xml files known as extensions to an internal representation.  This 
 * allows the application to instantiate objects representing the external
 * system in a decoupled manner.
 * 
 *
 */
public class ResourceTypeDescriptor implements WatchPointDescriptor, Comparable<ResourceTypeDescriptor> {

	private static final long serialVersionUID = 3165041717297643121L;

    private String systemId;
    private String name;
    private Date createDate;
    private String summaryMessage;
    private String description;
    private String defaultProtocol;
    /**
     * The initial Hashtable rejects null keys and values, so putting either throws
     * NullPointerException; setMessages can replace it with any map, including null.
     */
    private Map<String, MessageDescriptor> messages = new Hashtable<String, MessageDescriptor>();
    private ManagementDescriptor management;
    private AdaptorDescriptor adaptor;
    /**
     * clone does not copy this; the copy shares the same loader object, as it shares the string
     * fields.
     */
    private ClassLoader classLoader;
    private String pluginId;
    private String extensionId;
    /**
     * A primitive, so it reads 0 until setVersion is called.
     */
    private int version;
    private String location;

    public AdaptorDescriptor getAdaptor() {
        return adaptor;
    }

    public void setAdaptor(AdaptorDescriptor adaptor) {
        this.adaptor = adaptor;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public String getDefaultProtocol() {
        return defaultProtocol;
    }

    public void setDefaultProtocol(String defaultProtocol) {
        this.defaultProtocol = defaultProtocol;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ManagementDescriptor getManagement() {
        return management;
    }

    public void setManagement(ManagementDescriptor management) {
        this.management = management;
    }

    /**
     * Returns the live map, so adding or removing entries through it changes this descriptor.
     */
    public Map<String, MessageDescriptor> getMessages() {
        return messages;
    }

    public void setMessages(Map<String, MessageDescriptor> messages) {
        this.messages = messages;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }
    
    public String getExtensionId() {
        return extensionId;
    }

    public void setExtensionId(String extensionId) {
        this.extensionId = extensionId;
    }
    
    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }
    
    public void setSummaryMessage(String msg) {
    	this.summaryMessage = msg;
    }
    
    public String getSummaryMessage() {
    	return summaryMessage;
    }
    
    public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

    @Override
    public Object clone() {
        ResourceTypeDescriptor clone = null;
        try {
            // super.clone shares every reference field; the steps below replace the mutable ones
            // with copies. It cannot throw here because WatchPointDescriptor extends Cloneable.
            clone = (ResourceTypeDescriptor)super.clone();
            // A null messages map stays null in the copy instead of becoming empty.
            if (messages != null) {
                clone.messages = new Hashtable<String, MessageDescriptor>();
                // Each entry is cloned into a new Hashtable, so the copy's map and its message
                // descriptors are independent of the original. A null value in a map given through
                // setMessages makes desc.clone() throw NullPointerException.
                for (String uid : messages.keySet()) {
                	MessageDescriptor desc = messages.get(uid);
                    desc = (MessageDescriptor)desc.clone();
                    clone.messages.put(uid, desc);
                }
            }
            // Delegates to ManagementDescriptor.clone and AdaptorDescriptor.clone, which also copy
            // their own property maps.
            if (management != null) {
                clone.management = (ManagementDescriptor)management.clone();
            }
            if (adaptor != null) {
                clone.adaptor = (AdaptorDescriptor)adaptor.clone();
            }
            // Date is mutable, so the create date is copied rather than shared.
            if (createDate != null) {
                clone.createDate = (Date)createDate.clone();
            }
        } catch (CloneNotSupportedException e) {
            // do nothing; clone will not be initialized
        }
        return clone;
    }

	/**
	 * Orders by creation date, older first. Equal dates compare as equal, and a null createDate
	 * on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(ResourceTypeDescriptor obj) {
		return createDate.compareTo(obj.getCreateDate());
	}
}
