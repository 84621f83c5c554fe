/*
 * Builds a ResourceTypeDescriptor from a JPF plugin extension. It first reads the extension's
 * top-level parameters, then walks the nested "communication" and "management" parameter trees.
 * Each private helper fills one part of the same descriptor. parseCommunication hands off to
 * parseMessages and parseAdaptor, parseManagement uses parseConnectionType, and parseAdaptor and
 * parseManagement share parseProperties for key/value lists. Required parameters are read without
 * null checks, so a missing one fails with a NullPointerException instead of getting a default.
 */
package com.sysavio.watchpoint.studio.external.jpf;

import com.sysavio.watchpoint.studio.external.jpf.model.AdaptorDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ManagementDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.MessageDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceConnectionType;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceTypeDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ScopeDescriptor;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.java.plugin.registry.Extension;

/**
 * Utility class for parsing plugins defined and loaded by the JPF. 
 *
 */
public final class ExtensionParser
{
    /**
     * Private constructor: only the static methods are used, so no instance is created.
     */
    private ExtensionParser()
    {
    }

    /**
     * Returns a {@link ResourceTypeDescriptor} representing a {@link Extension}.
     * @param extension The {@link Extension} representing the Resource Type Plugin found in the Plug in registry.
     * @param loader ClassLoader for the plug-in.
     * @return {@link ResourceTypeDescriptor} representation of the {@link Extension}.
     * @throws RuntimeException if the plugin location cannot be converted to a URI.
     */
    public static final ResourceTypeDescriptor parseResourceTypeExtension(Extension extension, ClassLoader loader)
    {
        ResourceTypeDescriptor descriptor = new ResourceTypeDescriptor();
        
        descriptor.setExtensionId(extension.getId());
        descriptor.setPluginId(extension.getDeclaringPluginDescriptor().getId());
        
        try
        {
        	// The plugin location URL is converted to a File so its parent directory can be
        	// stored; a URL that is not a valid URI is rethrown as a RuntimeException, aborting
        	// the parse.
        	File file = new File(extension.getDeclaringPluginDescriptor().getLocation().toURI());
        	String location = file.getParent();
        	descriptor.setLocation(location);
        }
        catch (URISyntaxException e) 
        {
        	throw new RuntimeException(e);
        }

        // systemId, name and createDate are read without null checks, so the extension must
        // declare them; description and communication below are optional.
        Extension.Parameter param = extension.getParameter("systemId");
        descriptor.setSystemId(param.valueAsString());
        
        param = extension.getParameter("name");
        descriptor.setName(param.valueAsString());
        
        param = extension.getParameter("createDate");
        descriptor.setCreateDate(param.valueAsDate());
        
        param = extension.getParameter("description");
        if(param != null)
        {
        	descriptor.setDescription(param.valueAsString());
        }
        
        param = extension.getParameter("communication");
        if(param != null)
        {
            parseCommunication(param, descriptor);
        }
        
        // Unlike communication, management is passed on without a null check, so every extension
        // must declare it.
        param = extension.getParameter("management");
        parseManagement(param, descriptor);
        
        // Only the major part of the declaring plugin's version is kept, for example version 2.5.1
        // is stored as 2.
        int version = extension.getDeclaringPluginDescriptor().getVersion().getMajor();
        descriptor.setVersion(version);
        
        descriptor.setClassLoader(loader);
        
        return descriptor;
    }
    
    private static final void parseCommunication(Extension.Parameter parameter, ResourceTypeDescriptor descriptor)
    {
        Extension.Parameter param = parameter.getSubParameter("messages");
        if (param != null) {
        	parseMessages(param, descriptor);
        }
        
        // When communication is present, an adaptor element is required, because parseAdaptor
        // reads from it without a null check.
        param = parameter.getSubParameter("adaptor");
        parseAdaptor(param, descriptor);
    }
    
    private static final void parseMessages(Extension.Parameter parameter, ResourceTypeDescriptor descriptor)
    {
    	// Messages are keyed by UID, so a later message with the same UID replaces an earlier one;
    	// Hashtable also rejects null keys, which the generated fallback UID below prevents.
    	Map<String, MessageDescriptor> messageMap = new Hashtable<String, MessageDescriptor>();
    	Extension.Parameter param = parameter.getSubParameter("defaultProtocol");
    	// defaultProtocol is required whenever a messages block exists, because it is read
    	// unchecked and used for every message that declares no protocol of its own.
    	String defaultProtocol = param.valueAsString();
    	descriptor.setDefaultProtocol(defaultProtocol);
    	int missingUIDCounter = 0;
    	
        Collection<Extension.Parameter> messages = parameter.getSubParameters("message");
        for(Extension.Parameter message : messages)
        {
        	MessageDescriptor messageDesc = new MessageDescriptor();

        	param = message.getSubParameter("name");
        	messageDesc.setName(param.valueAsString());

        	param = message.getSubParameter("uid");
        	if (param != null)
        	{
        		messageDesc.setUID(param.valueAsString());
        	}

        	param = message.getSubParameter("protocol");
        	String protocol = (param != null ? param.valueAsString() : defaultProtocol);
        	messageDesc.setProtocol(protocol);
        	
        	param = message.getSubParameter("description");
        	if (param != null)
        	{
        		messageDesc.setDescription(param.valueAsString());
        	}
        	// Messages without a uid get generated ones numbered by their order among uid-less
        	// messages; for example, the first two such messages become UNKNOWN_UID_0 and
        	// UNKNOWN_UID_1.
        	if (messageDesc.getUID() == null)
        	{
        		messageDesc.setUID("UNKNOWN_UID_"+Integer.toString(missingUIDCounter++));
        	}
        	
        	messageMap.put(messageDesc.getUID(), messageDesc);
        }
        descriptor.setMessages(messageMap);
    }
    
