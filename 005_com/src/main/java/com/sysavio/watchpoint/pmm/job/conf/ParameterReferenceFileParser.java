package com.sysavio.watchpoint.pmm.job.conf;

import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.job.ui.IMenuOptionProvider;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class parses the jobParameterReference.xml file. It loads the rule and parameter
 * menu information for different entity types. The menu structure is returned in the form of a hierarchical structure
 * of {@link ParameterReferenceGroup}s and {@link ParameterReferenceItem}s.
 *
 * The file also includes information about callback classes per group.
 */
public class ParameterReferenceFileParser {

	// Key = entity type, value = list of all groups that belong to that entity type
	private Map<EntityType, List<ParameterReferenceGroup>> rules = new HashMap<EntityType, List<ParameterReferenceGroup>>();
	/**
	 * Key = entity type, value = groups for the parameter menu; an entity without a paramMenu
	 * element has no entry.
	 */
	private Map<EntityType, List<ParameterReferenceGroup>> parameters = new HashMap<EntityType, List<ParameterReferenceGroup>>();

	private static final Logger logger = Logger.getLogger(ParameterReferenceFileParser.class);

	private static String PARAMETER_REFERENCE_FILE = "jobParameterReference.xml";
	private static String ENTITY_ELEMENT = "entity";
	private static String ENTITY_TYPE_ELEMENT = "type";
	private static String RULE_MENU_ELEMENT = "ruleMenu";
	private static String PARAMETER_MENU_ELEMENT = "paramMenu";
	private static String ITEMGROUP_ELEMENT = "itemGroup";
	private static String ITEM_GROUPNAME_ATTR = "name";
	private static String ITEM_GROUP_PROVIDERCLASS = "class"; // if present, then items will be retrieved from
																// method on this class
	private static String ITEMGROUP_TYPE_ATTR = "type";
	private static String ITEMGROUP_CALLBACK_ELEMENT = "callback";
	private static String CALLBACK_CLASS_ATTR = "class";
	private static String ITEMGROUP_ITEM_ELEMENT = "item";
	private static String ITEM_NAME_ATTR = "name";

	public Map<EntityType, List<ParameterReferenceGroup>> getRules() {
		return rules;
	}

	public void setRules(Map<EntityType, List<ParameterReferenceGroup>> rules) {
		this.rules = rules;
	}

	public Map<EntityType, List<ParameterReferenceGroup>> getParameters() {
		return parameters;
	}

	public void setParameters(Map<EntityType, List<ParameterReferenceGroup>> parameters) {
		this.parameters = parameters;
	}

	private String spec;

	/**
	 * This constructor reads the configuration file and builds a menu-like structure
	 * with all groups and items.
	 * @param spec spec value for the job, used by menu-providers
	 *
	 */
	public ParameterReferenceFileParser(String spec) {
		// spec must be set before readConfig, because provider classes receive it while the menus
		// are parsed.
		this.spec = spec;
		readConfig();
	}

	/**
	 * Read the configuration file.
	 */
	private void readConfig() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// The file is resolved relative to this class's package on the classpath.
			Document doc = docBuilder.parse(getClass().getResourceAsStream(PARAMETER_REFERENCE_FILE));

			NodeList entities = doc.getElementsByTagName(ENTITY_ELEMENT);
			for (int i = 0; i < entities.getLength(); i++) {
				Node currEntity = entities.item(i);
				// An entity without a type attribute gives an empty string, which is passed to
				// EntityType.toType as is.
				String type = ((Element) currEntity).getAttribute(ENTITY_TYPE_ELEMENT);
				NodeList children = currEntity.getChildNodes();
				// Only direct children are scanned, so menu elements nested deeper are ignored.
				for (int j = 0; j < children.getLength(); j++) {
					Node currChild = children.item(j);
					if (currChild.getNodeName().equals(RULE_MENU_ELEMENT)) {
						List<ParameterReferenceGroup> groups = getGroupsFromMenu(currChild);
						logger.debug("Adding rule group entry for type: " + type);
						// A second ruleMenu for the same type replaces the groups of the first
						// one.
						rules.put(EntityType.toType(type), groups);
					} else if (currChild.getNodeName().equals(PARAMETER_MENU_ELEMENT)) {
						List<ParameterReferenceGroup> groups = getGroupsFromMenu(currChild);
						logger.debug("Adding parameter group entry for type: " + type);
						parameters.put(EntityType.toType(type), groups);
					}
				}
			}

