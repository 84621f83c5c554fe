package com.sysavio.watchpoint.studio.external.wpexport.impl;

import static com.sysavio.watchpoint.studio.external.wpexport.impl.WatchPointPluginConstants.*;

import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Concrete implementation of a WatchPoint plugin exporter for ResourceType objects.
 */
public class ResourceTypeExporter extends WatchPointPluginExporter<ResourceType> {
	/* Export Constants */
	private static final String PLUGIN_ID_PREFIX = "ResourceTypePlugin_";
	private static final String EXTENSION_ID_PREFIX = "ResourceType_";

	/**
	 * Pattern for the exported create date; only year, month and day are kept.
	 */
	private static final String JPF_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Generates a unique JPF ID for the given ResourceType object.
	 * @param exportable The ResourceType object whose ID is sought.
	 * @param inputs The set of input parameters to be used in generating versions; not used by this process.
	 * @return A String representing the translated ID for the input ResourceType.
	 */
	@Override
	protected String getPluginId(final ResourceType exportable, final Map<String, Object> inputs) {
		// Plugin IDs are the prefix followed by the system ID; for example, system ID "Encoder"
		// gives "ResourceTypePlugin_Encoder". Two resource types with the same system ID therefore
		// produce the same plugin ID.
		return new StringBuilder(PLUGIN_ID_PREFIX).append(exportable.getSystemId()).toString();
	}

	/**
	 * Obtains the JPF version of the given ResourceType object.
	 * @param exportable The ResourceType object whose version is sought.
	 * @param inputs The set of input parameters to be used in generating versions; not used by this process.
	 * @return A String representing the translated version of the input ResourceType.
	 */
	@Override
	protected String getPluginVersion(final ResourceType exportable, final Map<String, Object> inputs) {
		// The numeric resource type version is used directly as the plugin version; for example,
		// version 3 becomes "3".
		return Integer.toString(exportable.getVersion());
	}

	/**
	 * Resource types contribute exactly one extension and declare no extension points. The root
	 * folder is not used, so no files are written alongside the descriptor.
	 */
	@Override
	protected void addPluginPointsAndExtensions(final ResourceType exportable, final Map<String, Object> inputs,
			final Document pluginDocument, final File rootFolder) {

		addResourceTypeExtension(pluginDocument, exportable, inputs);
	}

	/**
	 * Generates a JPF extension for the given ResourceType object and adds it to the given XML document.
	 * @param document The XML document object that will be used to create the extension.
	 * @param resourceType The ResourceType whose extension is sought.
	 * @param inputs The set of input parameters to be used in generating extensions; not used by the ResourceType
	 *        export process.
	 */
	private void addResourceTypeExtension(final Document document, final ResourceType resourceType, final Map<String,
			Object> inputs) {

		// Extension IDs use a different prefix from the plugin ID, so system ID "Encoder" gives
		// "ResourceType_Encoder".
		String extensionId = new StringBuilder(EXTENSION_ID_PREFIX).append(resourceType.getSystemId()).toString();
		// The extension always targets the WatchPoint workflow plugin's resource type extension
		// point, not the plugin generated here.
		Element extensionElement = JPFExportUtil.addExtension(document, extensionId, PLUGIN_ID,
				WatchPointPluginConstants.EXTENSION_POINT_ID_RESOURCE_TYPE);

		// Parameters are added in a fixed order: basic fields, then communication, then
		// management. Management is always written, while communication may be left out.
		addBasicParameters(extensionElement, resourceType, inputs);
		addCommunicationParameter(extensionElement, resourceType, inputs);
		addManagementParameter(extensionElement, resourceType, inputs);
	}