    private static final void parseAdaptor(Extension.Parameter parameter, ResourceTypeDescriptor descriptor)
    {
    	AdaptorDescriptor adaptorDesc = new AdaptorDescriptor();
    	
    	// A "default" adaptor only carries an optional message identifier class; when "default" is
    	// absent, a "custom" element is required, and its class parameter is mandatory.
    	Extension.Parameter param = parameter.getSubParameter("default");
    	if (param != null)
    	{
	       	Extension.Parameter child = param.getSubParameter("messageIdentifierClass");
	       	if (child != null)
	       	{
	       		adaptorDesc.setMessageIdentifierClass(child.valueAsString());
	       	}
    	}
    	else
    	{
    		param = parameter.getSubParameter("custom");
    	 	Extension.Parameter child = param.getSubParameter("class");
        	adaptorDesc.setAdaptorClass(child.valueAsString());
        	
        	child = param.getSubParameter("scope");
        	// Scope falls back to APPLICATION and is upper-cased before valueOf, so "application"
        	// is accepted, but an unknown name throws IllegalArgumentException.
        	String scope = (child != null ? child.valueAsString() : ScopeDescriptor.APPLICATION.toString());
        	adaptorDesc.setScope(ScopeDescriptor.valueOf(scope.toUpperCase()));
        	
        	child = param.getSubParameter("init-params");
        	if (child != null)
        	{
        		Map<String, String> properties = parseProperties(child);
            	adaptorDesc.setProperties(properties);
        	}
    	}
    	descriptor.setAdaptor(adaptorDesc);
    }
    
    private static final void parseManagement(Extension.Parameter parameter, ResourceTypeDescriptor descriptor)
    {
    	ManagementDescriptor management = new ManagementDescriptor();
    	
        Extension.Parameter param = parameter.getSubParameter("connectionType");
        // connectionType is required here, but an unrecognised value only yields a null connection
        // type and does not raise an error.
        management.setConnectionType(parseConnectionType(param.valueAsString()));
        
        param = parameter.getSubParameter("initialization");
        if(param != null)
        {
	        // Inside an initialization block, strategyClass is required and init-params is
	        // optional.
	        Extension.Parameter child = param.getSubParameter("strategyClass");
	        management.setInitializationStrategyClass(child.valueAsString());
	        
	        child = param.getSubParameter("init-params");
	        if(child != null)
	        {
		        Map<String, String> properties = parseProperties(child);
		        management.setInitializationProperties(properties);
	        }
        }
        
        param = parameter.getSubParameter("heartbeat");
        if(param != null)
        {
	        // A heartbeat block needs its own connectionType and strategyClass, both read
	        // unchecked; its init-params are optional.
	        Extension.Parameter child = param.getSubParameter("connectionType");
	        management.setHeartbeatConnectionType(parseConnectionType(child.valueAsString()));
	        
	        child = param.getSubParameter("strategyClass");
	        management.setHeartbeatStrategyClass(child.valueAsString());
	        
	        child = param.getSubParameter("init-params");
	        if(child != null)
	        {
		        Map<String, String> hbProperties = parseProperties(child);
		        management.setHeartbeatProperties(hbProperties);
	        }
        }
        descriptor.setManagement(management);
    }
    
    /**
     * Matches the exact, case-sensitive strings "URL", "IP/Port" and "Email"; any other value,
     * including null, returns null.
     */
    private static ResourceConnectionType parseConnectionType (String connectionType)
    {
    	ResourceConnectionType result = null;
        
    	if (connectionType != null)
    	{
	        if (connectionType.equals("URL"))
	        {
	        	result = ResourceConnectionType.URL;
	        }
	        else if (connectionType.equals("IP/Port"))
	        {
	        	result = ResourceConnectionType.IP_PORT;
	        }
	        else if (connectionType.equals("Email"))
	        {
	        	result = ResourceConnectionType.EMAIL;
	        }
    	}
        return result;
    }
    
    private static Map<String,String> parseProperties(Extension.Parameter parameter)
	{
    	Map<String,String> properties = new HashMap<String,String>();
    	// Each "parameter" entry must contain both key and value sub-parameters. Entries whose key
    	// value is null are skipped, and a repeated key keeps the last value read.
    	Collection<Extension.Parameter> params = parameter.getSubParameters("parameter");
        for(Extension.Parameter property : params)
        {
        	Extension.Parameter key = property.getSubParameter("key");
        	Extension.Parameter value = property.getSubParameter("value");
        	
        	if (key.valueAsString() != null)
        	{
        		properties.put(key.valueAsString(), value.valueAsString());
        	}
        }
        return properties;
	}

}