			logger.debug("Final Rules map count: " + rules.size());
			logger.debug("Final Parameters map count: " + parameters.size());
		} catch (ParserConfigurationException e) {
			logger.error("Error while parsing the file: " + PARAMETER_REFERENCE_FILE + e.toString());
		} catch (SAXException e) {
			logger.error("SAX exception while parsing the file: " + PARAMETER_REFERENCE_FILE + e.toString());
		} catch (IOException e) {
			logger.error("SAX exception while parsing the file: " + PARAMETER_REFERENCE_FILE + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns a list of {@link ParameterReferenceGroup} from a menu node. (Rule or parameter menu node)
	 *
	 * @param menu the menu node, this should be a 'rule' or 'parameter' node.
	 * @return List of {@link ParameterReferenceGroup}
	 */
	private List<ParameterReferenceGroup> getGroupsFromMenu(Node menu) {
		List<ParameterReferenceGroup> groupList = new ArrayList<ParameterReferenceGroup>();
		// This finds itemGroup elements at any depth under the menu, so nested groups are also
		// returned as top-level groups.
		NodeList itemGroups = ((Element) menu).getElementsByTagName(ITEMGROUP_ELEMENT);
		for (int i = 0; i < itemGroups.getLength(); i++) {
			try {
				Node currItemGroup = itemGroups.item(i);
				Element itemGroupElement = (Element) currItemGroup;
				ParameterReferenceGroup group = new ParameterReferenceGroup();

				String groupName = itemGroupElement.getAttribute(ITEM_GROUPNAME_ATTR);
				group.setName(groupName);

				// default group type is independent
				ParameterReferenceGroupType type = ParameterReferenceGroupType.INDEPENDENT;

				if (itemGroupElement.hasAttribute(ITEMGROUP_TYPE_ATTR)) {
					// Unknown or empty type values become INDEPENDENT, the same as when the
					// attribute is missing.
					type = ParameterReferenceGroupType.getType(itemGroupElement.getAttribute(ITEMGROUP_TYPE_ATTR));
				}

				group.setType(type);

				// Callback elements at any depth inside the group count, in document order.
				NodeList callbacks = itemGroupElement.getElementsByTagName(ITEMGROUP_CALLBACK_ELEMENT);

				// only the first callback element is used
				if (callbacks.getLength() > 0) {
					String callbackClass = ((Element) callbacks.item(0)).getAttribute(CALLBACK_CLASS_ATTR);
					group.setCallback(callbackClass);
				}

				if (itemGroupElement.hasAttribute(ITEM_GROUP_PROVIDERCLASS)) {
					String groupProviderClass = itemGroupElement.getAttribute(ITEM_GROUP_PROVIDERCLASS);
					// A blank class attribute gives a group with no items, and the item elements
					// are not read in that case.
					if (groupProviderClass.trim().length() > 0) {

						Class<?> groupProvider = Class.forName(groupProviderClass);
						// instantiate and get items
						IMenuOptionProvider provider = (IMenuOptionProvider) groupProvider.newInstance();
						List<ParameterReferenceItem> providerItems = new ArrayList<ParameterReferenceItem>();

						// The provider is asked for rule or parameter options depending on which
						// menu is being parsed; any other menu name leaves the list empty.
						if (menu.getNodeName().equalsIgnoreCase(RULE_MENU_ELEMENT)) {
							providerItems = provider.getJobRuleMenuOptions(spec);
						} else if (menu.getNodeName().equalsIgnoreCase(PARAMETER_MENU_ELEMENT)) {
							providerItems = provider.getJobParameterMenuOptions(spec);
						}

						group.setItems(providerItems);
						for (int j = 0; j < providerItems.size(); j++) {
							ParameterReferenceItem currItem = providerItems.get(j);
							currItem.setParent(group);
							// Exact class match only: subclasses of ParameterReferenceGroup do not
							// inherit the parent group's type.
							if (currItem.getClass().equals(ParameterReferenceGroup.class)) {
								((ParameterReferenceGroup) currItem).setType(group.getType());
							}
						}
					}
				} else {
					NodeList items = itemGroupElement.getElementsByTagName(ITEMGROUP_ITEM_ELEMENT);
					for (int j = 0; j < items.getLength(); j++) {
						Element currItem = (Element) items.item(j);
						ParameterReferenceItem item = new ParameterReferenceItem();
						String itemName = currItem.getAttribute(ITEM_NAME_ATTR);
						item.setName(itemName);
						item.setParent(group);
						group.addItem(item);
					}
				}
				groupList.add(group);
			} catch (ClassNotFoundException e) {
				logger.error("Error while loading class: " + e.toString());
			} catch (InstantiationException e) {
				logger.error("Error : " + e.toString());
			} catch (IllegalAccessException e) {
				logger.error("Error : " + e.toString());
			}
		}
		return groupList;
	}

	/**
	 * Returns the callback defined for a specific entity type and rule group,
	 * or an empty string if none is found.
	 */
	public String getCallback(EntityType type, String groupName) {
		if (rules.containsKey(type)) {
			List<ParameterReferenceGroup> groups = rules.get(type);
			for (ParameterReferenceGroup group : groups) {
				// Matching is case-insensitive and the first match wins; a group without a
				// callback returns null, not an empty string.
				if (group.getName().equalsIgnoreCase(groupName)) return group.getCallback();
			}
		}
		return new String();
	}

	/**
	 * Retrieve all rule groups for a specified entity type.
	 */
	public List<ParameterReferenceGroup> getRules(EntityType type) {
		List<ParameterReferenceGroup> groups = new ArrayList<ParameterReferenceGroup>();
		if (rules.containsKey(type)) {
			// Returns the stored list itself, so changes by callers alter the parser's state.
			return rules.get(type);
		}
		return groups;
	}

	/**
	 * Retrieve all parameter groups for a specified entity type.
	 */
	public List<ParameterReferenceGroup> getParameters(EntityType type) {
		List<ParameterReferenceGroup> groups = new ArrayList<ParameterReferenceGroup>();
		if (parameters.containsKey(type)) {
			return parameters.get(type);
		}
		return groups;
	}

	/**
	 * Retrieve parameter groups for a specified entity type. If associatedWithTitles
	 * is set, all groups are returned; otherwise only the groups of type
	 * INDEPENDENT are returned.
	 */
	public List<ParameterReferenceGroup> getParameters(EntityType type, boolean associatedWithTitles) {
		List<ParameterReferenceGroup> paramGroups = new ArrayList<ParameterReferenceGroup>();
		if (parameters.containsKey(type)) {
			List<ParameterReferenceGroup> groups = parameters.get(type);
			// The stored list is returned as is; the filtered path always returns a new list.
			if (associatedWithTitles) return groups;
			else {
				// filter out title-associated-parameters
				for (ParameterReferenceGroup currGroup : groups) {
					if (currGroup.getType() == ParameterReferenceGroupType.INDEPENDENT) {
						paramGroups.add(currGroup);
					}
				}
			}
		}
		return paramGroups;
	}

	/**
	 * Retrieve the internal name (value) of a job parameter of a particular
	 * entity, for a particular item name.
	 *
	 * @param type     entity type
	 * @param itemName item name, including its parent group
	 * @return internal name, or null if not found
	 */
	public String getJobParameterValue(EntityType type, String itemName) {
		// An entity type with no parameter groups gives an empty list here.
		List<ParameterReferenceGroup> groups = getParameters(type);

		for (ParameterReferenceGroup g : groups) {
			String internalName = getInternalName(g, itemName);
			if (internalName != null) return internalName;
		}
		return null;
	}

	/**
	 * Retrieve the internal name (value) of a job rule parameter of a particular
	 * entity, for a particular item name.
	 *
	 * @param type     entity type
	 * @param itemName item name, including its parent group
	 * @return internal name, or null if not found
	 */
	public String getRuleParameterValue(EntityType type, String itemName) {
		List<ParameterReferenceGroup> groups = getRules(type);

		for (ParameterReferenceGroup g : groups) {
			String internalName = getInternalName(g, itemName);
			if (internalName != null) return internalName;
		}
		return null;
	}

	/**
	 * Retrieve internal name of an item, given the name of the item (field name).
	 * Nested groups are searched recursively.
	 */
	private String getInternalName(ParameterReferenceGroup group, String itemName) {
		String parentGroup = ParameterReferenceHelper.getParentGroup(itemName);

		// Group names are matched case-sensitively against the leading group part of itemName.
		if (!group.getName().equals(parentGroup)) return null;

		// The group part is removed before descending, so each nesting level consumes one group
		// segment.
		itemName = ParameterReferenceHelper.removeParentGroup(itemName);

		for (ParameterReferenceItem item : group.getItems()) {
			if (item instanceof ParameterReferenceGroup) {
				String internalName = getInternalName((ParameterReferenceGroup) item, itemName);
				if (internalName != null) return internalName;
			} else if (item.getName().equals(itemName)) {
				return item.getValue();
			}
		}
		return null;
	}

	/**
	 * Get {@link ParameterReferenceItem} object of a job parameter, given the
	 * internal name of a value (item).
	 */
	public ParameterReferenceItem getJobParameter(EntityType type, String internalName) {
		// An entity type with no parameter entry gives an empty list here.
		List<ParameterReferenceGroup> groups = getParameters(type);

		for (ParameterReferenceGroup g : groups) {
			ParameterReferenceItem displayItem = getItem(g, internalName);
			if (displayItem != null) return displayItem;
		}
		return null;
	}

	/**
	 * Get {@link ParameterReferenceItem} object of a job rule, given the
	 * internal name of a value (item).
	 */
	public ParameterReferenceItem getJobRuleParameter(EntityType type, String internalName) {
		List<ParameterReferenceGroup> groups = getRules(type);

		for (ParameterReferenceGroup g : groups) {
			ParameterReferenceItem displayItem = getItem(g, internalName);
			if (displayItem != null) return displayItem;
		}
		return null;
	}

	/**
	 * Retrieve {@link ParameterReferenceItem} from a group, given the internal name of the
	 * item value. Nested groups are searched recursively.
	 */
	private ParameterReferenceItem getItem(ParameterReferenceGroup group, String internalName) {
		for (ParameterReferenceItem item : group.getItems()) {
			if (item instanceof ParameterReferenceGroup) {
				ParameterReferenceItem displayItem = getItem((ParameterReferenceGroup) item, internalName);
				if (displayItem != null) return displayItem;
			} else if (item.getValue() != null && item.getValue().equals(internalName)) {
				return item;
			}
		}
		return null;
	}
}