	/**
	 * Generates the basic parameters for a resource type extension.
	 * @param element XML element to which the parameters should be added.
	 * @param resourceType ResourceType object whose parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addBasicParameters(final Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		JPFExportUtil.addParameter(element, RT_PARAM_SYSTEM_ID, resourceType.getSystemId());
		JPFExportUtil.addParameter(element, RT_PARAM_NAME, resourceType.getName());

		// A new SimpleDateFormat is created on each call because the class is not thread-safe. The
		// pattern keeps only the day; for example, a create date in the afternoon of 5 March 2010
		// is written as "2010-03-05".
		DateFormat dateFormat = new SimpleDateFormat(JPF_DATE_FORMAT);
		String createDate = dateFormat.format(resourceType.getCreateDate());
		JPFExportUtil.addParameter(element, RT_PARAM_CREATE_DATE, createDate);

		String description = resourceType.getDescription();
		// A null or whitespace-only description is left out entirely rather than exported as an
		// empty parameter. The same rule applies to message descriptions and the message
		// identifier class.
		if ((description != null) && (description.trim().length() > 0)) {
			JPFExportUtil.addParameter(element, RT_PARAM_DESCRIPTION, description);
		}
	}

	/**
	 * Generates all communication-related parameters for a resource type extension.
	 * @param element XML element to which the communication parameters should be added.
	 * @param resourceType ResourceType object whose communication parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addCommunicationParameter(final Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		// If this resource type has no messages, then there is no point exporting any of its communication parameters.
		Set<Message> messages = resourceType.getMessages();
		int messageCount = (messages != null) ? messages.size() : 0;

		// An empty or null message set skips the whole communication element, including the
		// adaptor settings. Adaptor configuration is therefore only exported for resource types
		// that have at least one message.
		if (messageCount == 0) {
			return;
		}

		// The communication element holds the messages first and the adaptor settings second, in
		// that order.
		Element communicationElement = JPFExportUtil.addParameter(element, RT_PARAM_COMMUNICATION);

		addMessagesParameter(communicationElement, resourceType, inputs);
		addAdaptorParameter(communicationElement, resourceType, inputs);
	}

	/**
	 * Adds the parameters related to messages for a resource type extension.
	 * @param element XML element to which the message parameters should be added.
	 * @param resourceType ResourceType object whose message parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addMessagesParameter(final Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		Element messagesElement = JPFExportUtil.addParameter(element, RT_PARAM_MESSAGES);

		// A null default protocol becomes the empty string, so the defaultProtocol parameter is
		// always present. Messages are then compared against "", so every non-blank protocol is
		// written explicitly.
		String defaultProtocol = resourceType.getDefaultProtocol();
		if (defaultProtocol == null) {
			defaultProtocol = "";
		}
		JPFExportUtil.addParameter(messagesElement, RT_PARAM_DEFAULT_PROTOCOL, defaultProtocol);

		List<Message> messageList = new ArrayList<Message>(resourceType.getMessages());
		// Orders messages by UID so the exported descriptor does not depend on the iteration order
		// of the message set. A null message sorts as an empty UID, but a message with a null UID
		// would make compareTo throw.
		Collections.sort(messageList, new Comparator<Message>() {
				@Override
				public int compare(final Message o1, final Message o2) {
					String uid1 = (o1 != null) ? o1.getUid() : "";
					String uid2 = (o2 != null) ? o2.getUid() : "";
					return uid1.compareTo(uid2);
				}
			});

		for (Message message : messageList) {
			addMessageParameter(messagesElement, message, defaultProtocol, inputs);
		}
	}

	/**
	 * Adds the parameters related to a single message, ensuring that the parameters for that message are nested
	 * underneath a specified parent parameter.
	 * @param element XML element to which the message's parameters should be added.
	 * @param message Message object whose message parameters are being exported.
	 * @param defaultProtocol Default ResourceType protocol; used so specific protocols are only explicitly defined on a
	 *        Message where they differ from the resource's default.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addMessageParameter(final Element element, final Message message, final String defaultProtocol,
			final Map<String, Object> inputs) {

		Element messageElement = JPFExportUtil.addParameter(element, RT_PARAM_MESSAGE);

		JPFExportUtil.addParameter(messageElement, RT_PARAM_MESSAGE_NAME, message.getName());
		JPFExportUtil.addParameter(messageElement, RT_PARAM_MESSAGE_UID, message.getUid());

		String description = message.getDescription();
		if ((description != null) && (description.trim().length() > 0)) {
			JPFExportUtil.addParameter(messageElement, RT_PARAM_MESSAGE_DESCRIPTION, description);
		}

		String protocol = message.getProtocol();
		// A message protocol is written only when it is non-blank and differs from the resource
		// type's default. A message whose protocol equals the default inherits it from the
		// defaultProtocol parameter instead of repeating it.
		if ((protocol != null) && (protocol.trim().length() > 0) && (!protocol.equals(defaultProtocol))) {
			JPFExportUtil.addParameter(messageElement, RT_PARAM_MESSAGE_PROTOCOL, protocol);
		}
	}

	/**
	 * Adds the parameters related to a message adaptor for a resource type extension.
	 * @param element XML element to which the adaptor parameters should be added.
	 * @param resourceType ResourceType object whose adaptor parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addAdaptorParameter(final Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		Element adaptorElement = JPFExportUtil.addParameter(element, RT_PARAM_ADAPTOR);

		// The JPF representation of a resource type's adaptor parameters depends on whether that resource type
		// uses a default adaptor or a custom one.
		if (resourceType.getAdaptorType() == AdaptorType.DEFAULT) {
			addDefaultAdaptorParameter(adaptorElement, resourceType, inputs);
		} else if (resourceType.getAdaptorType() == AdaptorType.CUSTOM) {
			addCustomAdaptorParameter(adaptorElement, resourceType, inputs);
		}
	}

	/**
	 * Adds the parameters related to a default message adaptor for a resource type extension.
	 * @param element XML element to which the default adaptor parameters should be added.
	 * @param resourceType ResourceType object whose default adaptor parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addDefaultAdaptorParameter(final Element element, final ResourceType resourceType,
		final Map<String, Object> inputs) {

		Element defaultAdaptorElement = JPFExportUtil.addParameter(element, RT_PARAM_ADAPTOR_DEFAULT);
		String messageIdentifier = resourceType.getMessageIdentificationClassName();
		if ((messageIdentifier != null) && (messageIdentifier.trim().length() > 0)) {
			JPFExportUtil.addParameter(defaultAdaptorElement, RT_PARAM_MESSAGE_IDENTIFIER, messageIdentifier);
		}
	}

	/**
	 * Adds the parameters related to a custom message adaptor for a resource type extension.
	 * @param element XML element to which the custom adaptor parameters should be added.
	 * @param resourceType ResourceType object whose custom adaptor parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addCustomAdaptorParameter(final Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		Element customAdaptorElement = JPFExportUtil.addParameter(element, RT_PARAM_ADAPTOR_CUSTOM);

		JPFExportUtil.addParameter(customAdaptorElement, RT_PARAM_ADAPTOR_CLASS, resourceType.getAdaptorClassName());

		String scopeValue = getScopeValue(resourceType.getAdaptorScope());

		// A null scope, or a scope with no mapped string, omits the scope parameter instead of
		// writing a null value.
		if (scopeValue != null) {
			JPFExportUtil.addParameter(customAdaptorElement, RT_PARAM_ADAPTOR_SCOPE, scopeValue);
		}

		Map<String, String> parameters = resourceType.getAdaptorParameters();
		addResourceTypeParameters(customAdaptorElement, parameters, RT_PARAM_ADAPTOR_PARAMETERS,
				RT_PARAM_ADAPTOR_PARAMETER, RT_PARAM_ADAPTOR_PARAMETER_KEY, RT_PARAM_ADAPTOR_PARAMETER_VALUE);
	}

	/**
	 * Adds the parameters related to connection management for a resource type extension.
	 * @param element XML element to which the management parameters should be added.
	 * @param resourceType ResourceType object whose management parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addManagementParameter(final Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		Element managementElement = JPFExportUtil.addParameter(element, RT_PARAM_MANAGEMENT);

		// Connection type is read without a null check, so a resource type with no connection type
		// fails the export here.
		String connectionType = resourceType.getConnectionType().getName();
		JPFExportUtil.addParameter(managementElement, RT_PARAM_CONNECTION_TYPE, connectionType);

		addInitializationParameters(managementElement, resourceType, inputs);
		addHeartbeatParameters(managementElement, resourceType, inputs);
	}

	/**
	 * Adds the parameters related to initialization for a resource type extension.
	 * @param element XML element to which the initialization parameters should be added.
	 * @param resourceType ResourceType object whose initialization parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addInitializationParameters(final Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		// Initialization settings are exported only when the resource type requires
		// initialization; otherwise no initialization element is added under management.
		if (!resourceType.isInitializationRequired()) {
			return;
		}

		Element initializationElement = JPFExportUtil.addParameter(element, RT_PARAM_INITIALIZATION);

		JPFExportUtil.addParameter(initializationElement, RT_PARAM_INITIALIZATION_STRATEGY,
				resourceType.getInitializationStrategyClass());

		Map<String, String> parameters = resourceType.getInitializationParameters();
		addResourceTypeParameters(initializationElement, parameters, RT_PARAM_INITIALIZATION_PARAMETERS,
				RT_PARAM_INITIALIZATION_PARAMETER, RT_PARAM_INITIALIZATION_PARAMETER_KEY,
				RT_PARAM_INITIALIZATION_PARAMETER_VALUE);
	}

	/**
	 * Adds the parameters related to heartbeat for a resource type extension.
	 * @param element XML element to which the heartbeat parameters should be added.
	 * @param resourceType ResourceType object whose heartbeat parameters are being exported.
	 * @param inputs Input parameters; not used in this process.
	 */
	private void addHeartbeatParameters(Element element, final ResourceType resourceType,
			final Map<String, Object> inputs) {

		// Heartbeat settings follow the same rule as initialization: nothing is written unless a
		// heartbeat is required.
		if (!resourceType.isHeartbeatRequired()) {
			return;
		}

		Element heartbeatElement = JPFExportUtil.addParameter(element, RT_PARAM_HEARTBEAT);

		// Once heartbeat is required, a heartbeat connection type must be set; a null one fails
		// here.
		JPFExportUtil.addParameter(heartbeatElement, RT_PARAM_HEARTBEAT_CONNECTION_TYPE,
				resourceType.getHeartbeatConnectionType().getName());

		JPFExportUtil.addParameter(heartbeatElement, RT_PARAM_HEARTBEAT_STRATEGY,
				resourceType.getHeartbeatStrategyClass());

		Map<String, String> parameters = resourceType.getHeartbeatParameters();
		addResourceTypeParameters(heartbeatElement, parameters, RT_PARAM_HEARTBEAT_PARAMETERS,
				RT_PARAM_HEARTBEAT_PARAMETER, RT_PARAM_HEARTBEAT_PARAMETER_KEY, RT_PARAM_HEARTBEAT_PARAMETER_VALUE);
	}

	/**
	 * Adds a set of ResourceType parameters to the given XML element.
	 * @param element The XML element to which the parameters should be added.
	 * @param parameters The Map containing the parameters to be added.
	 * @param parametersName Name to give the parameters element; <b>should be plural</b>.
	 * @param parameterName Name to give each parameter; <b>should be singular</b>.
	 * @param keyName Name to give the key associated with each parameter.
	 * @param valueName Name to give the value associated with each parameter.
	 */
	private void addResourceTypeParameters(final Element element, final Map<String, String> parameters,
			final String parametersName, final String parameterName, final String keyName, final String valueName) {

		// A null or empty map writes no parameters element at all, so a consumer sees no
		// init-params block rather than an empty one.
		if ((parameters == null) || (parameters.size() == 0)) {
			return;
		}

		Element parametersElement = JPFExportUtil.addParameter(element, parametersName);
		List<String> parameterKeys = new ArrayList<String>(parameters.keySet());
		// Keys are sorted so parameters always appear in the same order in the descriptor; for
		// example, keys "timeout", "host", "port" are written as host, port, timeout.
		Collections.sort(parameterKeys);

		for (String key : parameterKeys) {
			// The value is written as-is, so a null value in the map reaches addParameter
			// unchanged.
			String value = parameters.get(key);

			Element parameterElement = JPFExportUtil.addParameter(parametersElement, parameterName);
			JPFExportUtil.addParameter(parameterElement, keyName, key);
			JPFExportUtil.addParameter(parameterElement, valueName, value);
		}
	}

	/**
	 * Converts an AdaptorScope object to the corresponding String representation.
	 * @param scope The AdaptorScope whose String representation is sought.
	 * @return The String representation corresponding to the supplied AdaptorScope; may be null.
	 */
	private String getScopeValue(final AdaptorScope scope) {
		// Returns null for a null scope and for any scope other than APPLICATION or MESSAGE, so
		// callers must check for null before writing the scope.
		String scopeValue = null;

		if (scope == null) {
			return scopeValue;
		}

		switch (scope) {
			case APPLICATION:
				scopeValue = WatchPointPluginConstants.RT_VALUE_ADAPTOR_SCOPE_APPLICATION;
				break;

			case MESSAGE:
				scopeValue = WatchPointPluginConstants.RT_VALUE_ADAPTOR_SCOPE_MESSAGE;
				break;

			default:
				break;
		}

		return scopeValue;
	}
}
